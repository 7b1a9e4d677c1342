/*
 * Codec between raw bytes and hex text, with both directions going through ByteUtils.
 */
package com.prividex.mbuscodec.codec;

import com.prividex.mbusutils.ByteUtils;

/**
 * Raw bytes as a hex string, two lower-case digits per byte in the order they stand in the frame.
 */
public final class CodecHexString implements Codec<String> {

	@Override
	public String decode(byte[] data) {
		return ByteUtils.toHexString(data);
	}

	/**
	 * A shorter string is padded with leading zeros to size bytes.
	 */
	@Override
	public byte[] code(String repr, int size) {
		StringBuilder hex = new StringBuilder(repr);
		// The string is padded to 2 * size digits, so abc with size 2 becomes 0abc; a string that
		// is already that long or longer passes unchanged.
		while (hex.length() < 2 * size) {
			hex.insert(0, '0');
		}
		return ByteUtils.fromHexString(hex.toString());
	}
}
