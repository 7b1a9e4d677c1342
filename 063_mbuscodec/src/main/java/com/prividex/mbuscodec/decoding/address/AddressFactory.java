/*
 * Picks the address-field decoder for a frame's C-field: 0x08 gets RspUdAddress, and 0x44 or 0x46
 * gets SndNrAddress.
 */
package com.prividex.mbuscodec.decoding.address;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.decoding.FixedLengthDecodable;

public final class AddressFactory {

	private AddressFactory() {
	}

	public static FixedLengthDecodable create(final byte cField) {
		switch (cField) {
		case 0x08:
			return new RspUdAddress();
		case 0x44:
		case 0x46:
			return new SndNrAddress();
		default:
			// The byte prints as signed decimal, so 0x88 shows as -120.
			throw new CodecException("C-Field " + cField + " is not supported !");
		}
	}
}
