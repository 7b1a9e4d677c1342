/*
 * Keeps a mutable copy of the LoRa configuration string and exposes each field by a fixed
 * character range, each range chained from the end of the one before. Numeric fields go through
 * CodecC, single bytes are parsed directly as two hex digits, and the application key is handled
 * as raw hex text. Every setter edits the one shared buffer, so edits add up and getConfiguration
 * returns the combined result.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbusutils.ByteUtils;

/**
 * Edits the LoRa module configuration record (DeviceSpecificValue19 of the module slot) held as a
 * hex string, two characters per byte; every offset below is a character index. Multi-byte
 * numbers are coded with CodecC. Each setter returns the whole new configuration string.
 * <p>
 * Layout in bytes: type 1, device EUI 8, join EUI 8, application key 16, SF7-SF9 interval 2,
 * SF10-SF12 interval 2, join interval 2, LoRa parameters 2 (see LoRaWanParameters), set process 1,
 * delayed join interval 2, status 1.
 */
public class Supercal5ModuleLoRa {

	private static final int TYPE_START = 0;
	private static final int TYPE_END = TYPE_START + 2;

	private static final int DEV_EUI_START = TYPE_END;
	private static final int EUI_BYTES = 8;
	/**
	 * Each EUI takes 16 characters: the device EUI covers characters 2 to 18 and the join EUI 18
	 * to 34.
	 */
	private static final int DEV_EUI_END = DEV_EUI_START + EUI_BYTES * 2;

	private static final int JOIN_EUI_START = DEV_EUI_END;
	private static final int JOIN_EUI_END = JOIN_EUI_START + EUI_BYTES * 2;

	private static final int APP_KEY_START = JOIN_EUI_END;
	private static final int APP_KEY_BYTES = 16;
	/**
	 * The key covers characters 34 to 66, which is 32 hex characters.
	 */
	private static final int APP_KEY_END = APP_KEY_START + APP_KEY_BYTES * 2;

	private static final int SF7SF9_START = APP_KEY_END;
	private static final int SF7SF9_BYTES = 2;
	private static final int SF7SF9_END = SF7SF9_START + SF7SF9_BYTES * 2;

	private static final int SF10SF12_START = SF7SF9_END;
	private static final int SF10SF12_BYTES = 2;
	private static final int SF10SF12_END = SF10SF12_START + SF10SF12_BYTES * 2;

	private static final int JOIN_INTERVAL_START = SF10SF12_END;
	private static final int JOIN_INTERVAL_BYTES = 2;
	private static final int JOIN_INTERVAL_END = JOIN_INTERVAL_START + JOIN_INTERVAL_BYTES * 2;

	private static final int PARAMETERS_START = JOIN_INTERVAL_END;
	private static final int PARAMETERS_BYTES = 2;
	/**
	 * The two intervals after the key cover 66 to 70 and 70 to 74, the join interval 74 to 78, and
	 * the parameters 78 to 82.
	 */
	private static final int PARAMETERS_END = PARAMETERS_START + PARAMETERS_BYTES * 2;

	private static final int SET_PROCESS_START = PARAMETERS_END;
	private static final int SET_PROCESS_END = SET_PROCESS_START + 2;

	private static final int DELAYED_JOIN_START = SET_PROCESS_END;
	private static final int DELAYED_JOIN_BYTES = 2;
	private static final int DELAYED_JOIN_END = DELAYED_JOIN_START + DELAYED_JOIN_BYTES * 2;

	private static final int STATUS_START = DELAYED_JOIN_END;
	/**
	 * Status ends at character 90, so a full record is 90 characters, or 45 bytes.
	 */
	private static final int STATUS_END = STATUS_START + 2;

	private final StringBuffer sb = new StringBuffer();
	private final CodecC codecC = new CodecC();

	public Supercal5ModuleLoRa(String buff) {
		sb.append(buff);
	}

	public String getConfiguration() {
		return sb.toString();
	}

	public String getEUIString(long eui) {
		// Formats a long as 16 upper-case hex digits with leading zeros: 0x1A gives
		// 000000000000001A, and a negative value prints its two's complement bits. The buffer is
		// not touched.
		return String.format("%016X", eui);
	}

	private Long getNumber(int start, int end) {
		// Converts the hex range to bytes and lets CodecC turn them into a Long; the callers with
		// int results narrow it with intValue.
		return codecC.decode(ByteUtils.fromHexString(sb.substring(start, end)));
	}

	private String setNumber(int start, int end, int bytes, Number newValue) {
		// CodecC is asked for exactly the given byte count. The buffer keeps its length, and later
		// fields their offsets, only if the coded hex text is as wide as the range it replaces.
		return sb.replace(start, end, ByteUtils.toHexString(codecC.code(newValue.longValue(), bytes))).toString();
	}

	public Long getDeviceEUI() {
		return getNumber(DEV_EUI_START, DEV_EUI_END);
	}

	public String setDeviceEUI(Number newValue) {
		return setNumber(DEV_EUI_START, DEV_EUI_END, EUI_BYTES, newValue);
	}

	public Long getJoinEUI() {
		return getNumber(JOIN_EUI_START, JOIN_EUI_END);
	}

	public String setJoinEUI(Number newValue) {
		return setNumber(JOIN_EUI_START, JOIN_EUI_END, EUI_BYTES, newValue);
	}

	public String getApplicationKey() {
		return sb.substring(APP_KEY_START, APP_KEY_END);
	}

	public String setApplicationKey(String newValue) {
		// Callers must pass exactly 32 hex characters. replace neither pads nor cuts, so any other
		// length moves every later field off its fixed offset.
		return sb.replace(APP_KEY_START, APP_KEY_END, newValue).toString();
	}

	public int getSF7SF9() {
		// The Long from CodecC is narrowed with intValue.
		return getNumber(SF7SF9_START, SF7SF9_END).intValue();
	}

	public String setSF7SF9(Number newValue) {
		return setNumber(SF7SF9_START, SF7SF9_END, SF7SF9_BYTES, newValue);
	}

	public int getSF10SF12() {
		return getNumber(SF10SF12_START, SF10SF12_END).intValue();
	}

	public String setSF10SF12(Number newValue) {
		return setNumber(SF10SF12_START, SF10SF12_END, SF10SF12_BYTES, newValue);
	}

	public int getJoinInterval() {
		return getNumber(JOIN_INTERVAL_START, JOIN_INTERVAL_END).intValue();
	}

	public String setJoinInterval(Number newValue) {
		return setNumber(JOIN_INTERVAL_START, JOIN_INTERVAL_END, JOIN_INTERVAL_BYTES, newValue);
	}

	public int getLoraParameters() {
		return getNumber(PARAMETERS_START, PARAMETERS_END).intValue();
	}

	public String setLoraParameters(Number newValue) {
		return setNumber(PARAMETERS_START, PARAMETERS_END, PARAMETERS_BYTES, newValue);
	}

	public int getSetProcess() {
		// Parsed directly as one hex byte at characters 82 to 84, not through CodecC.
		return Integer.parseInt(sb.substring(SET_PROCESS_START, SET_PROCESS_END), 16);
	}

	public String setSetProcess(int newValue) {
		// Only the low byte is kept, so 0x1FF is written as FF and the field stays two characters
		// wide.
		return sb.replace(SET_PROCESS_START, SET_PROCESS_END, String.format("%02X", newValue & 0xFF)).toString();
	}

	public int getDelayedJoinInterval() {
		return getNumber(DELAYED_JOIN_START, DELAYED_JOIN_END).intValue();
	}

	public String setDelayedJoinInterval(Number newValue) {
		return setNumber(DELAYED_JOIN_START, DELAYED_JOIN_END, DELAYED_JOIN_BYTES, newValue);
	}

	public Integer getStatus() {
		// Read as one hex byte at characters 88 to 90; a buffer shorter than 90 characters throws
		// StringIndexOutOfBoundsException.
		return Integer.parseInt(sb.substring(STATUS_START, STATUS_END), 16);
	}
}
