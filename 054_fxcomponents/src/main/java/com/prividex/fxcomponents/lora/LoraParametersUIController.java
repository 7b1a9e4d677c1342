package com.prividex.fxcomponents.lora;

import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;

/**
 * 
 * Interface for Lora controllers
 *
 *
 * @param <P>
 *            The {@link LoraParameters} implementation type.
 * 
 * @param <T>
 *            The {@link LoraTransmissionIntervals} implementation type.
 * 
 * @param <K>
 *            The {@link LoraKeys} implementation type.
 * 
 * @param <E>
 *            The {@link LoraEui} implementation type.
 * 
 * @param <S>
 *            The {@link LoraStatus} implementation type.
 *
 */
public interface LoraParametersUIController<P extends LoraParameters, T extends LoraTransmissionIntervals, K extends LoraKeys, E extends LoraEui, S extends LoraStatus> {

	/**
	 * Set the LoRaWAN parameter UI.
	 * 
	 * @param loraParametersUI
	 */
	void setLoraParametersUI(P loraParametersUI);

	/**
	 * Set the Lora EUI UI.
	 * 
	 * @param loraEui
	 */
	void setLoraEuiUI(E loraEui);

	/**
	 * Set the Lora status UI.
	 * 
	 * @param loraStatus
	 */
	void setLoraStatusUI(S loraStatus);

	/**
	 * Set the Lora Transmission intervals UI.
	 * 
	 * @param loraTransmissionIntervals
	 */
	void setLoraTransmissionIntervalsUI(T loraTransmissionIntervals);

	/**
	 * Set the Lora Keys UI.
	 * 
	 * @param loraKeys
	 */
	void setLoraKeysUI(K loraKeys);

	/**
	 * 
	 * @return M-Bus key for network key.
	 */
	default String getNetworkKeyMbusKey() {
		// The M-Bus key strings returned by these defaults are lookup names; an implementation
		// that overrides one must return the same name the device data uses, or the matching field
		// is never filled or written.
		return "SecurityKey-0-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for application key.
	 */
	default String getApplicationKeyMbusKey() {
		return "SecurityKey-1-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Lora parameters.
	 */
	default String getLoraParametersMbusKey() {
		return "DeviceSpecificValue8-0-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Spreading Factor 7.
	 */
	default String getSF7MbusKey() {
		// Spreading factors map to descending sub-indices: SF7 uses 6 and SF12 uses 1, so each
		// step up in spreading factor lowers the index by one. The join interval takes index 7 of
		// the same key family.
		return "PeriodOfNominalDataTransmissions-0-6-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Spreading Factor 8.
	 */
	default String getSF8MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-5-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Spreading Factor 9.
	 */
	default String getSF9MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-4-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Spreading Factor 10.
	 */
	default String getSF10MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-3-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Spreading Factor 11.
	 */
	default String getSF11MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-2-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Spreading Factor 12.
	 */
	default String getSF12MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-1-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Delayed Join Interval.
	 */
	default String getDelayedJoinIntervalMbusKey() {
		return "Timeout-0-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for Join Interval.
	 */
	default String getJoinIntervalMbusKey() {
		// The join interval shares the PeriodOfNominalDataTransmissions key with the spreading
		// factor intervals and differs only in sub-index 7, so changing the index would collide
		// with an interval.
		return "PeriodOfNominalDataTransmissions-0-7-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for LORA device EUI.
	 */
	default String getLoraDevEUIMbusKey() {
		return "LoraDevEUI-0-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for LORA join EUI.
	 */
	default String getLoraJoinEUIMbusKey() {
		return "LoraJoinEUI-0-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for LORA status.
	 */
	default String getLoraStatusMbusKey() {
		return "LoRaWanStatus-0-0-0-0";
	}

	/**
	 * 
	 * @return M-Bus key for LoRaWAN platform version.
	 */
	default String getLoraPlatformVersionMbusKey() {
		// This key is only meaningful when hasPlatfomVersion returns true.
		return "OtherSoftwareVersion-0-0-1-0";
	}

	/**
	 * @return True if the platform has a platform version key.
	 */
	default boolean hasPlatfomVersion() {
		// Defaults to false, so a controller must override this to opt in to the platform version
		// field.
		return false;
	}
}
