/*
 * Turns a spacing control byte (bits 4-5) and a spacing value byte into a spacing amount and its
 * SpacingUnit. Values up to 0xFA are plain counts of the unit chosen by the control bits, while
 * 0xFD and 0xFE are special codes for half-month steps.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile.utils;

import com.prividex.mbuscodec.CodecException;

public final class UnitFinder {

	private final int spacingValue;
	private final int spacingControl;

	/**
	 * Both bytes are widened as unsigned, so comparisons against 0xFA to 0xFE work even for
	 * negative Java bytes.
	 */
	public UnitFinder(final byte spacingControl, final byte spacingValue) {
		this.spacingControl = spacingControl & 0xFF;
		this.spacingValue = spacingValue & 0xFF;
	}

	/**
	 * E.g. control bits 0x30 with value 0xFE gives 2 (half-months), and 0x10 with 0xFE gives 12;
	 * 0xFB, 0xFC, 0xFF and unmatched 0xFD/0xFE combinations throw.
	 */
	public int computeAmount() {
		if (this.spacingValue >= 0x00 && this.spacingValue <= 0xFA) {
			return this.spacingValue;
		} else if (this.spacingValue == 0xFD && (this.spacingControl & 0x30) == 0x30) {
			return 1;
		} else if (this.spacingValue == 0xFE) {
			if ((this.spacingControl & 0x30) == 0x10) { // 01x
				return 12;
			} else if ((this.spacingControl & 0x30) == 0x20) { // 10x
				return 6;
			} else if ((this.spacingControl & 0x30) == 0x30) { // 11x
				return 2;
			}
		}
		throw new CodecException("Invalid spacing value " + this.spacingValue + " !");
	}

	/**
	 * The half-month codes are checked before the plain unit mapping; control 0x20 with value 0x0F
	 * gives HOUR, but control 0x20 with 0xFE gives HALF_MONTH.
	 */
	public SpacingUnit computeUnit() {
		if (this.spacingValue == 0xFD && (this.spacingControl & 0x30) == 0x30) {
			return SpacingUnit.HALF_MONTH;
		} else if (this.spacingValue == 0xFE && (this.spacingControl & 0x30) != 0x00) {
			return SpacingUnit.HALF_MONTH;
		} else if ((this.spacingControl & 0x30) == 0x00) {
			return SpacingUnit.SECOND;
		} else if ((this.spacingControl & 0x30) == 0x10) {
			return SpacingUnit.MINUTE;
		} else if ((this.spacingControl & 0x30) == 0x20) {
			return SpacingUnit.HOUR;
		} else if ((this.spacingControl & 0x30) == 0x30) {
			return SpacingUnit.DAY;
		} else {
			throw new CodecException("Invalid spacing control " + this.spacingControl + " !");
		}
	}

}
