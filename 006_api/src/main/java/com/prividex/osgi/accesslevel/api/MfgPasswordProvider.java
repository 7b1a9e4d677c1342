package com.prividex.osgi.accesslevel.api;

/**
 * Implemented by connections that know the manufacturer password of the connected device.
 */
public interface MfgPasswordProvider {

	/**
	 * @return the manufacturer password, or null when the device has none known
	 */
	String getMfgPassword();
}
