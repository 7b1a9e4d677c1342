/*
 * Same byte test as the first manufacturer extension, but it reads a fixed FDh CSV and does not
 * use the manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class PrividexFirstExtensionTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<3) return false;
		return source[0]== (byte)(0xFF) && source[1] == (byte)(0xFD);
	}

	@Override
	public int vifLength() {
		return 3;
	}

	@Override
	public String name() {
		return "vifs/vifs_SON_FDh.csv";
	}

	@Override
	public boolean useMfgId() {
		return false;
	}

}
