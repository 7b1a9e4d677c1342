/*
 * Keeps a mutable copy of the Modbus module configuration string. All one-byte fields share
 * getByte and setByte over fixed two-character ranges, and only the two-byte reset counter goes
 * through CodecC. Setters rewrite the shared buffer and return the whole string, so several edits
 * can be made in a row before getConfiguration is read.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbusutils.ByteUtils;

/**
 * Edits the Modbus module configuration record (DeviceSpecificValue19 of the module slot) held as
 * a hex string, two characters per byte; every offset below is a character index.
 * <p>
 * Layout in bytes: type 1, address 1, baud rate 1, parity 1, stop bits 1, protocol version 1,
 * reset counter 2 (CodecC).
 */
public class Supercal5ModuleModBus {

	private static final int TYPE_START = 0;
	private static final int TYPE_END = TYPE_START + 2;
	/**
	 * Second byte of the record, at characters 2 to 4.
	 */
	private static final int MAC_START = TYPE_END;
	private static final int MAC_END = MAC_START + 2;
	private static final int BAUD_START = MAC_END;
	private static final int BAUD_END = BAUD_START + 2;
	private static final int PARITY_START = BAUD_END;
	private static final int PARITY_END = PARITY_START + 2;
	private static final int STOPBITS_START = PARITY_END;
	private static final int STOPBITS_END = STOPBITS_START + 2;
	private static final int PROTO_VER_START = STOPBITS_END;
	private static final int PROTO_VER_END = PROTO_VER_START + 2;
	private static final int RESET_CNT_START = PROTO_VER_END;
	private static final int RESET_CNT_BYTES = 2;
	/**
	 * The reset counter covers characters 12 to 16, so a full record is 16 characters.
	 */
	private static final int RESET_CNT_END = RESET_CNT_START + RESET_CNT_BYTES * 2;

	private final StringBuffer sb = new StringBuffer();
	private final CodecC codecC = new CodecC();

	public Supercal5ModuleModBus(String buff) {
		sb.append(buff);
	}

	public String getConfiguration() {
		return sb.toString();
	}

	private Integer getByte(int start, int end) {
		// Parses the two characters as unsigned hex, 0 to 255. A short buffer throws
		// StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
		return Integer.parseInt(sb.substring(start, end), 16);
	}

	private String setByte(int start, int end, Number newValue) {
		// Masks to the low byte before formatting, so 256 is stored as 00 and -1 as FF; the field
		// always stays two characters wide.
		return sb.replace(start, end, String.format("%02X", newValue.intValue() & 0xFF)).toString();
	}

	public Integer getType() {
		return getByte(TYPE_START, TYPE_END);
	}

	public String setType(Number newValue) {
		// Overwrites the type byte at characters 0 to 2 like any other byte field.
		return setByte(TYPE_START, TYPE_END, newValue);
	}

	public Integer getMacAddress() {
		return getByte(MAC_START, MAC_END);
	}

	public String setMacAddress(Number newValue) {
		return setByte(MAC_START, MAC_END, newValue);
	}

	public Integer getBaudRate() {
		return getByte(BAUD_START, BAUD_END);
	}

	public String setBaudRate(Number newValue) {
		return setByte(BAUD_START, BAUD_END, newValue);
	}

	public Integer getParity() {
		return getByte(PARITY_START, PARITY_END);
	}

	public String setParity(Number newValue) {
		return setByte(PARITY_START, PARITY_END, newValue);
	}

	public Integer getStopBits() {
		return getByte(STOPBITS_START, STOPBITS_END);
	}

	public String setStopBits(Number newValue) {
		return setByte(STOPBITS_START, STOPBITS_END, newValue);
	}

	public Integer getProtocolVersion() {
		return getByte(PROTO_VER_START, PROTO_VER_END);
	}

	public String setProtocolVersion(Number newValue) {
		return setByte(PROTO_VER_START, PROTO_VER_END, newValue);
	}

	public Integer getResetCounter() {
		// The four hex characters are turned into two bytes for CodecC, and the Long result is
		// narrowed to int.
		return codecC.decode(ByteUtils.fromHexString(sb.substring(RESET_CNT_START, RESET_CNT_END))).intValue();
	}

	public String setResetCounter(Number newValue) {
		// CodecC is asked for exactly two bytes, so the replacement keeps the record length only
		// if it comes back as four hex characters.
		return sb.replace(RESET_CNT_START, RESET_CNT_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), RESET_CNT_BYTES))).toString();
	}
}
