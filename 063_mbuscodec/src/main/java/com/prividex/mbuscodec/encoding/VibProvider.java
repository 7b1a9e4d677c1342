package com.prividex.mbuscodec.encoding;

/**
 * VIB provider.
 *
 */
public interface VibProvider {
	/**
	 * @return VIB data.
	 */
	byte[] getVibValue();
}
