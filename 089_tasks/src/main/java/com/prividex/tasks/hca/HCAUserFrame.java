/*
 * Describes the two user-defined frame layouts, each with a numeric id, a frame length and an
 * ordered list of record names that fixes both which records the frame holds and how many. Lookups
 * by id go through a shared static map filled when the enum class loads. The record id set, list
 * terminator and fill value all come from HCAMbusRecordId, so both frames share one id vocabulary.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum HCAUserFrame implements CustomFrameEnum<HCAUserFrame>,HCAEncoderConstants {

	/**
	 * Id 1, length 49, 16 record names. The third number in each name matches the frame id, and
	 * the fourth runs from 0 to 15 as the slot index.
	 */
	@TranslationKey("Short frame")
	SHORT_FRAME(1, 49,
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
					"DeviceSpecificValue4-0-1-15-0",
			}),

	/**
	 * Id 2, length 113, 32 record names following the same pattern with slots 0 to 31, so
	 * maxRecords is 32.
	 */
	@TranslationKey("Long frame")
	LONG_FRAME(2, 113, new String[] {
			"DeviceSpecificValue4-0-2-0-0", "DeviceSpecificValue4-0-2-1-0",
			"DeviceSpecificValue4-0-2-2-0", "DeviceSpecificValue4-0-2-3-0",
			"DeviceSpecificValue4-0-2-4-0", "DeviceSpecificValue4-0-2-5-0",
			"DeviceSpecificValue4-0-2-6-0", "DeviceSpecificValue4-0-2-7-0",
			"DeviceSpecificValue4-0-2-8-0", "DeviceSpecificValue4-0-2-9-0",
			"DeviceSpecificValue4-0-2-10-0", "DeviceSpecificValue4-0-2-11-0",
			"DeviceSpecificValue4-0-2-12-0", "DeviceSpecificValue4-0-2-13-0",
			"DeviceSpecificValue4-0-2-14-0", "DeviceSpecificValue4-0-2-15-0",
			"DeviceSpecificValue4-0-2-16-0", "DeviceSpecificValue4-0-2-17-0",
			"DeviceSpecificValue4-0-2-18-0", "DeviceSpecificValue4-0-2-19-0",
			"DeviceSpecificValue4-0-2-20-0", "DeviceSpecificValue4-0-2-21-0",
			"DeviceSpecificValue4-0-2-22-0", "DeviceSpecificValue4-0-2-23-0",
			"DeviceSpecificValue4-0-2-24-0", "DeviceSpecificValue4-0-2-25-0",
			"DeviceSpecificValue4-0-2-26-0", "DeviceSpecificValue4-0-2-27-0",
			"DeviceSpecificValue4-0-2-28-0", "DeviceSpecificValue4-0-2-29-0",
			"DeviceSpecificValue4-0-2-30-0", "DeviceSpecificValue4-0-2-31-0" });

	/**
	 * Keyed by frame id; fromIntValue returns null for any id other than 1 or 2.
	 */
	static Map<Integer, HCAUserFrame> valueMap = new HashMap<>(256);
	static {
		for (HCAUserFrame IntType : HCAUserFrame.values())
			valueMap.put(IntType.getIntegerValue(), IntType);
	}

	private int frameId;
	private int frameLen;
	private int maxRecords;
	private List<String> keys;

	private HCAUserFrame(int id, int len, String[] keyNames) {
		this.frameId = id;
		this.frameLen = len;
		// The record limit is taken from the length of the name array, so adding or removing a
		// name changes how many records the frame accepts.
		this.maxRecords = keyNames.length;

		keys = new ArrayList<>(keyNames.length);
		for (String keyName : keyNames) {
			keys.add(keyName);
		}
	}

	public static HCAUserFrame fromIntValue(Integer id) {
		return valueMap.get(id);
	}

	@Override
	public Integer getIntegerValue() {
		return frameId;
	}

	@Override
	public int frameLength() {
		return frameLen;
	}

	public int maxRecords() {
		return maxRecords;
	}

	@Override	
	public HCAUserFrame fromIntegerValue(int frameId) {
		return fromIntValue(frameId);
	}

	@Override
	public List<String> getRecordNames() {
		return keys;
	}

	@Override
	public MbusRecordId[] getRecordIDs() {
		return HCAMbusRecordId.values();
	}

	@Override
	public MbusRecordId getRecordListTerminator() {
		return HCAMbusRecordId.RECORD_LIST_TERMINATOR;
	}

	@Override
	public MbusRecordId getRecordListFillValue() {
		// The fill value and the terminator are the same HCAMbusRecordId constant.
		return getRecordListTerminator();
	}

}
