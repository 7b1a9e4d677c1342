/*
 * Matches two-byte VIFs with first byte 0xFF and second byte other than 0xFD, 0xFE or 0xFF, and
 * reads a fixed CSV without using the manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class PrividexTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<2) return false;
		return source[0] == (byte)(0xFF) && (source[1] != (byte)(0xFD) && (source[1] != (byte)(0xFE)&& source[1] != (byte)(0xFF)));
	}

	@Override
	public int vifLength() {
		return 2;
	}

	@Override
	public String name() {
		return "vifs/vifs_SON.csv";
	}

	@Override
	public boolean useMfgId() {
		return false;
	}
}
