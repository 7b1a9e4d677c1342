/*
 * Configuration properties read by modified; baudRate defaults to an invalid value.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

public interface SimpleOpticalProbeConfiguration {

	String port();

	default int baudRate() {
		return Integer.MIN_VALUE;
	}
}
