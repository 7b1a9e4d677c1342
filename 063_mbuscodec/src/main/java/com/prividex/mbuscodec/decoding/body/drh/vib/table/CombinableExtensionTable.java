/*
 * Matches two-byte VIFs starting with 0xFC and points them at the combinable FCh extension CSV,
 * without using the manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class CombinableExtensionTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<2) return false;
		return source[0]== (byte)(0xFC);
	}

	@Override
	public int vifLength() {
		return 2;
	}

	@Override
	public String name() {
		return "vifs/combinableVifs_FCh.csv";
	}
	
	@Override
	public boolean useMfgId() {
		return false;
	}
}
