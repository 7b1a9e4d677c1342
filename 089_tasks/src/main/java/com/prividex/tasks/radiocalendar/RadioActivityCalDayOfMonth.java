/*
 * Enumerates the eight day-of-month ranges named in the translation keys as ids 0 through 7, with
 * a terminator at 8. Constants without an explicit id get theirs from the static block, which
 * counts from startVal 0, while the terminator sets its id directly. fromIntegerValue returns the
 * constant for an id through valueMap.
 */
package com.prividex.tasks.radiocalendar;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum RadioActivityCalDayOfMonth implements IntegerValueEnum {
	@TranslationKey("1st to 4th")
	FIRST_FOUR_DAYS(0),
	@TranslationKey("5th to 8th")
	SECOND_FOUR_DAYS(1),
	@TranslationKey("9th to 12th")
	THIRD_FOUR_DAYS(2),
	@TranslationKey("13th to 16th")
	FOURTH_FOUR_DAYS(3),
	@TranslationKey("17th to 20th")
	FIFTH_FOUR_DAYS(4),
	@TranslationKey("21th to 24th")
	SIXTH_FOUR_DAYS(5),
	@TranslationKey("25th to 28th")
	SEVENTH_FOUR_DAYS(6),
	@TranslationKey("29th to end")
	EIGHTH_FOUR_DAYS(7),
	/**
	 * This is the two-argument form: id 8 is set explicitly and the length is 0, so when the loop
	 * reaches it, nextVal is reset to 8.
	 */
	LIST_TERMINATOR(8, 0);

	static Map<Integer, RadioActivityCalDayOfMonth> valueMap;
	private static int startVal = 0;
	private int recordId;
	private int recordLen;

	RadioActivityCalDayOfMonth(int len) {
		this(-1, len);
	}

	RadioActivityCalDayOfMonth(int val, int len) {
		this(val, len, false, false);
	}

	RadioActivityCalDayOfMonth(int len, boolean start, boolean end) {
		this(-1, len, start, end);
	}

	RadioActivityCalDayOfMonth(int val, int len, boolean start, boolean end) {
		this.recordId = val;
		this.recordLen = len;
	}

	static {
		valueMap = new HashMap<Integer, RadioActivityCalDayOfMonth>(256);
		int nextVal = startVal;

		// Constants created without an explicit id (-1) get consecutive ids
		for (RadioActivityCalDayOfMonth e : RadioActivityCalDayOfMonth.values()) {
			if (e.getIntegerValue() == -1) {
				e.recordId = nextVal;
			} else {
				nextVal = e.getIntegerValue();
			}
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	public static RadioActivityCalDayOfMonth fromIntegerValue(Integer val) {
		// Every id 0 through 8 is present, so any value in range finds a constant; a null argument
		// throws when unboxed.
		if (val >= 0 && val <= LIST_TERMINATOR.getIntegerValue()) {
			return valueMap.get(val);
		} else {
			return null;
		}
	}

	public boolean isSpecialValue() {
		return this.equals(LIST_TERMINATOR);
	}

	@Override
	public Integer getIntegerValue() {
		return this.recordId;
	}

	public boolean isHidden() {
		return this.equals(LIST_TERMINATOR);
	}

	public int lengthInFrame() {
		return this.recordLen;
	}
}
