/*
 * Exposes raw VIB bytes, which record copy constructors duplicate.
 */
package com.prividex.mbuscodec.decoding;

public interface RawVibProvider {
	
	public byte[] getRawVib();

}
