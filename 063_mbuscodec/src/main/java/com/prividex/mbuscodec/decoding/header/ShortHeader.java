/*
 * Decodes a short header: an access number byte, a status byte, a two-byte configuration value
 * and, for modes 7 and above, one configuration-extension byte. The decoded mode sets the stored
 * length, so `ownLength` reflects the last telegram decoded.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;
import java.util.Collection;

public final class ShortHeader implements FixedLengthDecodable {

	/**
	 * Stays 5 until the first decode sets it to 4 or 5.
	 */
	private int myLength = 5;

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		CodecC codecC = new CodecC();
		CodecD codecD = new CodecD();
		IMbusRecord accessNumber = new MbusRecord(
				new MbusKey("AccessNumber", 0, 0, 0l, 0), codecC.decode(ByteUtils.extract(source, 0,
						1)), "", codecC);
		IMbusRecord status = new MbusRecord(new MbusKey("Status", 0, 0, 0l, 0), codecD
				.decode(ByteUtils.extract(source, 1, 1)), "", codecD);

		long controlField = codecC.decode(ByteUtils.extract(source, 2, 2));
		// Takes bits 8 to 11 of the decoded two-byte value. A value of 0x0705 gives mode 7 and a
		// 5-byte header with extension; 0x0500 gives mode 5 and 4 bytes.
		int mode = (int) ((controlField >> 8) & 0xf);
		boolean writtenData = mode >= 7;

		// LongHeader reads this through `ownLength`, so it must be set before any return.
		this.myLength = writtenData ? 5 : 4;

		IMbusRecord signature = new MbusRecord(
				new MbusKey("Signature", 0, 0, 0l, 0), controlField, "", codecC);

		if (mode >= 7) {
			IMbusRecord ext = new MbusRecord(new MbusKey("ConfigurationExtension", 0, 0, 0l, 0),
					codecD.decode(ByteUtils.extract(source, 4, 1)), "", codecD);
			return Arrays.asList(accessNumber, status, signature, ext);
		} else {
			return Arrays.asList(accessNumber, status, signature);
		}

	}

	@Override
	public final int ownLength() {
		return myLength;
	}

	@Override
	public boolean appDataFollows() {
		return true;
	}
}
