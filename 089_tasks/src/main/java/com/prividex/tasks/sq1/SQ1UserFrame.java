/*
 * Describes the two user frame layouts, short with id 1 and long with id 2, each with a frame
 * length and an ordered list of record key names. The number of keys sets maxRecords: 16 for the
 * short frame and 32 for the long one. Through CustomFrameEnum, each frame offers every
 * SQ1MbusRecordId as a possible record, and RECORD_LIST_TERMINATOR serves both to end and to fill
 * the record list. valueMap is filled once at class initialization and maps frame ids back to
 * constants.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SQ1UserFrame implements CustomFrameEnum<SQ1UserFrame>, SQ1EncoderConstants {
	/**
	 * The key names follow one pattern: the third field is the frame id and the fourth counts from
	 * 0 up to the number of keys minus one.
	 */
	@TranslationKey("Short frame") 
	SHORT_FRAME(0x01, 49,  
			new String[] { 
				"DeviceSpecificValue4-0-1-0-0",
				"DeviceSpecificValue4-0-1-1-0",
				"DeviceSpecificValue4-0-1-2-0",
				"DeviceSpecificValue4-0-1-3-0",
				"DeviceSpecificValue4-0-1-4-0",
				"DeviceSpecificValue4-0-1-5-0",
				"DeviceSpecificValue4-0-1-6-0",
				"DeviceSpecificValue4-0-1-7-0",
				"DeviceSpecificValue4-0-1-8-0",
				"DeviceSpecificValue4-0-1-9-0",
				"DeviceSpecificValue4-0-1-10-0",
				"DeviceSpecificValue4-0-1-11-0",
				"DeviceSpecificValue4-0-1-12-0",
				"DeviceSpecificValue4-0-1-13-0",
				"DeviceSpecificValue4-0-1-14-0",
				"DeviceSpecificValue4-0-1-15-0"
			}
			),
	@TranslationKey("Long frame") 
	LONG_FRAME(0x02, 113,
			new String[] { 
				"DeviceSpecificValue4-0-2-0-0",
				"DeviceSpecificValue4-0-2-1-0",
				"DeviceSpecificValue4-0-2-2-0",
				"DeviceSpecificValue4-0-2-3-0",
				"DeviceSpecificValue4-0-2-4-0",
				"DeviceSpecificValue4-0-2-5-0",
				"DeviceSpecificValue4-0-2-6-0",
				"DeviceSpecificValue4-0-2-7-0",
				"DeviceSpecificValue4-0-2-8-0",
				"DeviceSpecificValue4-0-2-9-0",
				"DeviceSpecificValue4-0-2-10-0",
				"DeviceSpecificValue4-0-2-11-0",
				"DeviceSpecificValue4-0-2-12-0",
				"DeviceSpecificValue4-0-2-13-0",
				"DeviceSpecificValue4-0-2-14-0",
				"DeviceSpecificValue4-0-2-15-0",
				"DeviceSpecificValue4-0-2-16-0",
				"DeviceSpecificValue4-0-2-17-0",
				"DeviceSpecificValue4-0-2-18-0",
				"DeviceSpecificValue4-0-2-19-0",
				"DeviceSpecificValue4-0-2-20-0",
				"DeviceSpecificValue4-0-2-21-0",
				"DeviceSpecificValue4-0-2-22-0",
				"DeviceSpecificValue4-0-2-23-0",
				"DeviceSpecificValue4-0-2-24-0",
				"DeviceSpecificValue4-0-2-25-0",
				"DeviceSpecificValue4-0-2-26-0",
				"DeviceSpecificValue4-0-2-27-0",
				"DeviceSpecificValue4-0-2-28-0",
				"DeviceSpecificValue4-0-2-29-0",
				"DeviceSpecificValue4-0-2-30-0",
				"DeviceSpecificValue4-0-2-31-0"
				
			}
	);

	static Map<Integer, SQ1UserFrame> valueMap;
	private int frameId;
	private int frameLen;
	private int maxRecords;
	private List<String> keys;
	
	static {
		valueMap = new HashMap<Integer, SQ1UserFrame>(256);
		for (SQ1UserFrame e : SQ1UserFrame.values()) {
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	/**
	 * Copies the names one by one into a new list, so the caller's array is not kept. A null array
	 * would throw NullPointerException when its length is read.
	 */
	SQ1UserFrame(int val, int len, String[] keyNames) {
		this.frameId = val;
		this.frameLen = len;
		this.maxRecords = keyNames.length;
		this.keys = new ArrayList<String>(keyNames.length);
		for (String keyName : keyNames) {
			this.keys.add(keyName);
		}
	}

	public static SQ1UserFrame fromIntValue(Integer val) {
		return valueMap.get(val);
	}

	@Override
	public Integer getIntegerValue() {
		return this.frameId;
	}

	@Override
	public int frameLength() {
		return this.frameLen;
	}

	public int maxRecords() {
		return this.maxRecords;
	}

	/**
	 * Instance form of fromIntValue required by the interface, so any constant can resolve a frame
	 * id; unknown ids give null.
	 */
	@Override
	public SQ1UserFrame fromIntegerValue(int frameId) {
		return fromIntValue(frameId);
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	@Override
	public List<String> getRecordNames() {
		return this.keys;
	}

	/**
	 * Lists every record id, including the hidden ones and the terminator, whatever the frame.
	 */
	@Override
	public MbusRecordId[] getRecordIDs() {
		return SQ1MbusRecordId.values();
	}

	@Override
	public MbusRecordId getRecordListTerminator() {
		return SQ1MbusRecordId.RECORD_LIST_TERMINATOR;
	}

	/**
	 * The fill value is the terminator, so padding and the end of the list use the same id.
	 */
	@Override
	public MbusRecordId getRecordListFillValue() {
		return getRecordListTerminator();
	}


}
