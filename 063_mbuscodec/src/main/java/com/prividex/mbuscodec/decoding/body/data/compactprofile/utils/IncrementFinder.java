/*
 * Classifies a spacing control byte by its two top bits into one of four IncrementMode values,
 * ignoring the lower six bits.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile.utils;

import com.prividex.mbuscodec.CodecException;

public final class IncrementFinder {

	private final byte spacingControl;

	public IncrementFinder(final byte spacingControl) {
		this.spacingControl = spacingControl;
	}

	/**
	 * Masking with 192 keeps bits 7 and 6, so 0x5A gives 0x40 (64) and therefore INCREMENT.
	 */
	public IncrementMode computeIncrement() {
		switch (this.spacingControl & 192) {
		case 0:
			return IncrementMode.ABSOLUTE;
		case 64:
			return IncrementMode.INCREMENT;
		case 128:
			return IncrementMode.DECREMENT;
		case 192:
			return IncrementMode.SIGNED_DIFFERENCE;
		default:
			throw new CodecException("No spacing unit found with spacing control " + this.spacingControl + " !");
		}
	}

}
