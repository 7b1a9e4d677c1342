/*
 * Maps the seven weekdays and a terminator to ids 1 through 8. The static block assigns these ids
 * in declaration order, because each constant here passes only a length and so starts with id -1.
 * fromIntegerValue looks an id back up in valueMap.
 */
package com.prividex.tasks.radiocalendar;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum RadioActivityCalDay implements IntegerValueEnum {
	@TranslationKey("Monday")
	MONDAY(1),
	@TranslationKey("Tuesday")
	TUESDAY(2),
	@TranslationKey("Wednesday")
	WEDNESDAY(3),
	@TranslationKey("Thursday")
	THURSDAY(4),
	@TranslationKey("Friday")
	FRIDAY(5),
	@TranslationKey("Saturday")
	SATURDAY(6),
	@TranslationKey("Sunday")
	SUNDAY(7),
	/**
	 * This constant receives id 8 and length 8, and its id caps the range that fromIntegerValue
	 * accepts.
	 */
	LIST_TERMINATOR(8);

	static Map<Integer, RadioActivityCalDay> valueMap;
	private static int startVal = 1;
	private int recordId;
	private int recordLen;

	RadioActivityCalDay(int len) {
		this(-1, len);
	}

	RadioActivityCalDay(int val, int len) {
		this(val, len, false, false);
	}

	RadioActivityCalDay(int len, boolean start, boolean end) {
		this(-1, len, start, end);
	}

	RadioActivityCalDay(int val, int len, boolean start, boolean end) {
		this.recordId = val;
		this.recordLen = len;
	}

	static {
		valueMap = new HashMap<Integer, RadioActivityCalDay>(256);
		int nextVal = startVal;

		// Constants created without an explicit id (-1) get consecutive ids
		for (RadioActivityCalDay e : RadioActivityCalDay.values()) {
			if (e.getIntegerValue() == -1) {
				e.recordId = nextVal;
			} else {
				nextVal = e.getIntegerValue();
			}
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	public static RadioActivityCalDay fromIntegerValue(Integer val) {
		// A null argument throws on unboxing; 0 passes the check but has no entry, so it yields
		// null, as does 9.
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
