/*
 * Stands for a CI value that has no header: it consumes zero bytes, yields no records and reports
 * that application data follows at once.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Collections;

public final class NoHeader implements FixedLengthDecodable {

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		return Collections.emptyList();
	}

	@Override
	public final int ownLength() {
		return 0;
	}

	@Override
	public boolean appDataFollows() {
		return true;
	}
}
