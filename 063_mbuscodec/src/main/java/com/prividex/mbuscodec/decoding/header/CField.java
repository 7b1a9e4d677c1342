/*
 * Stands for the one-byte C-field: it always consumes exactly one byte, yields no records and
 * reports no following application data, while the constructor byte is only stored.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Collections;

/**
 * C-field of the telegram: one byte, yields no records.
 */
public final class CField implements FixedLengthDecodable {

	public CField(final byte code) {
		super();
		this.myCode = code;
	}

	private byte myCode;

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		return Collections.emptyList();
	}

	@Override
	public final int ownLength() {
		return 1;
	}

	@Override
	public boolean appDataFollows() {
		return false;
	}
}
