package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that manipulates with state of parameters property.
 * 
 *
 */
public class W1StateOfParameters {

	public static enum EncryptionMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("Disabled")
		DISABLED(0x00),
		@TranslationKey("Mode 5")
		MODE_5(0x01),
		@TranslationKey("Mode 7")
		MODE7(0x02);

		private int typeId;

		private EncryptionMode(final int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		/**
		 * This map used for resolve EncryptionMode from id value and returns instance of enum.
		 */
		private static Map<Integer, EncryptionMode> id2type = new HashMap<Integer, EncryptionMode>();
		static {
			for (EncryptionMode model : EncryptionMode.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		/**
		 * Method returns instance of enum defining encryption mode defined in
		 * integer based id.
		 * 
		 * @param i encryption mode as received from SuperCom W1
		 * @return EncryptionMode enum object or null if no such configured.
		 */
		public static EncryptionMode fromIntegerValue(Integer i) {
			return id2type.get(i);
		}
		/**
		 * Method returns instance of enum defining encryption mode acording to
		 * given status.
		 * 
		 * @param i encryption mode as received from SuperCom W1
		 * @return EncryptionMode enum object or null if no such configured.
		 */
		public static EncryptionMode fromStatus(Short i) {
			// Bits 0-1 of the status; the value 3 has no constant, so it yields null.
			int val = i & ENC_MODE_MASK;
			return id2type.get(val);
		}
		@Override
		public long getValue() {
			return getIntegerValue();
		}

		public String getId() {
			return name();
		}

	}

	/**
	 * Status bit layout: bits 0-1 encryption, bit 2 frame type, bit 3 TX mode, bits 4-5 operating
	 * mode, bit 6 zero flow, bit 7 leakage.
	 */
	public static final short ENC_MODE_MASK = 0x03;
	/**
	 * Mask and shift needed for determining frame type.
	 */
	public static final short FRAME_TYPE_MASK = 0x04;
	public static final short FRAME_TYPE_SHIFT = 2;

	/**
	 * Defined frame types
	 */
	public static enum FrameType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("OMS")
		OMS(0x00),
		@TranslationKey("Walk-by")
		WALKBY(0x01);

		private int typeId;

		private FrameType(final int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		/**
		 * This map used for resolve FrameType from integer based id value and returns instance of
		 * enum.
		 */
		private static Map<Integer, FrameType> id2type = new HashMap<Integer, FrameType>();
		static {
			for (FrameType model : FrameType.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		/**
		 * Method returns instance of enum defining frame type defined in integer
		 * based id.
		 * 
		 * @param i frame type as received from SuperCom W1
		 * @return FrameType enum object or null if no such configured.
		 */
		public static FrameType fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		/**
		 * Method returns instance of enum defining Frame Type acording to
		 * given status.
		 * 
		 * @param i status as received from SuperCom W1
		 * @return FrameType enum object or null if no such configured.
		 */
		public static FrameType fromStatus(Short i) {
			// E.g. status 0x04 gives (0x04 & 0x04) >> 2 = 1, which is WALKBY.
			int val = (i & FRAME_TYPE_MASK) >> FRAME_TYPE_SHIFT;
			return id2type.get(val);
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}

		public String getId() {
			return name();
		}

	}

	public static final short TX_MODE_MASK = 0x08;
	public static final short TX_MODE_SHIFT = 3;
	/**
	 * Defined wM-Bus TX modes
	 */
	public static enum WMBusTxMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("C1")
		C1(0x00),
		@TranslationKey("T1")
		T1(0x01);

		private int typeId;

		private WMBusTxMode(final int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		/**
		 * This map used for resolve WMBusTxMode from integer based id value and
		 * returns instance of enum.
		 */
		private static Map<Integer, WMBusTxMode> id2type = new HashMap<Integer, WMBusTxMode>();
		static {
			for (WMBusTxMode model : WMBusTxMode.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		/**
		 * Method returns instance of enum defining TX mode defined in integer based
		 * id.
		 * 
		 * @param i TX mode as received from SuperCom W1
		 * @return TX mode enum object or null if no such configured.
		 */
		public static WMBusTxMode fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		/**
		 * Method returns instance of enum defining TX mode acording to given
		 * status.
		 * 
		 * @param i status as received from SuperCom W1
		 * @return WMBusTxMode enum object or null if no such configured.
		 */
		public static WMBusTxMode fromStatus(Short i) {
			// E.g. status 0x08 gives 1, which is T1; a clear bit gives C1.
			int val = (i & TX_MODE_MASK) >> TX_MODE_SHIFT;
			return id2type.get(val);
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}

		public String getId() {
			return name();
		}
	}

	public static final short OPERATING_MODE_MASK = 0x30;
	/**
	 * Written in hex, but the shift is 4; e.g. status 0x20 gives (0x20 & 0x30) >> 4 = 2, which is
	 * INSTALLATION.
	 */
	public static final short OPERATING_MODE_SHIFT = 0x04;
	public static enum OperatingMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
		@TranslationKey("Normal")
		NORMAL(0x00),
		@TranslationKey("Storage")
		STORAGE(0x01),
		@TranslationKey("Installation")
		INSTALLATION(0x02);

		private int typeId;

		private OperatingMode(final int val) {
			typeId = val;
		}

		public Integer getIntegerValue() {
			return typeId;
		}

		/**
		 * This map used for resolve Operating mode from integer based id value and
		 * returns instance of enum.
		 */
		private static Map<Integer, OperatingMode> id2type = new HashMap<Integer, OperatingMode>();
		static {
			for (OperatingMode model : OperatingMode.values()) {
				id2type.put(model.getIntegerValue(), model);
			}
		}

		/**
		 * Method returns instance of enum defining operation mode defined in integer
		 * based id.
		 * 
		 * @param i operation mode as received from SuperCom W1
		 * @return operation mode enum object or null if no such configured.
		 */
		public static OperatingMode fromIntegerValue(Integer i) {
			return id2type.get(i);
		}

		/**
		 * Method returns instance of enum defining operating mode acording to given
		 * status.
		 * 
		 * @param i status as received from SuperCom W1
		 * @return OperatingMode enum object or null if no such configured.
		 */

		public static OperatingMode fromStatus(Short i) {
			// The value 3 in bits 4-5 has no constant and yields null.
			int val = (i & OPERATING_MODE_MASK) >> OPERATING_MODE_SHIFT;
			return id2type.get(val);
		}

		@Override
		public long getValue() {
			return getIntegerValue();
		}

		public String getId() {
			return name();
		}
	}

	/**
	 * Used for shifting when extracting zero flow detection enabled.
	 */
	public static final short ZEROFLOW_SHIFT = 6;
	public static final short ZEROFLOW_MASK = 0x0040;
	/**
	 * Used for shifting when extracting leakage detection enabled.
	 */
	public static final short LEAKAGE_SHIFT = 7;
	public static final short LEAKAGE_MASK = 0x0080;

	private short myStatus;

	public W1StateOfParameters() {
		// A zero status decodes to encryption DISABLED, OMS, C1, NORMAL and both detections off.
		this((short) 0);
	}

	public W1StateOfParameters(final short parameters) {
		myStatus = parameters;
	}

	/**
	 * @param status state of parameters property.
	 * @return true if zero flow detection enabled.
	 */
	public static boolean isZeroFlowDetectionEnabled(final short status) {
		// Only the single bit is tested, so the shift constant is not needed here.
		return (status & ZEROFLOW_MASK) == ZEROFLOW_MASK;
	}

	/**
	 * @return true if zero flow detection enabled.
	 */
	public boolean isZeroFlowDetectionEnabled() {
		return isZeroFlowDetectionEnabled(myStatus);
	}

	/**
	 * @param status state of parameters property.
	 * @return true if leakage detection enabled.
	 */
	public static boolean isLeakageDetectionEnabled(final short status) {
		return (status & LEAKAGE_MASK) == LEAKAGE_MASK;
	}

	/**
	 * @return true if leakage detection enabled.
	 */
	public boolean isLeakageDetectionEnabled() {
		return isLeakageDetectionEnabled(myStatus);
	}

	/**
	 * Parse and read OperationMode.
	 * 
	 * @param status full status value.
	 * @return OperationMode instance if defined, or null if not defined.
	 */
	public static OperatingMode getOperatingMode(final short status) {
		// The short is boxed to Short for fromStatus; a sign-extended negative status does not
		// change the masked bits.
		return OperatingMode.fromStatus(status);
	}

	/**
	 * @return OperationMode instance if defined, or null if not defined.
	 */
	public OperatingMode getOperatingMode() {
		return getOperatingMode(myStatus);
	}

	/**
	 * Parse and read TxMode.
	 * 
	 * @param status full status value.
	 * @return TxMode instance if defined, or null if not defined.
	 */
	public static WMBusTxMode getTxMode(final short status) {
		return WMBusTxMode.fromStatus(status);
	}

	/**
	 * @return TxMode instance if defined, or null if not defined.
	 */
	public WMBusTxMode getTxMode() {
		return getTxMode(myStatus);
	}

	/**
	 * Parse and read frame type.
	 * 
	 * @param status full status value.
	 * @return frame type as enum object, or null if this value "broken".
	 */
	public static FrameType getFrameType(final short status) {
		return FrameType.fromStatus(status);
	}

	/**
	 * @return frame type as enum object, or null if this value "broken".
	 */
	public FrameType getFrameType() {
		return getFrameType(myStatus);
	}

	/**
	 * Parse and read encryption mode.
	 * 
	 * @param status full status value.
	 * @return encryption mode as enum object, or null if this value "broken".
	 */
	public static EncryptionMode getEncryptionMode(final short status) {
		return EncryptionMode.fromStatus(status);
	}

	/**
	 * @return encryption mode as enum object, or null if this value "broken".
	 */
	public EncryptionMode getEncryptionMode() {
		return getEncryptionMode(myStatus);
	}
}
