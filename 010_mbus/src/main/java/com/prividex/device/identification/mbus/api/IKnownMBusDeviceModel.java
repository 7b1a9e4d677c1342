/*
 * Contract for a known M-Bus device model that checks byte-level fields (manufacturer bytes or
 * code, device type byte, version byte) against its registered identifiers.
 */
package com.prividex.device.identification.mbus.api;

import com.prividex.device.identification.api.IKnownDeviceModel;

public interface IKnownMBusDeviceModel extends IKnownDeviceModel<IMBusModelIdentification>{

	public byte[] getManufacturer();
	public boolean isValidVersion(byte version);
	public boolean isValidDeviceType(byte devType);
	public boolean isValidDevice(byte[] manufacturer, byte device, byte version);
	public boolean isValidDevice(String manufacturer, byte device, byte version);
}
