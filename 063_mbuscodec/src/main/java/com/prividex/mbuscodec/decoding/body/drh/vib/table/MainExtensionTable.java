/*
 * Matches two-byte VIFs starting with 0xFD and points them at the FDh extension CSV, without using
 * the manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class MainExtensionTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<2) return false;
		return source[0]== (byte)(0xFD);
	}

	@Override
	public int vifLength() {
		return 2;
	}

	@Override
	public String name() {
		return "vifs/vifs_FDh.csv";
	}
	
	@Override
	public boolean useMfgId() {
		return false;
	}

}
