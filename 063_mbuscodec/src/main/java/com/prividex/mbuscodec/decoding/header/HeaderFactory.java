/*
 * Maps a CI byte to the decoder for the header that follows it; both 0x72 and 0x73 yield a long
 * header. Any other value raises a CodecException whose message names the device from the current
 * DecodingContext when a manufacturer is known.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.FixedLengthDecodable;

public final class HeaderFactory {

	private HeaderFactory() {
		// NOP
	}

	public static FixedLengthDecodable create(final byte ci) throws CodecException {

		switch (ci) {
		case 0x72:
			return new LongHeader();
		case 0x7A:
			return new ShortHeader();
		case 0x78:
			return new NoHeader();
		case 0x73:
			return new LongHeader();
		// The cast is needed because Java bytes are signed: 0x8C, 0x8D and 0x90 are above 127, so
		// only their byte forms can match a byte switch.
		case (byte) 0x8C: // Extended Linklayer with 2 Bytes total length
			return new ExtendedLinkLayer1();
		case (byte) 0x8D: // Extended Linklayer with 8 Bytes total length
			return new ExtendedLinkLayer2();
		case (byte) 0x90: // AFL == Authentication and Fragmentation Layer
			return new AuthenticationAndFragmentationLayer();
		default:
			// The message prints `ci` as a signed decimal, so for example 0x91 appears as -111.
			DecodingContext dc = DecodingContext.get();
			if (dc == null || dc.getManufacturerId() == null) {
				throw new CodecException("CI-Field " + ci + " is not supported! " + "No address available.");
			} else {
				throw new CodecException(
						"CI-Field " + ci + " is not supported! " + "Device: " + dc.getManufacturerId() + ":" + dc.getRadioaddress() + ":"
								+ dc.getDeviceType() + ":" + dc.getVersion() + ":");
			}
		}
	}
}
