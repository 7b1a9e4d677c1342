/*
 * Decodes a one-byte address field that produces no records and signals that no application data
 * follows.
 */
package com.prividex.mbuscodec.decoding.address;

import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Collections;

public final class RspUdAddress implements FixedLengthDecodable {

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		return Collections.emptyList();
	}

	@Override
	public final int ownLength() {
		// The byte is consumed but never read by yieldResult.
		return 1;
	}
	
	@Override
	public boolean appDataFollows() {
		return false;
	}

}
