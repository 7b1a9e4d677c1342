/*
 * Converts three letters to and from a two-byte value, storing each letter's character code minus
 * 64 in five bits, with the first letter in the highest bits.
 */
package com.prividex.mbus.core.codecs;

import com.prividex.mbus.core.api.Codec;
import com.prividex.mbusutils.ByteUtils;

public final class CodecManufacturer implements Codec<String> {

	// Three letters packed into a short as 5-bit values, each offset by 64
	@Override
	public String decode(final byte[] data) {
		short code = ByteUtils.getShort(false, data, 0);
		char c3 = (char) ((code & 0x1F) + 64);
		char c2 = (char) (((code >>> 5) & 0x1F) + 64);
		char c1 = (char) (((code >>> 10) & 0x1F) + 64);
		final StringBuilder sb = new StringBuilder();
		sb.append(c1).append(c2).append(c3);
		return sb.toString();
	}

	@Override
	public byte[] code(final String repr, final int size) {
		short code = 0;
		byte[] result = new byte[2];

		// Example: "ABC" packs to 1<<10 + 2<<5 + 3 = 1091, and decode splits 1091 back into 1, 2
		// and 3.
		code += repr.charAt(0) - 64 << 10;
		code += repr.charAt(1) - 64 << 5;
		code += repr.charAt(2) - 64;

		ByteUtils.putShort(code, false, result, 0);
		return result;
	}


}
