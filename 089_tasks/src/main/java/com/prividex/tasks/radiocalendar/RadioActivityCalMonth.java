/*
 * Maps the twelve months to ids 1 through 12 and a terminator to 13. The static block assigns all
 * of these ids counting up from startVal 1, since every constant here passes only a length and so
 * starts with id -1. fromIntegerValue turns an id back into a constant through valueMap, and the
 * terminator is the one value that isSpecialValue and isHidden report.
 */
package com.prividex.tasks.radiocalendar;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum RadioActivityCalMonth implements IntegerValueEnum {
	@TranslationKey("January")
	JANUARY(1),
	@TranslationKey("February")
	FEBRUARY(2),
	@TranslationKey("March")
	MARCH(3),
	@TranslationKey("April")
	APRIL(4),
	@TranslationKey("May")
	MAY(5),
	@TranslationKey("June")
	JUNE(6),
	@TranslationKey("July")
	JULY(7),
	@TranslationKey("August")
	AUGUST(8),
	@TranslationKey("September")
	SEPTEMBER(9),
	@TranslationKey("October")
	OCTOBER(10),
	@TranslationKey("November")
	NOVEMBER(11),
	@TranslationKey("December")
	DECEMBER(12),
	/**
	 * This constant gets id 13 and length 13, and fromIntegerValue accepts ids up to this one.
	 */
	LIST_TERMINATOR(13);

	static Map<Integer, RadioActivityCalMonth> valueMap;
	private static int startVal = 1;
	private int recordId;
	private int recordLen;

	RadioActivityCalMonth(int len) {
		this(-1, len);
	}

	RadioActivityCalMonth(int val, int len) {
		this(val, len, false, false);
	}

	RadioActivityCalMonth(int len, boolean start, boolean end) {
		this(-1, len, start, end);
	}

	RadioActivityCalMonth(int val, int len, boolean start, boolean end) {
		this.recordId = val;
		this.recordLen = len;
	}

	static {
		valueMap = new HashMap<Integer, RadioActivityCalMonth>(256);
		int nextVal = startVal;

		// Constants created without an explicit id (-1) get consecutive ids
		for (RadioActivityCalMonth e : RadioActivityCalMonth.values()) {
			if (e.getIntegerValue() == -1) {
				e.recordId = nextVal;
			} else {
				nextVal = e.getIntegerValue();
			}
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	public static RadioActivityCalMonth fromIntegerValue(Integer val) {
		// For 0 the check passes but no month has id 0, so null is returned, the same as for 14 or
		// any negative value.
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
