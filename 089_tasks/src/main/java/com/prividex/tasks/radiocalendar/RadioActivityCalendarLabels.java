/*
 * Maps four calendar field labels (time, day, day of month and month) to ids 0 through 3, plus a
 * terminator at id 15. fromIntegerValue returns the constant for an id through valueMap.
 */
package com.prividex.tasks.radiocalendar;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum RadioActivityCalendarLabels implements IntegerValueEnum {
	@TranslationKey("Time")
	TIME(0),
	@TranslationKey("Day")
	DAY(1),
	@TranslationKey("Day of the month")
	DAY_OF_MONTH(2),
	@TranslationKey("Month")
	MONTH(3),
	/**
	 * This constant has explicit id 15 with length 0, which leaves ids 4 through 14 unused.
	 */
	LIST_TERMINATOR(15, 0);

	static Map<Integer, RadioActivityCalendarLabels> valueMap;
	private static int startVal = 0;
	private int recordId;
	private int recordLen;

	RadioActivityCalendarLabels(int len) {
		this(-1, len);
	}

	RadioActivityCalendarLabels(int val, int len) {
		this(val, len, false, false);
	}

	RadioActivityCalendarLabels(int len, boolean start, boolean end) {
		this(-1, len, start, end);
	}

	RadioActivityCalendarLabels(int val, int len, boolean start, boolean end) {
		this.recordId = val;
		this.recordLen = len;
	}

	static {
		valueMap = new HashMap<Integer, RadioActivityCalendarLabels>(256);
		int nextVal = startVal;

		// Constants created without an explicit id (-1) get consecutive ids
		for (RadioActivityCalendarLabels e : RadioActivityCalendarLabels.values()) {
			if (e.getIntegerValue() == -1) {
				e.recordId = nextVal;
			} else {
				nextVal = e.getIntegerValue();
			}
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	public static RadioActivityCalendarLabels fromIntegerValue(Integer val) {
		// Ids 4 through 14 pass the range check but have no entry, so they return null, just like
		// values outside 0 to 15.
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
