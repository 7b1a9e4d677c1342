/*
 * Matches any one-byte VIF except 0xFC and points it at the combinable VIF CSV, without using the
 * manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class CombinableTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<1) return false;
		return source[0]!= (byte)(0xFC);
	}

	@Override
	public int vifLength() {
		return 1;
	}

	@Override
	public String name() {
		return "vifs/combinableVifs.csv";
	}
	
	@Override
	public boolean useMfgId() {
		return false;
	}
}
