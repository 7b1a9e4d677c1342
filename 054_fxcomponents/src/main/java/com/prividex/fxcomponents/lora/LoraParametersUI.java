package com.prividex.fxcomponents.lora;

import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonEui64Field;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;

/**
 * 
 * Lora Parameter UI interface.
 *
 */
public interface LoraParametersUI<T extends LoraParametersUIController> {

	/**
	 * Set the controller to propagate the UI components.
	 * @param controller
	 */
	void setController(T controller);

	/**
	 * Sets the confirm mode label
	 * @param confirmModeLabelText
	 */
	void setConfirmModeLabel(String confirmModeLabelText);

	/**
	 * Sets the private Network label
	 * @param privateNetworkLabelText
	 */
	void setPrivateNetworkLabel(String privateNetworkLabelText);

	/**
	 * Sets the OTA label.
	 * @param otaLabelText
	 */
	void setOTALabel(String otaLabelText);

	/**
	 * Sets the adaptive data rate label.
	 * @param adaptiveDataRateLabelText
	 */
	void setAdaptiveDataRateLabel(String adaptiveDataRateLabelText);

	/**
	 * Sets the link check label.
	 * @param linkCheckLabelText
	 */
	void setLinkChecklabel(String linkCheckLabelText);

	/**
	 * Sets the join interval label.
	 * @param joinIntervalLabelText
	 */
	void setJoinIntervalLabel(String joinIntervalLabelText);

	/**
	 * Sets the delayed join interval label.
	 * @param delayedJoinIntervalLabelText
	 */
	void setDelayedJoinIntervalLabel(String delayedJoinIntervalLabelText);

	/**
	 * Sets Lora device EUI label.
	 * @param loraDeviceEUIText
	 */
	void setLoraDeviceEUILabel(String loraDeviceEUIText);

	/**
	 * Sets Lora join EUI label.
	 * @param loraJoinEUIText
	 */
	void setLoraJoinEUILabel(String loraJoinEUIText);

	/**
	 * Sets network key label.
	 * @param networkKeyLabelText
	 */
	void setNetworkKeyLabel(String networkKeyLabelText);

	/**
	 * Sets application key label.
	 * @param applicationKeyLabelText
	 */
	void setApplicationKeyLabel(String applicationKeyLabelText);

	/**
	 * @return Lora DEV EUI.
	 */
	SonEui64Field getLoraDevEUI();

	/**
	 * @return Lora join EUI.
	 */
	SonEui64Field getLoraJoinEUI();

	/**
	 * @return Network key.
	 */
	SonAesKeyField getNetworkKey();

	/**
	 * @return application key.
	 */
	SonAesKeyField getApplicationKey();

	/**
	 * @return join interval.
	 */
	QuantifiedInteger getJoinInterval();

	/**
	 * @return delay join interval
	 */
	QuantifiedInteger getDelayedJoinInterval();

	/**
	 * @return SF7 interval.
	 */
	QuantifiedInteger getQiSf7();

	/**
	 * @return SF8 interval.
	 */
	QuantifiedInteger getQiSf8();

	/**
	 * @return SF9 interval.
	 */
	QuantifiedInteger getQiSf9();

	/**
	 * @return SF10 interval.
	 */
	QuantifiedInteger getQiSf10();

	/**
	 * @return SF11 interval.
	 */
	QuantifiedInteger getQiSf11();

	/**
	 * @return SF12 interval.
	 */
	QuantifiedInteger getQiSf12();

	/**
	 * @return adaptive data rate checkbox.
	 */
	CheckBox getCbAdr();

	/**
	 * @return over the air activation checkbox.
	 */
	CheckBox getCbOtaa();

	/**
	 * @return Link checkbox.
	 */
	CheckBox getCbLinkCheck();

	/**
	 * @return Confirm mode choice.
	 */
	ChoiceBox getCbConfirmMode();
}
