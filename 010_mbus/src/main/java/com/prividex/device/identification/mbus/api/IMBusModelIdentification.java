package com.prividex.device.identification.mbus.api;

import com.prividex.device.identification.api.IModelIdentification;

/**
 * Identification of an M-Bus model by manufacturer, device type and version.
 */
public interface IMBusModelIdentification extends IModelIdentification {

	/**
	 * @return 3char string representation
	 */
	public String getManufacturer();
	
	/**
	 * @return numeric device type value
	 */
	public Short getDeviceType();
	
	/**
	 * @return numeric version value
	 */
	public Short getVersion();

}
