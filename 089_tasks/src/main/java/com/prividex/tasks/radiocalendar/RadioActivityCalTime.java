/*
 * Maps the 24 one-hour slots of a day to ids 0 through 23, with a terminator at 24, so HOUR_n
 * carries id n-1, which matches the starting hour in its translation key. The hour constants pass
 * only a length and get their ids from the static block, which counts from startVal 0, while the
 * terminator sets its own id. fromIntegerValue resolves an id back to a constant through valueMap.
 */
package com.prividex.tasks.radiocalendar;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum RadioActivityCalTime implements IntegerValueEnum {
	@TranslationKey("00:00-00:59")
	HOUR_1(0),
	@TranslationKey("01:00-01:59")
	HOUR_2(1),
	@TranslationKey("02:00-02:59")
	HOUR_3(2),
	@TranslationKey("03:00-03:59")
	HOUR_4(3),
	@TranslationKey("04:00-04:59")
	HOUR_5(4),
	@TranslationKey("05:00-05:59")
	HOUR_6(5),
	@TranslationKey("06:00-06:59")
	HOUR_7(6),
	@TranslationKey("07:00-07:59")
	HOUR_8(7),
	@TranslationKey("08:00-08:59")
	HOUR_9(8),
	@TranslationKey("09:00-09:59")
	HOUR_10(9),
	@TranslationKey("10:00-10:59")
	HOUR_11(10),
	@TranslationKey("11:00-11:59")
	HOUR_12(11),
	@TranslationKey("12:00-12:59")
	HOUR_13(12),
	@TranslationKey("13:00-13:59")
	HOUR_14(13),
	@TranslationKey("14:00-14:59")
	HOUR_15(14),
	@TranslationKey("15:00-15:59")
	HOUR_16(15),
	@TranslationKey("16:00-16:59")
	HOUR_17(16),
	@TranslationKey("17:00-17:59")
	HOUR_18(17),
	@TranslationKey("18:00-18:59")
	HOUR_19(18),
	@TranslationKey("19:00-19:59")
	HOUR_20(19),
	@TranslationKey("20:00-20:59")
	HOUR_21(20),
	@TranslationKey("21:00-21:59")
	HOUR_22(21),
	@TranslationKey("22:00-22:59")
	HOUR_23(22),
	@TranslationKey("23:00-23:59")
	HOUR_24(23),
	/**
	 * This constant has explicit id 24 with length 0; unlike the hours, it is not counted into
	 * place.
	 */
	LIST_TERMINATOR(24, 0);

	static Map<Integer, RadioActivityCalTime> valueMap;
	private static int startVal = 0;
	private int recordId;
	private int recordLen;

	RadioActivityCalTime(int len) {
		this(-1, len);
	}

	RadioActivityCalTime(int val, int len) {
		this(val, len, false, false);
	}

	RadioActivityCalTime(int len, boolean start, boolean end) {
		this(-1, len, start, end);
	}

	RadioActivityCalTime(int val, int len, boolean start, boolean end) {
		this.recordId = val;
		this.recordLen = len;
	}

	static {
		// A capacity of 256 is far above the 25 entries stored.
		valueMap = new HashMap<Integer, RadioActivityCalTime>(256);
		int nextVal = startVal;

		// Constants created without an explicit id (-1) get consecutive ids
		for (RadioActivityCalTime e : RadioActivityCalTime.values()) {
			if (e.getIntegerValue() == -1) {
				e.recordId = nextVal;
			} else {
				nextVal = e.getIntegerValue();
			}
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	public static RadioActivityCalTime fromIntegerValue(Integer val) {
		// Every id 0 through 24 is mapped, so an in-range value always finds a constant; for
		// example, 13 gives HOUR_14. A null argument throws on unboxing.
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
