/*
 * Turns a keyed set of records into a list of raw byte records, one for each supported key that is
 * present. yieldRaws checks each key in a fixed sequence and takes the first record stored under
 * it. It reads that record's value in the type the key needs and encodes it through one of six
 * codec instances with a fixed width argument. It then prefixes the encoded value with a constant
 * header array for that key. The codec fields are created once per encoder and shared by every
 * call, while each call builds its own result list.
 */
package com.prividex.mbuscodec.encoding.encoder;

import static com.prividex.mbuscodec.encoding.metadata.MetadataRecord.*;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHardwareA;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

final class EncoderK2Manufacturer implements Encodable {

	/**
	 * Created with the encoder and reused for every key and call. codecA encodes the three string
	 * values and codecHardwareA only the hardware version. codecB encodes only battery use
	 * duration, codecC every other long, codecH every float coefficient and codecG both dates.
	 */
	private final CodecA codecA = new CodecA();
	private final CodecB codecB = new CodecB();
	private final CodecC codecC = new CodecC();
	private final CodecG codecG = new CodecG();
	private final CodecH codecH = new CodecH();
	private final CodecHardwareA codecHardwareA = new CodecHardwareA();

	public EncoderK2Manufacturer() {
	}

	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		final List<byte[]> result = new ArrayList<>();
		IMbusRecord tmp;
		// The current and new manufacturer passwords share the string codec, width argument 4 and
		// the last two header bytes. Only the first header byte, 0x0C here and 0x4C below, tells
		// the two records apart.
		if (records.containsKey(MANUFACTURER_PASSWORD_K2.getKey())) {
			tmp = records.getFirst(MANUFACTURER_PASSWORD_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x0C, (byte) 0xFD, (byte) 0x15 },
					codecA.code(tmp.getValueAsString(), 4)));
		}
		if (records.containsKey(NEW_MANUFACTURER_PASSWORD_K2.getKey())) {
			tmp = records.getFirst(NEW_MANUFACTURER_PASSWORD_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x4C, (byte) 0xFD, (byte) 0x15 },
					codecA.code(tmp.getValueAsString(), 4)));
		}
		// The fabrication value is read as a string and encoded like the passwords, but with a
		// two-byte header.
		if (records.containsKey(FABRICATION_K2.getKey())) {
			tmp = records.getFirst(FABRICATION_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x0C, (byte) 0x78 }, codecA.code(tmp.getValueAsString(), 4)));
		}
		if (records.containsKey(HARDWARE_VERSION_K2.getKey())) {
			tmp = records.getFirst(HARDWARE_VERSION_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x0A, (byte) 0xFD, (byte) 0x0D },
					codecHardwareA.code(tmp.getValueAsString(), 2)));
		}
		// The reset counter is read as a long and passed to codecC with width argument 2. The
		// communication module and optical period below pass 1.
		if (records.containsKey(RESET_COUNTER_K2.getKey())) {
			tmp = records.getFirst(RESET_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x02, (byte) 0xFD, (byte) 0x75 },
					codecC.code(tmp.getValueAsLong(), 2)));
		}
		// These two entries share the header bytes 0x01 0xFF 0xFF and differ only in the last
		// byte, 0x0F versus 0x1C.
		if (records.containsKey(COMMUNICATION_MODULE_K2.getKey())) {
			tmp = records.getFirst(COMMUNICATION_MODULE_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0x0F },
					codecC.code(tmp.getValueAsLong(), 1)));
		}
		if (records.containsKey(OPTICAL_PERIOD_K2.getKey())) {
			tmp = records.getFirst(OPTICAL_PERIOD_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0x1C },
					codecC.code(tmp.getValueAsLong(), 1)));
		}
		// The double is narrowed to float before codecH, so digits beyond float precision are
		// lost; 0.1, for example, becomes about 0.100000001. The seven entries from here through
		// the distance constant all end their headers with 0xFF 0x2D. Their first byte alternates
		// between 0x85 and 0xC5, and their second byte runs from 0x01 to 0x04.
		if (records.containsKey(RADIATOR_COEFFICIENT_K2.getKey())) {
			tmp = records.getFirst(RADIATOR_COEFFICIENT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x85, (byte) 0x01, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		if (records.containsKey(AMBIENT_COEFFICIENT_K2.getKey())) {
			tmp = records.getFirst(AMBIENT_COEFFICIENT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC5, (byte) 0x01, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		if (records.containsKey(REMOTE_RADIATOR_COEFFICIENT_K2.getKey())) {
			tmp = records.getFirst(REMOTE_RADIATOR_COEFFICIENT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x85, (byte) 0x02, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		if (records.containsKey(HOT_SIDE_COEFFICIENT_K2.getKey())) {
			tmp = records.getFirst(HOT_SIDE_COEFFICIENT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC5, (byte) 0x02, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		if (records.containsKey(AIR_COEFFICIENT_K2.getKey())) {
			tmp = records.getFirst(AIR_COEFFICIENT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x85, (byte) 0x03, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		if (records.containsKey(EQUIVALENT_CONSTANT_K2.getKey())) {
			tmp = records.getFirst(EQUIVALENT_CONSTANT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC5, (byte) 0x03, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		if (records.containsKey(DISTANCE_CONSTANT_K2.getKey())) {
			tmp = records.getFirst(DISTANCE_CONSTANT_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x85, (byte) 0x04, (byte) 0xFF, (byte) 0x2D },
					codecH.code((float) tmp.getValueAsDouble(), 4)));
		}
		// Battery use duration is the only key sent to codecB, with width argument 3 and a
		// two-byte header.
		if (records.containsKey(BATTERY_USE_DURATION_K2.getKey())) {
			tmp = records.getFirst(BATTERY_USE_DURATION_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x03, (byte) 0x22 }, codecB.code(tmp.getValueAsLong(), 3)));
		}
		// The radio, optical, button, measure and installer-change counters all go through codecC
		// with width argument 4. Each header starts with 0x84 and ends with 0xFD 0x61, so only the
		// middle bytes keep the counters distinct. For example, radio scan uses 0xA0 0x20 and
		// radio sent frames uses 0xA0 0x30.
		if (records.containsKey(RADIO_SCAN_COUNTER_K2.getKey())) {
			tmp = records.getFirst(RADIO_SCAN_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, (byte) 0xA0, (byte) 0x20, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(RADIO_CARRIER_COUNTER_K2.getKey())) {
			tmp = records.getFirst(RADIO_CARRIER_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, (byte) 0xB0, (byte) 0x20, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(RADIO_WAKEUP_COUNTER_K2.getKey())) {
			tmp = records.getFirst(RADIO_WAKEUP_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, (byte) 0x80, (byte) 0x30, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(RADIO_RECEIVED_FRAMES_COUNTER_K2.getKey())) {
			tmp = records.getFirst(RADIO_RECEIVED_FRAMES_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, (byte) 0x90, (byte) 0x30, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(RADIO_SENT_FRAMES_COUNTER_K2.getKey())) {
			tmp = records.getFirst(RADIO_SENT_FRAMES_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, (byte) 0xA0, (byte) 0x30, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(OPTICAL_WAKEUP_COUNTER_K2.getKey())) {
			tmp = records.getFirst(OPTICAL_WAKEUP_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, (byte) 0xB0, (byte) 0x30, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		// From here the counter headers grow to six bytes, with three middle bytes instead of two.
		if (records.containsKey(OPTICAL_RECEIVED_FRAMES_COUNTER_K2.getKey())) {
			tmp = records.getFirst(OPTICAL_RECEIVED_FRAMES_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x84, (byte) 0x80, (byte) 0x80, (byte) 0x10, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(OPTICAL_SENT_FRAMES_COUNTER_K2.getKey())) {
			tmp = records.getFirst(OPTICAL_SENT_FRAMES_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x84, (byte) 0x90, (byte) 0x80, (byte) 0x10, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(BUTTON_PRESSION_COUNTER_K2.getKey())) {
			tmp = records.getFirst(BUTTON_PRESSION_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x84, (byte) 0xA0, (byte) 0x80, (byte) 0x10, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(MEASURE_COUNTER_K2.getKey())) {
			tmp = records.getFirst(MEASURE_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x84, (byte) 0xB0, (byte) 0x80, (byte) 0x10, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(CHANGE_IN_INSTALLER_COUNTER_K2.getKey())) {
			tmp = records.getFirst(CHANGE_IN_INSTALLER_COUNTER_K2.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x84, (byte) 0x80, (byte) 0x90, (byte) 0x10, (byte) 0xFD, (byte) 0x61 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		// Both date keys are read with getValueAsDate and encoded by codecG with width argument 2.
		// Their four-byte headers differ only in the second byte, 0x90 versus 0xA0.
		if (records.containsKey(LAST_DATE_IN_INSTALLER_K2.getKey())) {
			tmp = records.getFirst(LAST_DATE_IN_INSTALLER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x82, (byte) 0x90, (byte) 0x10, (byte) 0x6C },
					codecG.code(tmp.getValueAsDate(), 2)));
		}
		if (records.containsKey(LAST_DATE_WRITING_PARAMS_K2.getKey())) {
			tmp = records.getFirst(LAST_DATE_WRITING_PARAMS_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x82, (byte) 0xA0, (byte) 0x10, (byte) 0x6C },
					codecG.code(tmp.getValueAsDate(), 2)));
		}
		// This entry has the same six-byte header shape as the counters above, but its last byte
		// is 0x31 instead of 0x61.
		if (records.containsKey(LCD_ENABLED_DURATION_K2.getKey())) {
			tmp = records.getFirst(LCD_ENABLED_DURATION_K2.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x84, (byte) 0x90, (byte) 0x90, (byte) 0x10, (byte) 0xFD, (byte) 0x31 },
					codecC.code(tmp.getValueAsLong(), 4)));
		}
		// Battery type, winter counting suppression and send process each encode a long with width
		// argument 1. Battery type and send process differ only in their last header byte, 0x42
		// versus 0x24.
		if (records.containsKey(BATTERY_TYPE_K2.getKey())) {
			tmp = records.getFirst(BATTERY_TYPE_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x01, (byte) 0xFF, (byte) 0x42 },
					codecC.code(tmp.getValueAsLong(), 1)));
		}
		if (records.containsKey(SUPPRESS_COUNTING_WINTER_K2.getKey())) {
			tmp = records.getFirst(SUPPRESS_COUNTING_WINTER_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, (byte) 0x30, (byte) 0xFF, (byte) 0xFF, (byte) 0x1E },
					codecC.code(tmp.getValueAsLong(), 1)));
		}
		if (records.containsKey(SEND_PROCESS_K2.getKey())) {
			tmp = records.getFirst(SEND_PROCESS_K2.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x01, (byte) 0xFF, (byte) 0x24 },
					codecC.code(tmp.getValueAsLong(), 1)));
		}
		// Entries appear in the order of the checks above, whatever order the records were added
		// in.
		return result;
	}

}
