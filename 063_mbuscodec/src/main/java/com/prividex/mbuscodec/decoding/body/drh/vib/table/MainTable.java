/*
 * Matches any one-byte VIF whose first byte is not 0xFB, 0xFD or 0xFF and points it at the primary
 * VIF CSV.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class MainTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<1) return false;
		return source[0]!= (byte)(0xFB) && source[0]!= (byte)(0xFD)&& source[0]!= (byte)(0xFF);
	}

	@Override
	public int vifLength() {
		return 1;
	}

	@Override
	public String name() {
		return "vifs/vifs.csv";
	}

	@Override
	public boolean useMfgId() {
		return false;
	}
}
