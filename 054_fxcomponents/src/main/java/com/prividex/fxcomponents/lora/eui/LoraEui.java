package com.prividex.fxcomponents.lora.eui;

import com.prividex.fxcomponents.SonEui64Field;
import com.prividex.fxcomponents.SonLoraPlatformVersionField;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.control.Label;

/**
 *
 * Interface of LoRaWAN EUI UI.
 *
 */
public interface LoraEui {

	/**
	 * 
	 * @return Lora DEV EUI.
	 */
	SonEui64Field getLoraDevEUI();

	/**
	 * 
	 * @return Lora join EUI.
	 */
	SonEui64Field getLoraJoinEUI();

	/**
	 * 
	 * @return Lora Platform version.
	 */
	SonLoraPlatformVersionField getLoraPlatformVersion();
	
	/**
	 * 
	 * @return Label for Lora platform version.
	 */
	Label getLoraPlatformVersionLabel();

	/**
	 * 
	 * @param loraDeviceEUIText
	 *            Lora Device EUI label text.
	 */
	void setLoraDeviceEUILabel(String loraDeviceEUIText);

	/**
	 * 
	 * @param loraJoinEUIText
	 *            Lora join EUI label text.
	 */
	void setLoraJoinEUILabel(String loraJoinEUIText);

	/**
	 * 
	 * @param loraPlatformVersion
	 *            Lora platform version label text.
	 */
	void setLoraPlatformVersionLabel(String loraPlatformVersion);

	
	/**
	 * 
	 * @return The width property of the first column.
	 */
	ReadOnlyDoubleProperty getFirstColumnWidth();

}
