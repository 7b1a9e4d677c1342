/*
 * Defines the record identifiers an SQ1 frame can carry, each with an integer id, a frame length,
 * a hidden flag, encryption start and end flags and an optional list of connected ids. The static
 * block runs after every constant is built. It fills valueMap from id to constant and gives any
 * constant built with id -1 the id that follows its predecessor's. fromIntegerValue and fromInt
 * both read that map. RECORD_LIST_TERMINATOR, with id 0xFFFF, also sets the upper bound of the ids
 * that lookups accept.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SQ1MbusRecordId implements IntegerValueEnum, MbusRecordId<SQ1MbusRecordId> {
	@TranslationKey("Volume") VOLUME(0x0101, 6),
	@TranslationKey("Set day") SET_DAY(0x0201, 4),
	@TranslationKey("Volume at set day") VOLUME_AT_SET_DAY(0x0301, 6),
	@TranslationKey("Volume history 1st value") VOLUME_HISTORY_1ST(0x0501, 0, true),
	@TranslationKey("Volume history profile") VOLUME_HISTORY_PROFILE(0x0601, 0, true),
	/**
	 * VOLUME_HISTORY can name VOLUME_HISTORY_1ST and VOLUME_HISTORY_PROFILE only because they are
	 * declared above it; Java rejects a forward reference to a later constant in these arguments.
	 * Both connected entries are hidden and have length 0.
	 */
	@TranslationKey("Volume history") VOLUME_HISTORY(0x0401, 75, VOLUME_HISTORY_1ST, VOLUME_HISTORY_PROFILE),
	@TranslationKey("Fabrication number") FABRICATION_NUMBER(0x0701, 6),
	@TranslationKey("Current date & time") CURRENT_DATE_TIME(0x0801, 6),
	@TranslationKey("Device use duration") DEVICE_USE_DURATION(0x0901, 6),
	@TranslationKey("Comissioning date") COMISSIONING_DATE(0x0A01, 5),
	@TranslationKey("Firmware version") FIRMWARE_VERSION(0x0D01, 6),
	@TranslationKey("Device reset counter") DEVICE_RESET_CNT(0x1301, 5),
	@TranslationKey("Detailed error") DETAILED_ERRORS(0x1401, 5),
	@TranslationKey("Volume at now - 1h") VOLUME_AT_HOUR_1(0x1501,7),
	@TranslationKey("Volume at now - 2h") VOLUME_AT_HOUR_2(0x1601,7),
	@TranslationKey("Volume at now - 3h") VOLUME_AT_HOUR_3(0x1701,7),
	@TranslationKey("Volume at now - 4h") VOLUME_AT_HOUR_4(0x1801,7),
	
	@TranslationKey("Timestamp of the 1st fraud") FRAUD_TIMESTAMP(0x0102,7),
	@TranslationKey("Volume at fraud") VOLUME_AT_FRAUD(0x0202,7),
	@TranslationKey("Backflow volume") BACKFLOW_VOLUME(0x0802,7),
	@TranslationKey("Manufacturing date") MANUFACTURING_DATE(0x0803, 5),
	@TranslationKey("Flowmeter model") FLOWMWTWR_MODEL(0x0903, 5),
	@TranslationKey("Define battery type") BATTERY_TYPE(0x0B03, 4),
	
	@TranslationKey("LoRaWAN parameters set") LORA_PARAMETERS(0x0305, 5),
	@TranslationKey("LoRaWAN  status") LORA_STATUS(0x0E05, 6),
	
	@TranslationKey("Manufacturer ID") MBUS_MFG_ID(0x0F05, 5),
	@TranslationKey("Device type") MBUS_DEV_TYPE(0x1005, 4),
	@TranslationKey("Version of meter") MBUS_VERSION(0x1105, 4),
	@TranslationKey("Status") STATUS(0x1205, 5),
	//Special values
	RECORD_LIST_TERMINATOR(0xFFFF, 0, true);

	/**
	 * Keyed by each constant's final id; if two constants shared an id, the later one in
	 * declaration order would replace the earlier one.
	 */
	static Map<Integer, SQ1MbusRecordId> valueMap;
	/**
	 * Seed for the running id counter in the static block.
	 */
	private static int startVal = 0;
	/**
	 * Not final because the static block may replace an id of -1.
	 */
	private int recordId;
	private int recordLen;
	private boolean encryptionStart;
	private boolean encryptionEnd;
	private boolean isHidden = false;
	
	static {
		valueMap = new HashMap<Integer, SQ1MbusRecordId>(256);
		int nextVal = startVal;
		for (SQ1MbusRecordId e : SQ1MbusRecordId.values()) {
			// Example: a constant built with -1 right after VOLUME (0x0101) would get 0x0102. An
			// explicit id resets the counter to that id plus one.
			if (e.getIntegerValue() == -1) {
				//set id, which was unknown at the construction time
				e.recordId = nextVal;
			}
			else {
				nextVal = e.getIntegerValue();
			}
			nextVal++;
			// Reads the id again after any reassignment, so the map key is the final id and never
			// -1.
			valueMap.put(e.getIntegerValue(), e);
		}
	}

	/**
	 * Stays null, not an empty list, when no connected ids are given, and getConnectedIds returns
	 * that null as it is.
	 */
	private List<MbusRecordId<SQ1MbusRecordId>> connectedIds = null;

	SQ1MbusRecordId(int len) {
		this(-1, len);
	}

	SQ1MbusRecordId(int val, int l) {
		this(val, l, false, false, false);
	}
	
	SQ1MbusRecordId(int val, int l, boolean isHidden) {
		this(val, l, false, false, isHidden);
	}

	SQ1MbusRecordId(int val, int l, SQ1MbusRecordId ... cons) {
		this(val, l, false, false, false, cons);
	}

	SQ1MbusRecordId(int l, boolean start, boolean end) {
		this(-1, l, start, end, false);
	}
	
	SQ1MbusRecordId(int l, boolean start, boolean end, boolean hidden) {
		// The cast passes a null array instead of an empty one, and the null check in the main
		// constructor accepts it.
		this(-1, l, start, end, hidden , (SQ1MbusRecordId[])null);
	}

	SQ1MbusRecordId(int val, int l, boolean start, boolean end, boolean hidden, SQ1MbusRecordId ... cons) {
		this.recordId = val;
		this.recordLen = l;
		this.encryptionStart = start;
		this.encryptionEnd = end;
		this.isHidden = hidden;
		// Constructors that pass no varargs arguments send an empty array, which also leaves
		// connectedIds null.
		if (cons != null && cons.length>0) {
			connectedIds = new ArrayList<>(cons.length);
			for (SQ1MbusRecordId e : cons)
				connectedIds.add(e);
		}

	}
	
	/**
	 * Ids from 0 to 0xFFFF are looked up in the map and give null when unknown; any id outside
	 * that range gives null without a lookup. A null argument throws NullPointerException when it
	 * is unboxed for the comparison.
	 */
	public static SQ1MbusRecordId fromIntegerValue(Integer val) {
		if ((val >= 0) && (val <= RECORD_LIST_TERMINATOR.getIntegerValue()))
			return valueMap.get(val);
		else
			return null;
	}
	
	public boolean isSpecialValue() {
		return (this == SQ1MbusRecordId.RECORD_LIST_TERMINATOR);
	}

	@Override
	public Integer getIntegerValue() {
		return this.recordId;
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}
	
	/**
	 * Returns the second constructor argument unchanged, which is 0 for the two connected history
	 * entries and for the terminator.
	 */
	@Override
	public int lengthInFrame() {
		return this.recordLen;
	}

	@Override
	public boolean isEncryptionStart() {
		return encryptionStart;
	}

	@Override
	public boolean isEncryptionEnd() {
		return encryptionEnd;
	}

	@Override
	public MbusRecordId<SQ1MbusRecordId> fromInt(int value) {
		return SQ1MbusRecordId.fromIntegerValue(value);
	}

	@Override
	public List<MbusRecordId<SQ1MbusRecordId>> getConnectedIds() {
		return connectedIds;
	}
}
