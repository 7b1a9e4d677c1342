/*
 * Matches a VIF whose leading bytes equal a fixed prefix and whose next byte is one of a set of
 * codes. Its length is the prefix length plus one, so prefix {0xFD} with codes {49, 50} matches
 * {0xFD, 50} with length 2.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.table;

import java.util.Arrays;

public final class OverrideTable implements Table {
	private byte[] match;
	private byte[] prefix;
	private int vifLen;
	private String tableName;

	@Override
	public boolean match(byte[] source) {
		if (source.length < vifLen) {
			return false;
		}
		if (prefix.length > 0) {
			for (int ix = 0; ix < prefix.length; ix++) {
				if (prefix[ix] != source[ix]) {
					return false;
				}
			}
		}
		// the byte following the prefix must be one of the overridden codes
		return Arrays.binarySearch(match, source[vifLen - 1]) >= 0;
	}

	@Override
	public int vifLength() {
		return vifLen;
	}

	@Override
	public String name() {
		return tableName;
	}

	@Override
	public boolean useMfgId() {
		return false;
	}

	public OverrideTable(byte[] prefix, byte[] match, String name) {
		this.prefix = prefix == null ? new byte[] {} : prefix;
		this.match = match == null ? new byte[] {} : match;
		this.tableName = name == null ? "" : name;
		this.vifLen = (this.prefix.length) + 1;
	}
}
