/*
 * Reads and rewrites a storage number spread over a byte array. The first byte holds bit 0 at
 * 0x40, and each later byte adds four higher bits in its low nibble.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile.utils;

import com.prividex.mbusutils.ByteUtils;

public final class Storage {

	/**
	 * Byte 1 holds bits 1-4 and the last byte the top nibble; e.g. {0x40, 0x83, 0x02} gives 0x2,
	 * then 0x23, then 0x46 | 1 = 71.
	 */
	public long getStorage(final byte[] dib) {
		long storage = 0;
		for (int i = dib.length - 1; i >= 1; i--) {
			storage <<= 4;
			storage |= dib[i] & 0x0F;
		}
		storage <<= 1;
		storage |= (dib[0] & 0x40) >>> 6;
		return storage;
	}

	/**
	 * Works on a copy; reversing the example, 71 sets bit 6 of byte 0, writes 3 into byte 1 and 2
	 * into byte 2, and a two-byte array first gets 0x80 on its last byte and a zero byte appended.
	 */
	public byte[] withNewStorage(final byte[] actualDib, final long storage) {
		byte[] result = ByteUtils.clone(actualDib);

		result[0] &= ~(byte) 0x40; // Clean storage bit 0
		result[0] |= (storage & 0x01) << 6;

		long drh = storage >>> 1;

		int i = 1;
		while (drh > 0) {
			if (i >= result.length) {
				result[result.length - 1] |= 0x80; // DIFE follows
				result = ByteUtils.concat(result, new byte[1]);
			}
			// Only the low nibble is replaced, so the flag bits in each byte's high nibble are
			// kept.
			result[i] &= 0xF0;
			result[i] |= (drh & 0x0F);
			drh >>>= 4;
			i++;
		}
		return result;
	}

}
