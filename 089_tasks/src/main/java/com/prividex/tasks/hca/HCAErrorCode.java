/*
 * Error codes, each with an integer id, a frame length and an optional style string, plus a lookup
 * from id back to constant. A static block assigns ids to the constants built without one and
 * fills that lookup map.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCAErrorCode implements IntegerValueEnum
{
	/**
	 * For the (int, String) constants the number is the frame length, not the id: SYS_ERROR(1,
	 * ...) stores length 1 and id -1 until the static block runs.
	 */
	@TranslationKey("System error")
	SYS_ERROR(1,"device-error-system"),
	@TranslationKey("Battery low")
	BATTERY_LOW(2,"device-error-lowbattery"),
	@TranslationKey("Fraud")
	FRAUD(3,"device-error-fraud"),
	@TranslationKey("Radio error")
	RADIO_ERROR(4,"device-error-radio"),
	@TranslationKey("Pipe break")
	PIPE_BREAK(5,"device-error-pipebreak"),
	@TranslationKey("Leakage")
	LEAKAGE(6,"device-error-leakage"),
	@TranslationKey("Qmax")
	QMAX(7,"device-error-qmax"),
	@TranslationKey("Backflow")
	BACKFLOW(8,"device-error-backflow"),
	@TranslationKey("Zeroflow")
	ZEROFLOW(9,"device-error-zeroflow"),
	@TranslationKey("End of life")
	END_OF_LIFE(10,"device-error-endoflife"),
	@TranslationKey("Error last 60 days")
	LAST60DAYS(11,"error-flag-60days"),
	
	/**
	 * The only explicit id, 15; its length is 0 and its style stays null.
	 */
	LIST_TERMINATOR(15,0);
		
	static Map<Integer,HCAErrorCode> valueMap = new HashMap<>(0x100);
	
	private int recordId;
	private int recordLen;
	private static int startVal = 0;
	public String style;
	
	
	// constants without explicit value get consecutive ids
	static {
		// startVal is declared above this block, so it is already 0. Trace: SYS_ERROR gets 0, the
		// next ten get 1 to 10, and LIST_TERMINATOR keeps 15.
		int nextVal = startVal;
		for (HCAErrorCode e:HCAErrorCode.values()) {
			if (e.getIntegerValue()==-1) e.recordId=nextVal;
			else nextVal = e.getIntegerValue();
			nextVal++;
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	HCAErrorCode(int len) {
		this(-1,len);
	}
	
	HCAErrorCode(int val,int len) {
		this(val,len,false,false);
	}

	HCAErrorCode(int len,boolean start,boolean end) {
		this(-1,len,start,end);
	}

	HCAErrorCode(int val,int len,boolean start,boolean end) {
		this.recordId=val;
		this.recordLen=len;
	}
	
	HCAErrorCode(int len,String style) {
		this(len);
		this.style = style;
	}
	public static HCAErrorCode fromIntegerValue(Integer val){
		// Ids 11 to 14 pass the range check but have no entry, so they return null. A null
		// argument throws NullPointerException when unboxed.
		if (val.intValue() >= 0 && val.intValue() <= LIST_TERMINATOR.getIntegerValue().intValue()) {
			return valueMap.get(val);
		}
		return null;
	}

	public boolean isSpecialValue(){
		return equals(LIST_TERMINATOR);
	}
	
	@Override
	public Integer getIntegerValue() {
		return recordId;
	}
	
	public boolean isHidden(){
		return equals(LIST_TERMINATOR);
	}
	
	public int lengthInFrame() {
		return recordLen;
	}

	public String getStyle() {
		return style;
	}
}
