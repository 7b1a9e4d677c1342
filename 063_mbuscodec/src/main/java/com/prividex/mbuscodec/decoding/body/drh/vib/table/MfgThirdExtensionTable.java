/*
 * Matches three-byte VIFs starting 0xFF 0xFF and points them at the third manufacturer extension
 * CSV, which is keyed by manufacturer id.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

public final class MfgThirdExtensionTable implements Table {

	@Override
	public boolean match(byte[] source) {
		if (source.length<3) return false;
		return source[0]== (byte)(0xFF) && source[1] == (byte)(0xFF);
	}

	@Override
	public int vifLength() {
		return 3;
	}

	@Override
	public String name() {
		return "vifs/vifs_any_EXT3.csv";
	}

	@Override
	public boolean useMfgId() {
		return true;
	}

}
