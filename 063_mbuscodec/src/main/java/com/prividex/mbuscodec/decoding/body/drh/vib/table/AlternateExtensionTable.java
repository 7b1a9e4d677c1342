/*
 * Matches two-byte VIFs starting with 0xFB and points them at the FBh extension CSV, without using
 * the manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class AlternateExtensionTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<2) return false;
		return source[0]== (byte)(0xFB);
	}

	@Override
	public int vifLength() {
		return 2;
	}

	@Override
	public String name() {
		return "vifs/vifs_FBh.csv";
	}
	
	@Override
	public boolean useMfgId() {
		return false;
	}

}
