/*
 * Enum of SQ1 error log codes whose integer ids are set in the static block. Constants built with
 * no argument hold -1 until then and take the running counter, while an explicit id resets the
 * counter. Every constant then goes into valueMap, which fromIntegerValue reads after a range
 * check.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the SQ1 error log, keyed by integer id. Constants without an explicit id get
 * consecutive ids from 0 in declaration order.
 */
public enum SQ1ErrorCode implements IntegerValueEnum
{
	@TranslationKey("System error")
	SYS_ERROR,
	@TranslationKey("Battery low")
	BATTERY_LOW,
	@TranslationKey("Fraud")
	FRAUD,
	@TranslationKey("Radio error")
	RADIO_ERROR,
	@TranslationKey("Pipe break")
	PIPE_BREAK,
	@TranslationKey("Leakage")
	LEAKAGE,
	@TranslationKey("Qmax")
	QMAX,
	@TranslationKey("Backflow")
	BACKFLOW,
	@TranslationKey("Zeroflow")
	ZEROFLOW,
	@TranslationKey("End of life")
	END_OF_LIFE,
	@TranslationKey("Error last 60 days")
	LAST60DAYS,

	/** Upper bound that fromIntegerValue accepts. */
	LIST_TERMINATOR(15);

	/**
	 * The map is filled in the static block after every constant has its final id.
	 */
	static Map<Integer,SQ1ErrorCode> valueMap = new HashMap<>(0x100);

	private int recordId;

	static {
		int nextVal = 0;
		for (SQ1ErrorCode e:SQ1ErrorCode.values()) {
			// Example: SYS_ERROR gets 0 and LAST60DAYS gets 10. LIST_TERMINATOR keeps 15, so any
			// no-argument constant added after it would get 16.
			if (e.getIntegerValue()==-1) e.recordId=nextVal;
			else nextVal = e.getIntegerValue();
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	SQ1ErrorCode() {
		this(-1);
	}

	SQ1ErrorCode(int val) {
		this.recordId=val;
	}

	public static SQ1ErrorCode fromIntegerValue(Integer val){
		// Ids outside 0 to 15 give null without a lookup. Ids 11 to 14 pass the check but have no
		// entry, so they also give null. A null val throws on unboxing.
		if (val.intValue() >= 0 && val.intValue() <= LIST_TERMINATOR.getIntegerValue().intValue()) {
			return valueMap.get(val);
		}
		return null;
	}

	@Override
	public Integer getIntegerValue() {
		return recordId;
	}
}
