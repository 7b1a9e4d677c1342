/*
 * Reads and edits a module configuration record held as a hex string, with two hex characters per
 * byte, in a fixed layout. Offsets count characters, so each _END is its _START plus twice the
 * byte count, and each field starts where the previous one ends. Getters parse their slice.
 * Setters overwrite the slice in the buffer and return the whole updated string, so later calls
 * see earlier edits. One-byte fields are read as plain hex, multi-byte fields go through CodecC,
 * and the vendor name goes through a length byte and CodecString.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecString;
import com.prividex.mbusutils.ByteUtils;

public class Supercal5ModuleBacNet {

	public static final int ERR_MASK = 0x0F06;

    public static final String CONFIGURATION_REC_NAME 	= "DeviceSpecificValue19";
	public static final String MODULE_ERROR_REC_NAME 	= "DeviceSpecificValue17";
	public static final String MODULE_TYPE_REC_NAME 	= "InterfaceType";
	public static final String MODULE_FW_REC_NAME 	= "OtherSoftwareVersion";
	
	// Configuration
	private static final int TYPE_START 			= 0;
	/**
	 * Two characters hold the single type byte. The layout runs to MAX_MASTER_END at character 94,
	 * so on a shorter configuration the getters of the last fields throw
	 * StringIndexOutOfBoundsException.
	 */
	private static final int TYPE_END 				= TYPE_START + 2;
	private static final int TYPE_BYTES 			= 1;

	private static final int MAC_START 				= TYPE_END;
	private static final int MAC_BYTES 				= 1;

	private static final int MAC_END 				= MAC_START + MAC_BYTES*2;
	
	private static final int BAUD_START 			= MAC_END;
	private static final int BAUD_LEN 				= 2;
	private static final int BAUD_BYTES 			= 1;
	
	private static final int BAUD_END 				= BAUD_START + BAUD_BYTES*2;
	
	private static final int PARITY_START 			= BAUD_END;
	private static final int PARITY_BYTES 			= 1;

	private static final int PARITY_END 			= PARITY_START + PARITY_BYTES*2;
	
	private static final int STOPBITS_START 		= PARITY_END;
	private static final int STOPBITS_BYTES 		= 1;

	private static final int STOPBITS_END 			= STOPBITS_START + STOPBITS_BYTES*2;

	private static final int PROTO_VER_START 		= STOPBITS_END;
	private static final int PROTO_VER_BYTES 		= 1;

	private static final int PROTO_VER_END 			= PROTO_VER_START + PROTO_VER_BYTES*2;

	private static final int RESET_CNT_START 		= PROTO_VER_END;
	private static final int RESET_CNT_BYTES 		= 2;

	private static final int RESET_CNT_END 			= RESET_CNT_START + RESET_CNT_BYTES*2;

	private static final int VENDOR_ID_START 		= RESET_CNT_END;
	private static final int VENDOR_ID_BYTES 		= 2;

	private static final int VENDOR_ID_END 			= VENDOR_ID_START + VENDOR_ID_BYTES*2;
	
	
	/**
	 * The vendor name is length-prefixed: one byte at characters 20..22 gives the used length, and
	 * the 15-byte name field follows at characters 22..52.
	 */
	private static final int VENDOR_NAME_LEN_START 	= VENDOR_ID_END;
	private static final int VENDOR_NAME_LEN_BYTES 	= 1;

	private static final int VENDOR_NAME_LEN_END 	= VENDOR_NAME_LEN_START + VENDOR_NAME_LEN_BYTES*2;

	private static final int VENDOR_NAME_START 		= VENDOR_NAME_LEN_END;
	private static final int VENDOR_NAME_BYTES 		= 15;
	
	private static final int VENDOR_NAME_END 		= VENDOR_NAME_START + VENDOR_NAME_BYTES*2;
	
	private static final int DEVICE_ID_START 		= VENDOR_NAME_END;
	private static final int DEVICE_ID_BYTES 		= 4;

	private static final int DEVICE_ID_END 			= DEVICE_ID_START + DEVICE_ID_BYTES*2;
	
	private static final int COVU_LIST_START 		= DEVICE_ID_END;
	private static final int COVU_LIST_BYTES 		= 8;

	private static final int COVU_LIST_END 			= COVU_LIST_START + COVU_LIST_BYTES*2;
	
	private static final int COVU_HB_START 			= COVU_LIST_END;
	private static final int COVU_HB_BYTES 			= 4;

	private static final int COVU_HB_END 			= COVU_HB_START + COVU_HB_BYTES*2;
	
	private static final int MSTP_ACTIONS_START 	= COVU_HB_END;
	private static final int MSTP_ACTIONS_BYTES 	= 4;

	private static final int MSTP_ACTIONS_END 		= MSTP_ACTIONS_START + MSTP_ACTIONS_BYTES*2;

	private static final int MAX_MASTER_START 		= MSTP_ACTIONS_END;
	private static final int MAX_MASTER_BYTES 		= 1;

	private static final int MAX_MASTER_END 		= MAX_MASTER_START + MAX_MASTER_BYTES*2;
	
	/**
	 * Each instance holds its own buffer, which only that instance
	 * reads and writes.
	 */
	private StringBuffer sb;
	private CodecString codecStr;
	/**
	 * Static, so each constructor call replaces the one CodecC shared by all instances, while
	 * codecStr belongs to each instance.
	 */
	private static CodecC codecC;
	
	public Supercal5ModuleBacNet(String buff) {
		sb = new StringBuffer();
		sb.setLength(0);
		sb.append(buff);
		codecC = new CodecC();
		codecStr = new CodecString();
	}
	
	public String getConfiguration() {
		// Returns the current buffer, including every edit made by the setters so far.
		return sb.toString();
	}
	
	public Integer getType() {
		// Example: a configuration that starts with "1A" gives 26.
		return Integer.parseInt(sb.substring(TYPE_START, TYPE_END), 16);
	}

	public String setType(Number newValue) {
		// %02X needs newValue in 0..255. A larger or negative value, such as -1, which formats as
		// FFFFFFFF, yields more than two digits, lengthens the buffer and shifts every later
		// field.
		return sb.replace(TYPE_START, TYPE_END, String.format("%02X", newValue.intValue())).toString();
	}

	public Integer getMacAddress() {
		return Integer.parseInt(sb.substring(MAC_START, MAC_END), 16);
	}

	public String setMacAddress(Number newValue) {
		return sb.replace(MAC_START, MAC_END, String.format("%02X", newValue.intValue())).toString();
	}

	public Integer getBaudRate() {
		return Integer.parseInt(sb.substring(BAUD_START, BAUD_END), 16);
	}

	public String setBaudRate(Number newValue) {
		// The same 0..255 rule as setType applies: the raw code is written, so 3 becomes "03" at
		// characters 4..6.
		return sb.replace(BAUD_START, BAUD_END, String.format("%02X", newValue.intValue())).toString();
	}

	public Integer getParity() {
		return Integer.parseInt(sb.substring(PARITY_START, PARITY_END), 16);
	}

	public String setParity(Number newValue) {
		return sb.replace(PARITY_START, PARITY_END, String.format("%02X", newValue.intValue())).toString();
	}

	public Integer getStopBits() {
		return Integer.parseInt(sb.substring(STOPBITS_START, STOPBITS_END), 16);
	}

	public String setStopBits(Number newValue) {
		return sb.replace(STOPBITS_START, STOPBITS_END, String.format("%02X", newValue.intValue())).toString();
	}

	public Integer getProtocolVersion() {
		return Integer.parseInt(sb.substring(PROTO_VER_START, PROTO_VER_END), 16);
	}

	public String setProtocolVersion(Number newValue) {
		return sb.replace(PROTO_VER_START, PROTO_VER_END, String.format("%02X", newValue.intValue())).toString();
	}

	public Integer getResetCounter() {
		// The four characters become two bytes, which are decoded with the same shared CodecC that
		// setResetCounter encodes with.
		return codecC.decode(ByteUtils.fromHexString(sb.substring(RESET_CNT_START, RESET_CNT_END))).intValue();
	}

	public String setResetCounter(Number newValue) {
		// Asks CodecC for RESET_CNT_BYTES bytes, so the hex text matches the four-character slice
		// it replaces.
		return sb.replace(RESET_CNT_START, RESET_CNT_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), RESET_CNT_BYTES))).toString();
	}

	public Integer getVendorId() {
		return codecC.decode(ByteUtils.fromHexString(sb.substring(VENDOR_ID_START, VENDOR_ID_END))).intValue();
	}

	public String setVendorId(Number newValue) {
		return sb.replace(VENDOR_ID_START, VENDOR_ID_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), VENDOR_ID_BYTES))).toString();
	}

	public String getVendorName() {
		// The length byte gives n, and n*2 characters from offset 22 are decoded. For example,
		// "05" reads characters 22..32. A length above 15 would read into the device id.
		return codecStr.decode(ByteUtils.fromHexString(
				sb.substring(VENDOR_NAME_START, VENDOR_NAME_START+Integer.parseInt(sb.substring(VENDOR_NAME_LEN_START, VENDOR_NAME_LEN_END), 16)*2)));
	}

	public String setVendorName(String newValue) {
		// A longer name is cut to the 15-byte field, so it does not run into the device id.
		newValue = newValue.substring(0, Math.min(newValue.length(), VENDOR_NAME_BYTES));
		// Writes the length byte first, from the truncated character count, so getVendorName reads
		// back only the new name. For example, "abcd" stores "04".
		sb.replace(VENDOR_NAME_LEN_START, VENDOR_NAME_LEN_END, ByteUtils.toHexString(codecC.code(Long.valueOf(newValue.length()), VENDOR_NAME_LEN_BYTES)));
		String val = ByteUtils.toHexString(codecStr.code(newValue, VENDOR_NAME_BYTES));
		// Replaces exactly the encoded width, at most the 15 bytes of the field; bytes after a
		// shorter name stay as they were, past the length byte.
		return sb.replace(VENDOR_NAME_START, VENDOR_NAME_START+val.length(), val).toString();
	}

	public Integer getDeviceId() {
		return codecC.decode(ByteUtils.fromHexString(sb.substring(DEVICE_ID_START, DEVICE_ID_END))).intValue();
	}

	public String setDeviceId(Number newValue) {
		return sb.replace(DEVICE_ID_START, DEVICE_ID_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), DEVICE_ID_BYTES))).toString();
	}
	
	public Long getCovuObjList() {
		// The field is 8 bytes; longValue keeps all of its bits.
		return codecC.decode(ByteUtils.fromHexString(sb.substring(COVU_LIST_START, COVU_LIST_END))).longValue();
	}

	public String setCovuObjList(Number newValue) {
		return sb.replace(COVU_LIST_START, COVU_LIST_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), COVU_LIST_BYTES))).toString();
	}

	public Integer getCovuHeartBeat() {
		return codecC.decode(ByteUtils.fromHexString(sb.substring(COVU_HB_START, COVU_HB_END))).intValue();
	}

	public String setCovuHeartBeat(Number newValue) {
		return sb.replace(COVU_HB_START, COVU_HB_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), COVU_HB_BYTES))).toString();
	}

	public Integer getMstpActions() {
		return codecC.decode(ByteUtils.fromHexString(sb.substring(MSTP_ACTIONS_START, MSTP_ACTIONS_END))).intValue();
	}

	public String setMstpActions(Number newValue) {
		return sb.replace(MSTP_ACTIONS_START, MSTP_ACTIONS_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), MSTP_ACTIONS_BYTES))).toString();
	}

	public Integer getMaxMaster() {
		// A single byte has no byte order, so plain hex parsing reads back what setMaxMaster
		// writes through CodecC.
		return Integer.parseInt(sb.substring(MAX_MASTER_START, MAX_MASTER_END), 16);
	}

	public String setMaxMaster(Number newValue) {
		return sb.replace(MAX_MASTER_START, MAX_MASTER_END, ByteUtils.toHexString(codecC.code(newValue.longValue(), MAX_MASTER_BYTES))).toString();
	}
	
}
