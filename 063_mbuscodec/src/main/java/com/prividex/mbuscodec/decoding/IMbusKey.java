package com.prividex.mbuscodec.decoding;

public interface IMbusKey {
	/**
	 * Record name
	 */
	String getName();

	/**
	 * Current DIB_Subunit
	 */
	int getSubunit();

	/**
	 * Current DIB_Tariff
	 */
	int getTariff();

	/**
	 * Current DIB_StorageNumber
	 */
	long getStorage();

	/**
	 * Current DrhFunction
	 */
	int getFunction();

	/**
	 * The part of the frame this key was read from.
	 */
	KeyOrigin getOrigin();
}
