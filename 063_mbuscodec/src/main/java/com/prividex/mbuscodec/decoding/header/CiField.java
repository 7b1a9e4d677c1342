package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Collections;

/**
 * CI-field of the telegram, e.g.
 * <ul>
 * <li>CI: 0x72, variable length: (Long Header)
 * <li>CI: 0x7A, variable length: (Short Header)
 * </ul>
 */
public final class CiField implements FixedLengthDecodable {

	/**
	 * Kept for reference only; HeaderFactory picks the header type from the CI value itself.
	 */
	public CiField(final byte ci) {
		super();
		this.myCode = ci;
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
