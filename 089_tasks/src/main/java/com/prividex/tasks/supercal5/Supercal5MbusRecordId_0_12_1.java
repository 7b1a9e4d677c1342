/*
 * Defines the record ids of a Supercal5 frame layout, each holding a numeric id, a frame length
 * and start/end encryption flags, and resolves integers back to constants. Constants without an
 * explicit id carry -1 until the static block walks them in order, gives each the previous id plus
 * one, and stores every constant in valueMap. The static lookup fromIntegerValue and the instance
 * method fromInt both rely on that map, so they only work once class initialisation has finished.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because ids are derived from position, any change to the order of constants shifts the ids of
 * the id-less constants after it, until the next explicit id.
 */
public enum Supercal5MbusRecordId_0_12_1 implements IntegerValueEnum, MbusRecordId<Supercal5MbusRecordId_0_12_1> {
	@TranslationKey("Real time clock") REAL_TIME_CLOCK(5, 6),
	/**
	 * Counting restarts at the explicit 23: VOLUME_TARIFF_0 is 24, ENERGY_TARIFF_1 is 25, and the
	 * run ends at IN3_TOTALIZER_SETDAY2 with 59.
	 */
	@TranslationKey("Energy tariff 0") ENERGY_TARIFF_0(23, 8),
	@TranslationKey("Volume tariff 0") VOLUME_TARIFF_0(7),
	@TranslationKey("Energy tariff 1") ENERGY_TARIFF_1(9),
	@TranslationKey("Volume tariff 1") VOLUME_TARIFF_1(8),
	@TranslationKey("Energy tariff 2") ENERGY_TARIFF_2(9),
	@TranslationKey("Volume tariff 2") VOLUME_TARIFF_2(8),
	@TranslationKey("IN1 device type") IN1_DEVICE_TYPE(5),
	@TranslationKey("IN1 identification number") IN1_ID_NUMBER(7),
	@TranslationKey("IN1 Totalizer") IN1_TOTALIZER(9),
	@TranslationKey("IN2 device type") IN2_DEVICE_TYPE(6),
	@TranslationKey("IN2 identification number") IN2_ID_NUMBER(8),
	@TranslationKey("IN2 Totalizer") IN2_TOTALIZER(10),
	
	@TranslationKey("Fabrication number") FABRICATION_NUMBER(6),
	@TranslationKey("Set day 1") SETDAY1(4),
	@TranslationKey("Energy tariff 0 on setday 1") ENERGY_TARIFF_0_SETDAY1(8),
	@TranslationKey("Volume tariff 0 on setday 1") VOLUME_TARIFF_0_SETDAY1(7),
	@TranslationKey("Energy tariff 1 on setday 1") ENERGY_TARIFF_1_SETDAY1(9),
	@TranslationKey("Volume tariff 1 on setday 1") VOLUME_TARIFF_1_SETDAY1(8),
	@TranslationKey("Energy tariff 2 on setday 1") ENERGY_TARIFF_2_SETDAY1(9),
	@TranslationKey("Volume tariff 2 on setday 1") VOLUME_TARIFF_2_SETDAY1(8),
	@TranslationKey("IN1 Totalizer on setday 1") IN1_TOTALIZER_SETDAY1(9),
	@TranslationKey("IN2 Totalizer on setday 1") IN2_TOTALIZER_SETDAY1(10),
	
	@TranslationKey("Set day 2") SETDAY2(5),
	@TranslationKey("Energy tariff 0 on setday 2") ENERGY_TARIFF_0_SETDAY2(9),
	@TranslationKey("Volume tariff 0 on setday 2") VOLUME_TARIFF_0_SETDAY2(8),
	@TranslationKey("Energy tariff 1 on setday 2") ENERGY_TARIFF_1_SETDAY2(9),
	@TranslationKey("Volume tariff 1 on setday 2") VOLUME_TARIFF_1_SETDAY2(8),
	@TranslationKey("Energy tariff 2 on setday 2") ENERGY_TARIFF_2_SETDAY2(9),
	@TranslationKey("Volume tariff 2 on setday 2") VOLUME_TARIFF_2_SETDAY2(8),
	@TranslationKey("IN1 Totalizer on setday 2") IN1_TOTALIZER_SETDAY2(9),
	@TranslationKey("IN2 Totalizer on setday 2") IN2_TOTALIZER_SETDAY2(10),
	
	@TranslationKey("Running hours") RUNNING_HOURS(5),
	@TranslationKey("IN3 device type") IN3_DEVICE_TYPE(6),
	@TranslationKey("IN3 identification number") IN3_ID_NUMBER(8),
	@TranslationKey("IN3 Totalizer") IN3_TOTALIZER(10),
	@TranslationKey("IN3 Totalizer on setday 1") IN3_TOTALIZER_SETDAY1(10),
	@TranslationKey("IN3 Totalizer on setday 2") IN3_TOTALIZER_SETDAY2(10),
	
		
	/**
	 * The explicit 61 skips 60, which has no constant, so fromIntegerValue(60) returns null even
	 * though it is in range. IN5 and IN6 likewise skip 66 and 72.
	 */
	@TranslationKey("IN4 device type") IN4_DEVICE_TYPE(61, 7),
	@TranslationKey("IN4 identification number") IN4_ID_NUMBER(9),
	@TranslationKey("IN4 Totalizer") IN4_TOTALIZER(11),
	@TranslationKey("IN4 Totalizer on setday 1") IN4_TOTALIZER_SETDAY1(11),
	@TranslationKey("IN4 Totalizer on setday 2") IN4_TOTALIZER_SETDAY2(11),
	
	@TranslationKey("IN5 device type") IN5_DEVICE_TYPE(67, 7),
	@TranslationKey("IN5 identification number") IN5_ID_NUMBER(9),
	@TranslationKey("IN5 Totalizer") IN5_TOTALIZER(11),
	@TranslationKey("IN5 Totalizer on setday 1") IN5_TOTALIZER_SETDAY1(11),
	@TranslationKey("IN5 Totalizer on setday 2") IN5_TOTALIZER_SETDAY2(11),
	
	@TranslationKey("IN6 device type") IN6_DEVICE_TYPE(73, 7),
	@TranslationKey("IN6 identification number") IN6_ID_NUMBER(9),
	@TranslationKey("IN6 Totalizer") IN6_TOTALIZER(11),
	@TranslationKey("IN6 Totalizer on setday 1") IN6_TOTALIZER_SETDAY1(11),
	@TranslationKey("IN6 Totalizer on setday 2") IN6_TOTALIZER_SETDAY2(11),
	
	@TranslationKey("Special supplier information 1") SPECIAL_SUPPLIER_INFORMATION_1(92, 20),	//92
	@TranslationKey("Special supplier information 2") SPECIAL_SUPPLIER_INFORMATION_2(20),
	
	/**
	 * The six id-less pulse factors after 105 become 106 to 111.
	 */
	@TranslationKey("Flowmeter pulse factor") FLOWMETER_PULSE_FACTOR(105, 7),
	@TranslationKey("IN1 pulse factor") IN1_PULSE_FACTOR(9),
	@TranslationKey("IN2 pulse factor") IN2_PULSE_FACTOR(10),
	@TranslationKey("IN3 pulse factor") IN3_PULSE_FACTOR(10),
	@TranslationKey("IN4 pulse factor") IN4_PULSE_FACTOR(11),
	@TranslationKey("IN5 pulse factor") IN5_PULSE_FACTOR(11),
	@TranslationKey("IN6 pulse factor") IN6_PULSE_FACTOR(11),
	
	@TranslationKey("Hide totalizers") HIDE_TOTALIZERS(154, 5),	//154
	/**
	 * The explicit 156 skips 155, and FLUID_CONCENTRATION and FLUID_NAME follow as 157 and 158.
	 */
	@TranslationKey("Fluid type") FLUID_TYPE(156, 5),			//156
	@TranslationKey("Fluid concentration") FLUID_CONCENTRATION(4),
	@TranslationKey("Fluid name") FLUID_NAME(20),
	
	@TranslationKey("Flowmeter serial number") FLOWMETER_SERIAL_NUMBER(226, 9),
	@TranslationKey("Flowmeter type") FLOWMETER_TYPE(20),
	
	/**
	 * This record is 10 long in the frame and has id 265, eight below TEMPERATURE_HOT_PIPE.
	 */
	@TranslationKey("Energy tariff 0 remainder") ENERGY_TARIFF_0_REMAINDER(265, 10),
	
	/**
	 * From 273 the counter reaches POWER_OMS at 281, ACCESS_RIGHT at 282 and SEALING_STATE at 283,
	 * before the explicit 286.
	 */
	@TranslationKey("Temperature hot pipe") TEMPERATURE_HOT_PIPE(273, 6),
	@TranslationKey("Temperature hot pipe OMS") TEMPERATURE_HOT_PIPE_OMS(4),
	@TranslationKey("Temperature cold pipe") TEMPERATURE_COLD_PIPE(6),
	@TranslationKey("Temperature cold pipe OMS") TEMPERATURE_COLD_PIPE_OMS(4),
	@TranslationKey("Delta temperature") DELTA_TEMPERATURE(6),
	@TranslationKey("Flow") FLOW(6),
	@TranslationKey("Flow OMS") FLOW_OMS(6),
	@TranslationKey("Power") POWER(6),
	@TranslationKey("Power OMS") POWER_OMS(6),
	
	@TranslationKey("Access right") ACCESS_RIGHT(4),
	@TranslationKey("Sealing state") SEALING_STATE(4),
	@TranslationKey("Internal version") INTERNAL_VERSION(286, 6),	//286
	@TranslationKey("Detailed error") DETAILED_ERRORS(289, 6),	//289
		
	/**
	 * The only constant with the start flag. ENCRYPTION_FILLING is the only one with the end flag.
	 * Counting from DETAILED_ERRORS (289), they get ids 290 and 291, and MORE_IN_NEXT_TELEGRAM
	 * gets 292.
	 */
	@TranslationKey("*** Start of Encrypted data (not used for LoRa) ***") ENCRYPTION_VERIFICATION(2, true, false),
	@TranslationKey("*** End of Encrypted data (not used for LoRa) ***") ENCRYPTION_FILLING(15, false, true),
	@TranslationKey("More in next telegram") MORE_IN_NEXT_TELEGRAM(1),
	/**
	 * 65535 marks the top of the range that fromIntegerValue accepts, and a length of 0 gives this
	 * record no frame length.
	 */
	RECORD_LIST_TERMINATOR(65535, 0);
	
	/**
	 * Populated in the static block, not in the constructors, because static fields of an enum are
	 * initialised only after all its constants exist. A repeated id would make the later constant
	 * overwrite the earlier one.
	 */
	static Map<Integer, Supercal5MbusRecordId_0_12_1> valueMap = new HashMap<>(256);
	
	/**
	 * Used only when the first constant lacks an id. Here the first id is 5, so this starting
	 * value has no effect.
	 */
	private static int startVal = 0;
	// Records without an explicit id continue numbering from the previous record
	static {
		int nextVal = startVal;
		// Iterates in declaration order, which is what makes previous-plus-one numbering possible.
		for(Supercal5MbusRecordId_0_12_1 e : values()) {
			// The -1 set by the id-less constructors is the marker, so -1 is not usable as a real
			// id.
			if(e.getIntegerValue()==-1) {
				e.recordId = nextVal;
			} else {
				nextVal=e.getIntegerValue();
			}
			nextVal++;
			// The key is read after the assignment above, so id-less constants are stored under
			// their computed id.
			valueMap.put(e.getIntegerValue(),e);
		}
	}
	
	/**
	 * Mutable so the static block can replace the -1 placeholder.
	 */
	private int recordId;
	private int recordLen;
	private boolean encryptionStart;
	private boolean encryptionEnd;
	
	private Supercal5MbusRecordId_0_12_1(int len) {
		this(-1, len);
	}

	private Supercal5MbusRecordId_0_12_1(int val, int len) {
		this(val, len, false, false);
	}

	/**
	 * Used only by the two encryption-boundary constants, which take their id from the counter.
	 */
	private Supercal5MbusRecordId_0_12_1(int len, boolean start, boolean end) {
		this(-1, len, start, end);
	}

	private Supercal5MbusRecordId_0_12_1(int val, int len, boolean start, boolean end) {
		this.recordId = val;
		this.recordLen = len;
		this.encryptionStart = start;
		this.encryptionEnd = end;
	}

	/**
	 * A null argument fails when unboxed for the comparison. Negative values or values above 65535
	 * return null directly, and in-range gaps such as 60 return null from the map.
	 */
	public static Supercal5MbusRecordId_0_12_1 fromIntegerValue(Integer val) {
		if(val < 0 || val > RECORD_LIST_TERMINATOR.getIntegerValue()) { 
			return null;
		}
		return valueMap.get(val);
	}
	
	/**
	 * Matches the terminator only, while isHidden also covers MORE_IN_NEXT_TELEGRAM.
	 */
	public boolean isSpecialValue() {
		return this.equals(RECORD_LIST_TERMINATOR);
	}
	
	@Override
	public Integer getIntegerValue() {
		return recordId;
	}
	
	@Override
	public boolean isHidden() {
		return this.equals(RECORD_LIST_TERMINATOR) || this.equals(MORE_IN_NEXT_TELEGRAM);
	}
	
	@Override
	public int lengthInFrame() {
		return recordLen;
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
	public MbusRecordId<Supercal5MbusRecordId_0_12_1> fromInt(int value) {
		return Supercal5MbusRecordId_0_12_1.fromIntegerValue(value);
	}
	
	@Override
	public List<MbusRecordId<Supercal5MbusRecordId_0_12_1>> getConnectedIds() {
		return null;
	}
}
