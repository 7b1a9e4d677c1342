/*
 * Decodes a 16-bit LoRaWAN status word: a joined flag in bit 0, an ack flag in bit 1, and
 * three-bit codes for data rate (bits 2 to 4), transmit power (bits 5 to 7) and platform state
 * (bits 8 to 10). Each query has a static form taking a raw short and an instance form that passes
 * the stored word to it. The three enums extract their field with the outer MASK and SHIFT pair
 * and look the code up in a map filled once when the enum loads.
 */
package com.prividex.tasks.lora.api;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public class Status {
	public static final short JOINED_MASK = 1; // Bit 0
	public static final short ACK_MASK = 2; // Bit 1
	public static final short ACK_SHIFT = 1;
	public static final short DATARATE_MASK = 28; // Bits 2,3,4
	public static final short DATARATE_SHIFT = 2;
	public static final short TX_PWR_MASK = (short) 224; // Bits 5,6,7
	public static final short TX_PWR_SHIFT = 5;
	/**
	 * 1792 is 7 << 8, covering bits 8 to 10; bits 11 to 15 are read by no accessor.
	 */
	public static final short STATE_MASK = (short) 1792; // Bits 8,9,10
	public static final short STATE_SHIFT = 8;

	/**
	 * Set only by the constructors and never changed afterwards, so each Status reports one fixed
	 * word.
	 */
	private short myStatus;

	/**
	 * A zero word decodes as not joined, not acked, DR0, TxPwr16dBm and DISABLED.
	 */
	public Status() {
		this((short) 0);
	}

	public Status(short status) {
		myStatus = status;
	}

	public static boolean isJoined(short status) {
		// Comparing with 1 works because the mask is bit 0, so the AND is either 0 or 1.
		return (status & JOINED_MASK) == 1;
	}

	public boolean isJoined() {
		return isJoined(myStatus);
	}

	public static boolean isAcked(short status) {
		// Comparing with the mask itself tests bit 1 in place, without shifting.
		return (status & ACK_MASK) == ACK_MASK;
	}

	public boolean isAcked() {
		return isAcked(myStatus);
	}

	public static Datarate getDatarate(short status) {
		return Datarate.fromStatus(status);
	}

	public Datarate getDatarate() {
		return getDatarate(myStatus);
	}

	public static TxPower getTxPower(short status) {
		return TxPower.fromStatus(status);
	}

	public TxPower getTxPower() {
		return getTxPower(myStatus);
	}

	public static State getPlatformState(short status) {
		return State.fromStatus(status);
	}

	public State getPlatformState() {
		return getPlatformState(myStatus);
	}

	public enum Datarate implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("SF12 / 125kHz")
		DR0(0), @TranslationKey("SF11 / 125kHz")
		DR1(1), @TranslationKey("SF10 / 125kHz")
		DR2(2), @TranslationKey("SF9 / 125kHz")
		DR3(3), @TranslationKey("SF8 / 125kHz")
		DR4(4), @TranslationKey("SF7 / 125kHz")
		DR5(5), @TranslationKey("SF7 / 250kHz")
		DR6(6), @TranslationKey("FSK 50kbps")
		DR7(7),;

		private int typeId;
		private static Map<Integer, Datarate> id2type = new HashMap<>();

		static {
			for (Datarate model : Datarate.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		private Datarate(int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		public static Datarate fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		/**
		 * Example: status 559 (1 + 2 + 12 + 32 + 512) gives 559 & 28 = 12, shifted by 2 to 3
		 * (DR3); the same word gives TxPwr14dBm (32 >> 5 = 1) and JOINED_IDLE (512 >> 8 = 2), and
		 * is joined and acked. Every code 0 to 7 is mapped, so a non-null input never yields null.
		 */
		public static Datarate fromStatus(Short i) {
			int val = (i & DATARATE_MASK) >> DATARATE_SHIFT;
			return id2type.get(val);
		}

		public String getId() {
			return this.name();
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}

	}

	public enum TxPower implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("16 dBm")
		TxPwr16dBm(0), @TranslationKey("14 dBm")
		TxPwr14dBm(1), @TranslationKey("12 dBm")
		TxPwr12dBm(2), @TranslationKey("10 dBm")
		TxPwr10dBm(3), @TranslationKey("8 dBm")
		TxPwr8dBm(4), @TranslationKey("6 dBm")
		TxPwr6dBm(5), @TranslationKey("4 dBm")
		TxPwr4dBm(6), @TranslationKey("2 dBm")
		TxPwr2dBm(7),;

		private int typeId;
		private static Map<Integer, TxPower> id2type = new HashMap<>();

		static {
			for (TxPower model : TxPower.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		private TxPower(int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		public static TxPower fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		/**
		 * Masking before the shift drops the high bits even when a negative short sign-extends on
		 * promotion to int, so the result stays in 0 to 7.
		 */
		public static TxPower fromStatus(Short i) {
			int val = (i & TX_PWR_MASK) >> TX_PWR_SHIFT;
			return id2type.get(val);
		}

		public String getId() {
			return this.name();
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}

	}

	/**
	 * Codes 5 to 7 have no defined state and are named after their three-bit pattern, so every
	 * value of the field still maps to a constant.
	 */
	public enum State implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("Radio disabled")
		DISABLED(0), @TranslationKey("Join pending")
		JOIN_PENDING(1), @TranslationKey("Joined and idle")
		JOINED_IDLE(2), @TranslationKey("Waiting rejoin")
		WAIT_REJOIN(3), @TranslationKey("Busy")
		BUSY(4), @TranslationKey("Invalid state (101)")
		INVALID_101(5), @TranslationKey("Invalid state (110)")
		INVALID_110(6), @TranslationKey("Invalid state (111)")
		INVALID_111(7),;

		private int typeId;
		private static Map<Integer, State> id2type = new HashMap<>();

		static {
			for (State model : State.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		private State(int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		public static State fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		public static State fromStatus(Short i) {
			int val = (i & STATE_MASK) >> STATE_SHIFT;
			return id2type.get(val);
		}

		public String getId() {
			return this.name();
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}
	}

	/**
	 * Message keys for ack status in long, medium and short wording; each annotation carries the
	 * default text.
	 */
	@TranslationKey("At least 1 uplink acknowledged today")
	public static final String LORAWAN_STATUS_LONG_ACKEDE_KEY = "key.long.lorawan.acked";
	
	@TranslationKey("Uplink not acknowledged today")
	public static final String LORAWAN_STATUS_LONG_NOT_ACKEDE_KEY = "key.long.lorawan.notacked";
	
	@TranslationKey("Acked today")
	public static final String LORAWAN_STATUS_ACKEDE_KEY = "key.lorawan.acked";
	
	@TranslationKey("Not acked")
	public static final String LORAWAN_STATUS_NOT_ACKEDE_KEY = "key.lorawan.notacked";
	
	@TranslationKey("ACK")
	public static final String LORAWAN_STATUS_SHORT_ACKEDE_KEY = "key.short.lorawan.acked";
	
	@TranslationKey("NACK")
	public static final String LORAWAN_STATUS_SHORT_NOT_ACKEDE_KEY = "key.short.lorawan.notacked";
}
