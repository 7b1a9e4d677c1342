/*
 * Converts a version between 1 or 2 bytes and dotted text by way of CodecC. Decoding splits the
 * integer that CodecC returns into a major and a minor part. Encoding rebuilds major*100+minor and
 * always writes it as 2 bytes, so text from the 1-byte form re-encodes in the 2-byte layout.
 */
package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

public final class CodecSoftwareC implements Codec<String> {
	private final CodecC codecC = new CodecC();

	@Override
	public String decode(byte[] data) {
		switch (data.length) {
		case 1:
			return decode8Bits(data);
		case 2:
			return decode16Bits(data);
		default:
			throw new CodecException("Expected 1 or 2 bytes for Software Version ! Raw: " + ByteUtils.toHexString(data, ' '));
		}
	}

	private String decode16Bits(byte[] data) {
		Long tmp = codecC.decode(data);
		String schema = "" + tmp / 100;
		// The value is padded and then only the last two digits are kept, so 1203 gives 12 and
		// "003", which becomes "12.03".
		String layout = "00" + tmp % 100;
		return schema + "." + (layout.length() > 2 ? layout.substring(layout.length() - 2) : layout);
	}

	private String decode8Bits(byte[] data) {
		Long tmp = codecC.decode(data);
		// A single byte splits by 10, so 42 gives "4.2".
		String schema = "" + tmp / 10;
		String layout = "" + tmp % 10;
		return schema + "." + layout;
	}

	@Override
	public byte[] code(String repr, int size) {
		// Text with no dot fails on values[1] with an index error.
		String[] values = repr.split("\\.");
		if (Integer.valueOf(values[1]) > 99)
			throw new CodecException("Minor version can't be bigger than 99 !");
		if (Integer.valueOf(values[0]) > 655)
			throw new CodecException("Schema version can't be bigger than 655 !");
		return code16Bits(values);
	}

	private byte[] code16Bits(String[] values) {
		// For "12.3" this gives 1203, which decodes back as "12.03".
		long tmp = (Integer.valueOf(values[0]) * 100) + Integer.valueOf(values[1]);
		return codecC.code(tmp, 2);
	}
}
