/*
 * Packs four LoRaWAN settings into one short bit word and reads them back. Each nested enum owns
 * one field, selected by a MASK and SHIFT pair from the outer class: confirm mode in bits 0 and 1,
 * network type in bit 3, RTC sync in bit 4 and join data rate in bit 7. fromParameters extracts a
 * field and looks its code up; setValue returns a new short with only that field replaced, so
 * calls can be chained to build the whole word.
 */
package com.prividex.tasks.lora.api;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public class LoRaWanParameters {
	/**
	 * Mask 3 covers bits 0 and 1 and shift 0 leaves them in place, so the field holds codes 0 to
	 * 3; bits 2, 5 and 6 belong to none of the fields here.
	 */
	public static final short CONFIRM_MODE_MASK = 3;
	public static final short CONFIRM_MODE_SHIFT = 0;

	public static final short NETWORK_TYPE_MASK = 8;
	public static final short NETWORK_TYPE_SHIFT = 3;

	public static final short RTC_SYNC_MASK = 16;
	public static final short RTC_SYNC_SHIFT = 4;
	
	public static final short JOINSF12_MASK = 128;
	public static final short JOINSF12_SHIFT = 7;
	

	/**
	 * A separate type from the top-level LoRaWanConfirmMode of this package, with the same codes
	 * and keys but also able to read and write its field in a parameter word.
	 */
	public enum LoRaWanConfirmMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("Disabled")
		DISABLED(0),	
		
		@TranslationKey("Enabled")
		ENABLED(1),
		
		@TranslationKey("Once a day")
		ONE_TIME_PER_DAY(2),
		
		@TranslationKey("Twice a day")
		TWO_TIMES_PER_DAY(3),
		
		;
		
		private int typeId;
		private static Map<Integer, LoRaWanConfirmMode> id2type = new HashMap<>();

		static {
			for (LoRaWanConfirmMode model : LoRaWanConfirmMode.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		private LoRaWanConfirmMode(int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		public static LoRaWanConfirmMode fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		public String getId() {
			return this.name();
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}
		
		public static LoRaWanConfirmMode fromParameters(Short i) {
			// Masking before shifting keeps neighbouring fields out; e.g. 154 (bits 1, 3, 4, 7)
			// gives 154 & 3 = 2, which is ONE_TIME_PER_DAY. Every possible value is mapped, so a
			// non-null input never yields null, while a null Short throws NullPointerException on
			// unboxing.
			int val = (i & CONFIRM_MODE_MASK) >> CONFIRM_MODE_SHIFT;
			return id2type.get(val);
		}

		public static Short setValue(Short target, short val) {
			// Clearing the field first lets the new code replace the old one; e.g. target 153 with
			// val 2 gives 153 & ~3 = 152, then 152 | 2 = 154. val is not masked, so the caller
			// must pass one that fits the field or it sets bits of other fields.
			short temp = (short) (target & (~CONFIRM_MODE_MASK));
			target = (short) (temp | (val << CONFIRM_MODE_SHIFT));
			return target;
		}
	}

	public enum LoRaWanNetworkType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("Public network")
		PUBLIC(0),
		
		@TranslationKey("Private network")
		PRIVATE(1),
		
		;
		private int typeId;
		private static Map<Integer, LoRaWanNetworkType> id2type = new HashMap<>();

		static {
			for (LoRaWanNetworkType model : LoRaWanNetworkType.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		private LoRaWanNetworkType(int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		public static LoRaWanNetworkType fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		public String getId() {
			return this.name();
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}
		
		public static LoRaWanNetworkType fromParameters(Short i) {
			// Bit 3 alone, so the result is 0 (PUBLIC) or 1 (PRIVATE); the word 154 from the
			// confirm-mode example has bit 3 set and reads as PRIVATE.
			int val = (i & NETWORK_TYPE_MASK) >> NETWORK_TYPE_SHIFT;
			return id2type.get(val);
		}

		public static Short setValue(Short target, short val) {
			short temp = (short) (target & (~NETWORK_TYPE_MASK));
			target = (short) (temp | (val << NETWORK_TYPE_SHIFT));
			return target;
		}
	}

	public enum LoRaWanRTCSync implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("No")
		NO_RTC(0),
		
		@TranslationKey("Automatic")
		AUTOMATIC_RTC(1),
		
		;
		
		private int typeId;
		private static Map<Integer, LoRaWanRTCSync> id2type = new HashMap<>();
	
		static {
			for (LoRaWanRTCSync model : LoRaWanRTCSync.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}
	
		private LoRaWanRTCSync(int val) {
			typeId = val;
		}
	
		public Integer getIntegerValue() {
			return typeId;
		}
	
		public static LoRaWanRTCSync fromIntegerValue(Integer i) {
			return id2type.get(i);
		}
	
		public String getId() {
			return this.name();
		}
	
		@Override
		public long getValue() {
			return getIntegerValue();
		}
		
		public static LoRaWanRTCSync fromParameters(Short i) {
			// Bit 4 alone: 0 reads as NO_RTC and 1 as AUTOMATIC_RTC.
			int val = (i & RTC_SYNC_MASK) >> RTC_SYNC_SHIFT;
			return id2type.get(val);
		}
	
		public static Short setValue(Short target, short val) {
			short temp = (short) (target & (~RTC_SYNC_MASK));
			target = (short) (temp | (val << RTC_SYNC_SHIFT));
			return target;

		}
	}
	
	public enum LoRaWanJoinAtSF12 implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("SF5")
		SF5(0),
		
		@TranslationKey("SF12")
		SF12(1),
		
		;
		
		private int typeId;
		private static Map<Integer, LoRaWanJoinAtSF12> id2type = new HashMap<>();
	
		static {
			for (LoRaWanJoinAtSF12 model : LoRaWanJoinAtSF12.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}
	
		private LoRaWanJoinAtSF12(int val) {
			typeId = val;
		}
	
		public Integer getIntegerValue() {
			return typeId;
		}
	
		public static LoRaWanJoinAtSF12 fromIntegerValue(Integer i) {
			return id2type.get(i);
		}
	
		public String getId() {
			return this.name();
		}
	
		@Override
		public long getValue() {
			return getIntegerValue();
		}
		
		public static LoRaWanJoinAtSF12 fromParameters(Short i) {
			// Bit 7, value 128, still fits in a positive short; clear reads as SF5, set as SF12.
			int val = (i & JOINSF12_MASK) >> JOINSF12_SHIFT;
			return id2type.get(val);
		}
	
		public static Short setValue(Short target, short val) {
			short temp = (short) (target & (~JOINSF12_MASK));
			target = (short) (temp | (val << JOINSF12_SHIFT));
			return target;
		}
	}
}
