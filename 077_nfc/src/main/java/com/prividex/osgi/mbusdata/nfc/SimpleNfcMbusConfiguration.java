/*
 * Configuration type holding the single port property that the configurator's modified callback
 * applies.
 */
package com.prividex.osgi.mbusdata.nfc;

public interface SimpleNfcMbusConfiguration {
	
	public String port();
}
