/*
 * Same byte test as the second manufacturer extension, but it reads a fixed FEh CSV and does not
 * use the manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class PrividexSecondExtensionTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<3) return false;
		return source[0]== (byte)(0xFF) && source[1] == (byte)(0xFE);
	}

	@Override
	public int vifLength() {
		return 3;
	}

	@Override
	public String name() {
		return "vifs/vifs_SON_FEh.csv";
	}

	@Override
	public boolean useMfgId() {
		return false;
	}
}
