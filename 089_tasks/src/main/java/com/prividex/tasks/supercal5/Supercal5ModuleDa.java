/*
 * Wraps a mutable copy of the D/A configuration string and reads or rewrites single fields in
 * place, by character position. start() finds each channel field by skipping the type byte and
 * every earlier channel. Byte fields are parsed as two hex digits, and floats go through CodecH
 * over four bytes. Setters change the shared buffer and return the full string, so later getters
 * and getConfiguration see every earlier edit.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbusutils.ByteUtils;

/**
 * Edits the D/A module configuration record (DeviceSpecificValue19 of the module slot) held as a
 * hex string, two characters per byte; every offset below is a character index.
 * <p>
 * Layout in bytes: type 1, then per channel (0 and 1): range 1 (Supercal5ModuleDaRange), source 1
 * (Supercal5ModuleDaSource), minimum 4 and maximum 4 (32-bit float, CodecH).
 */
public class Supercal5ModuleDa {

	private static final int TYPE_START = 0;
	private static final int TYPE_END = TYPE_START + 2;
	private static final int FLOAT_BYTES = 4;
	/** Characters one channel takes: range, source, minimum, maximum. */
	private static final int CHANNEL_LEN = 2 + 2 + FLOAT_BYTES * 2 * 2;

	private static final int RANGE_OFFSET = 0;
	private static final int SOURCE_OFFSET = 2;
	private static final int MIN_OFFSET = 4;
	/**
	 * Within a channel, the minimum covers characters 4 to 11 and the maximum 12 to 19.
	 */
	private static final int MAX_OFFSET = MIN_OFFSET + FLOAT_BYTES * 2;

	private final StringBuffer sb = new StringBuffer();
	private final CodecH codecH = new CodecH();

	public Supercal5ModuleDa(String buff) {
		sb.append(buff);
	}

	public String getConfiguration() {
		return sb.toString();
	}

	private int start(int channel, int offset) {
		// Example: the channel 1 maximum starts at 2 + 1*20 + 12 = 34, so its float covers
		// characters 34 to 41.
		return TYPE_END + channel * CHANNEL_LEN + offset;
	}

	private Integer getByte(int channel, int offset) {
		int s = start(channel, offset);
		// A buffer shorter than the field throws StringIndexOutOfBoundsException, and non-hex text
		// throws NumberFormatException.
		return Integer.parseInt(sb.substring(s, s + 2), 16);
	}

	private String setByte(int channel, int offset, Number newValue) {
		int s = start(channel, offset);
		// Only the low byte is kept, so 300 is written as 2C. The replacement is always two
		// characters, so later offsets do not shift.
		return sb.replace(s, s + 2, String.format("%02X", newValue.intValue() & 0xFF)).toString();
	}

	private Float getFloat(int channel, int offset) {
		int s = start(channel, offset);
		return codecH.decode(ByteUtils.fromHexString(sb.substring(s, s + FLOAT_BYTES * 2)));
	}

	private String setFloat(int channel, int offset, Number newValue) {
		int s = start(channel, offset);
		// CodecH is asked for FLOAT_BYTES bytes. If the coded form were any other length, the
		// buffer length and every later field offset would move.
		return sb.replace(s, s + FLOAT_BYTES * 2, ByteUtils.toHexString(codecH.code(newValue.floatValue(), FLOAT_BYTES))).toString();
	}

	public Integer getType() {
		// The type is read directly rather than through getByte, because start() adds the type's
		// own width to every offset.
		return Integer.parseInt(sb.substring(TYPE_START, TYPE_END), 16);
	}

	public Integer getCH0Range() {
		return getByte(0, RANGE_OFFSET);
	}

	public String setCH0Range(Number newValue) {
		return setByte(0, RANGE_OFFSET, newValue);
	}

	public Integer getCH0Source() {
		return getByte(0, SOURCE_OFFSET);
	}

	public String setCH0Source(Number newValue) {
		return setByte(0, SOURCE_OFFSET, newValue);
	}

	public Float getCH0Min() {
		return getFloat(0, MIN_OFFSET);
	}

	public String setCH0Min(Number newValue) {
		return setFloat(0, MIN_OFFSET, newValue);
	}

	public Float getCH0Max() {
		return getFloat(0, MAX_OFFSET);
	}

	public String setCH0Max(Number newValue) {
		return setFloat(0, MAX_OFFSET, newValue);
	}

	public Integer getCH1Range() {
		return getByte(1, RANGE_OFFSET);
	}

	public String setCH1Range(Number newValue) {
		return setByte(1, RANGE_OFFSET, newValue);
	}

	public Integer getCH1Source() {
		return getByte(1, SOURCE_OFFSET);
	}

	public String setCH1Source(Number newValue) {
		return setByte(1, SOURCE_OFFSET, newValue);
	}

	public Float getCH1Min() {
		return getFloat(1, MIN_OFFSET);
	}

	public String setCH1Min(Number newValue) {
		return setFloat(1, MIN_OFFSET, newValue);
	}

	public Float getCH1Max() {
		return getFloat(1, MAX_OFFSET);
	}

	public String setCH1Max(Number newValue) {
		return setFloat(1, MAX_OFFSET, newValue);
	}
}
