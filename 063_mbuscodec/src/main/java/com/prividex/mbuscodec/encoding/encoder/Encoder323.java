/*
 * Turns the 3.23 metadata records of a RecordHashSet into a list of raw byte arrays, one per
 * recognised key, in the fixed order of the checks and not the set's iteration order. Each key is
 * tested with containsKey and then fetched with getFirst. Its value is encoded by one of the
 * shared codec fields at a fixed byte length, and absent keys add nothing. An empty array always
 * closes the list.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link Encodable} implementation for the output {@link RecordHashSet}
 * containing 3.23 specific values.
 * 
 *
 */
public final class Encoder323 implements Encodable {

	/**
	 * These codec instances are created once per encoder and reused on every call of yieldRaws.
	 */
	private final CodecA codecA = new CodecA();
	private final CodecB codecB = new CodecB();
	private final CodecC codecC = new CodecC();
	private final CodecF codecF = new CodecF();
	private final CodecG codecG = new CodecG();
	private final CodecHexString codecHex = new CodecHexString();
	
	/** Converts password (long) value to hex if password is long (more that 8 digits).
	 * @param tmp - password as {@link IMbusRecord}.
	 * 
	 * @return Hex string of {@code tmp.getValueAsLong()} if {@code tmp.getValueAsLong()} contains more than 8 digits. 
	 */
	protected String getPasswordAsString(final IMbusRecord tmp) {
		// Reads the record's long value and hands it to the Long overload.
		return getPasswordAsString(tmp.getValueAsLong());
	}

	/** Converts password (long) value to hex if password is long (more that 8 digits).
	 * @param tmp - Long password
	 * 
	 * @return Hex string of {@code tmp} if {@code tmp} contains more than 8 digits. 
	 */
	protected String getPasswordAsString(final Long tmp) {
		// Values up to 99999999, at most eight decimal digits, stay decimal text; larger ones
		// become lower-case hex after the top two bits are cleared. Example: 12345678 gives
		// "12345678", while 100000000 gives "5f5e100". A negative value is not above the bound, so
		// it is written in decimal with its minus sign.
		return tmp > 99999999 ?
				Long.toHexString(tmp & 0x3FFFFFFFFFFFFFFFL): tmp.toString();
	}
	/*
	 * (non-Javadoc)
	 * @see com.prividex.mbuscodec.encoding.Encodable#yieldRaws(com.prividex.mbuscodec.encoding.RecordHashSet)
	 */
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		// Where an entry lands in the list depends on which earlier keys were present, since a
		// missing key adds no entry.
		final List<byte[]> result = new ArrayList<>();
		// getFirst scans the set again after containsKey. When several records share this key, the
		// one returned is whichever HashSet iteration reaches first.
		if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_323.getKey())) {			
			IMbusRecord tmp = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
			// The password passes through getPasswordAsString before CodecA encodes it into 4
			// bytes.
			result.add(ByteUtils.concat(new byte[0], codecA.code(getPasswordAsString(tmp.getValueAsLong()), 4)));
		}
		if (records.containsKey(MetadataRecord.RESET_COUNTER_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.RESET_COUNTER_323.getKey());
			// Integer values use CodecC with a length fixed per key: 2 bytes here, 4 for the
			// alarm, removal, test-button and request counters, 1 for encryption and 7 for the
			// radio calendar.
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 2)));
		}
		if (records.containsKey(MetadataRecord.DATE_LAST_REMOVAL_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.DATE_LAST_REMOVAL_323.getKey());
			// Dates use CodecG in 2 bytes. The self-test value below is the only one read as a
			// date-time and encoded with CodecF in 4 bytes.
			result.add(ByteUtils.concat(new byte[0], codecG.code(tmp.getValueAsDate(), 2)));
		}
		if (records.containsKey(MetadataRecord.SD_ALARM_COUNTER_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_ALARM_COUNTER_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(MetadataRecord.SD_ALARM_DATE_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_ALARM_DATE_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecG.code(tmp.getValueAsDate(), 2)));
		}
		if (records.containsKey(MetadataRecord.SD_REMOVE_COUNTER_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REMOVE_COUNTER_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(MetadataRecord.SD_REMOVE_DATE_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REMOVE_DATE_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecG.code(tmp.getValueAsDate(), 2)));
		}
		if (records.containsKey(MetadataRecord.SD_REMOVE_DURATION_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REMOVE_DURATION_323.getKey());
			// The removal duration uses CodecB in 3 bytes, and the carrier sense threshold below
			// uses CodecB in 2.
			result.add(ByteUtils.concat(new byte[0], codecB.code(tmp.getValueAsLong(), 3)));
		}
		if (records.containsKey(MetadataRecord.SD_TEST_BUTTON_COUNTER_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_TEST_BUTTON_COUNTER_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(MetadataRecord.SD_TEST_BUTTON_DATE_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_TEST_BUTTON_DATE_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecG.code(tmp.getValueAsDate(), 2)));
		}
		if (records.containsKey(MetadataRecord.SD_REQUEST_COMMAND_COUNTER_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REQUEST_COMMAND_COUNTER_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 4)));
		}
		if (records.containsKey(MetadataRecord.SD_SELF_TEST_DATETIME_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.SD_SELF_TEST_DATETIME_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecF.code(tmp.getValueAsDateTime(), 4)));
		}
		if (records.containsKey(MetadataRecord.CARRIER_SENSE_THRESHOLD_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.CARRIER_SENSE_THRESHOLD_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecB.code(tmp.getValueAsLong(), 2)));
		}
		if (records.containsKey(MetadataRecord.AES128_KEY_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.AES128_KEY_323.getKey());
			// This value is read as a string and encoded by CodecHexString into 16 bytes.
			result.add(ByteUtils.concat(new byte[0], codecHex.code(tmp.getValueAsString(), 16)));
		}
		if (records.containsKey(MetadataRecord.ENCRYPTION_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.ENCRYPTION_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 1)));
		}
		if (records.containsKey(MetadataRecord.RADIO_CALENDAR_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.RADIO_CALENDAR_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecC.code(tmp.getValueAsLong(), 7)));
		}
		
		// This empty array is added every time, so the list is never empty: with no matching keys
		// it holds just this one element.
		result.add(new byte[0]);
		return result;
	}
}
