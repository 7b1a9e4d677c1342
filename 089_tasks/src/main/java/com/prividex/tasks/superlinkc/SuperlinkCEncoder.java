/*
 * Turns a set of M-Bus records into a list of encoded byte arrays, one for each record that an
 * entry of the encoders map can handle. The constructor fills that map, keyed either by a full key
 * string or by a bare record name. yieldRaws first swaps a write-date-time request for a
 * DateAndTime record, then sorts the records and encodes them in three passes: the listed pre keys
 * first, then every other record, then the post keys. Records with no matching encoder produce no
 * output.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.CodecAEncoder;
import com.prividex.mbuscodec.encoding.CodecBEncoder;
import com.prividex.mbuscodec.encoding.CodecCEncoder;
import com.prividex.mbuscodec.encoding.CodecFEncoder;
import com.prividex.mbuscodec.encoding.CodecGEncoder;
import com.prividex.mbuscodec.encoding.CodecLvarStrEncoder;
import com.prividex.mbuscodec.encoding.CodecTextLvarHexStrEncoder;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.ProfileKeyProvider;
import com.prividex.mbuscodec.encoding.RecordEncoder;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.ParametrizedSupplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SuperlinkCEncoder implements Encodable, SuperlinkCEncoderConstants, ProfileKeyProvider {

	protected static final Logger LOG = LoggerFactory.getLogger(SuperlinkCEncoder.class);

	private final CodecA codecA;
	private final CodecB codecB;
	private final CodecC codecC;
	private final CodecD codecD;
	private final CodecF codecF;
	private final CodecG codecG;
	private final CodecH codecH;
	@SuppressWarnings("unused")
	private final CodecHexString codecHex;
	/**
	 * Set from the constructor argument; it is null when the no-argument constructor is used.
	 */
	private ParametrizedSupplier<IMbusRecord, String> recordSupplier;


	/**
	 * Delegates with a null supplier, so the encoder works with no record source.
	 */
	public SuperlinkCEncoder() {
		this(null);
	}

	/**
	 * The encoders field initializer has already run by this point, so the map is non-null here.
	 * Entries keyed by a bare name such as "SecurityKey" serve every record of that name, whatever
	 * its subunit, tariff, storage or function, through the name fallback in yieldRaws.
	 * "DeviceSpecificValue4-1-0-0-0" and "StartProcess-0-0-0-0" are found only when a record key's
	 * toString gives that exact string.
	 */
	public SuperlinkCEncoder(ParametrizedSupplier<IMbusRecord, String> conn) {
		encoders.put("DateAndTime", new CodecFEncoder(new byte[] { 0x6D }));
		encoders.put("DateTimeOfBatteryChange", new CodecGEncoder(new byte[] { (byte) 0xFD, 0x70 }));
		encoders.put("Date", new CodecGEncoder(new byte[] { 0x6C }));
		encoders.put("IdentificationNumber", new CodecAEncoder(new byte[] { 0x79 }, (byte) 4));
		encoders.put("OperatingTime", new CodecCEncoder(new byte[] { 0x24 }, (byte) 4));
		encoders.put("Timeout", new CodecCEncoder(new byte[] { (byte) 0xFF, 0x12 }, (byte) 2));
		encoders.put("TimeZone", new CodecBEncoder(new byte[] { (byte) 0xFF, 0x1F }, (byte) 1));
		encoders.put("DeviceSpecificValue4-1-0-0-0", new CodecTextLvarHexStrEncoder(new byte[] {(byte) 0xFF, 0x44}, (short)168));
		encoders.put("SecurityKey", new CodecLvarStrEncoder(new byte[] { (byte) 0xFD, 0x19 }, (byte) 0x7F));
		encoders.put("FabricationNumber", new CodecAEncoder(new byte[] { 0x78 }, (byte) 4));
		encoders.put("OperatingTimeBattery", new CodecBEncoder(new byte[] { (byte) 0xFD, 0x6C }, (byte) 3));
		encoders.put("HardwareVersion", new CodecAEncoder(new byte[] { (byte) 0xFD, 0x0D }, (byte) 2));
		encoders.put("OtherSoftwareVersion", new CodecAEncoder(new byte[] { (byte) 0xFD, 0x0F }, (byte) 3));
		encoders.put("AccessCodeOperator", new CodecAEncoder(new byte[] { (byte) 0xFD, 0x13 }, (byte) 4));
		encoders.put("AccessCodeDeveloper", new CodecAEncoder(new byte[] { (byte) 0xFD, 0x15 }, (byte) 4));
		encoders.put("StartProcess-0-0-0-0", new CodecCEncoder(new byte[] { (byte) 0xFF, 0x24 }, (byte) 1));

		codecA = new CodecA();
		codecB = new CodecB();
		codecC = new CodecC();
		codecD = new CodecD();
		codecF = new CodecF();
		codecG = new CodecG();
		codecH = new CodecH();
		codecHex = new CodecHexString();
		recordSupplier = conn;
	}

	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		List<byte[]> result = new ArrayList<byte[]>();
		Set<IMbusRecord> recordsToRemove = new HashSet<IMbusRecord>();
		Set<IMbusRecord> recordsToAdd = new HashSet<IMbusRecord>();
		// Built from "DateAndTime-0-0-0-0", so the replacement record is picked up by the encoder
		// registered under "DateAndTime".
		MbusKey currentDateTimeKey = new MbusKey(CURRENT_DATE_TIME_REC);
		MbusKey writeDateTimeKey = new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");
		// Only the first record with this key is looked at. A value that is neither blank nor an
		// integer leaves the request in the list unchanged.
		if (records.containsKey(writeDateTimeKey)) {
			// We have setting date and time to Device operation
			IMbusRecord rec = records.getFirst(writeDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) { // We have no time and date for setting, let's set current date and
															// time
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			} else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) { // And we have number in ms to offset
																				// date and time
				long offset = Long.parseLong(rec.getValueAsString().trim());
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,
						new MbusDateTime(MbusDateTime.now().getTime() + offset));
				recordsToAdd.add(dateTimeRecord);
			}
		}
		// Orders records by name, then subunit, tariff, storage and function
		Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
			@Override
			public int compare(IMbusRecord left, IMbusRecord right) {
				IMbusKey leftKey = left.getKey();
				IMbusKey rightKey = right.getKey();
				// Names compare as strings, so "DateAndTime" sorts before "DeviceSpecificValue0".
				// The numeric parts only break ties and are compared as numbers, so subunit 10
				// sorts after subunit 2; storage is compared as a long.
				int rv = leftKey.getName().compareTo(rightKey.getName());
				if (rv == 0) {
					rv = Integer.valueOf(leftKey.getSubunit()).compareTo(Integer.valueOf(rightKey.getSubunit()));
				}
				if (rv == 0) {
					rv = Integer.valueOf(leftKey.getTariff()).compareTo(Integer.valueOf(rightKey.getTariff()));
				}
				if (rv == 0) {
					rv = Long.valueOf(leftKey.getStorage()).compareTo(Long.valueOf(rightKey.getStorage()));
				}
				if (rv == 0) {
					rv = Integer.valueOf(leftKey.getFunction()).compareTo(Integer.valueOf(rightKey.getFunction()));
				}
				return rv;
			}
		};
		// Checked before the encoders map on each lookup; a hit maps a record's key string to the
		// name of another encoder entry.
		Map<String, String> rewrite = new HashMap<String, String>();
		// Keys encoded first, before all other records
		List<String> preKeys = new ArrayList<String>();
		// The order of this list sets the output order of the first pass. Entries with a numeric
		// suffix match a full key string, while bare names such as "InputType" match every record
		// of that name.
		preKeys.add("AccessCodeOperator-0-0-0-0");
		preKeys.add("AccessCodeSystemOperator-0-0-0-0");
		preKeys.add("AccessCodeDeveloper-0-0-0-0");
		preKeys.add("InputType");
		preKeys.add("DeviceSpecificValue0");
		List<String> postKeys = new ArrayList<String>();
		// recordsToRemove and recordsToAdd are applied to this copy, so the sorted list holds the
		// swapped DateAndTime record in place of the write-time request.
		List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
		recList.removeAll(recordsToRemove);
		recList.addAll(recordsToAdd);
		// Sorting before the passes means records that match the same pre key come out in
		// comparator order.
		Collections.sort(recList, comparator);
		
		for (String key : preKeys) {
			for (IMbusRecord rec : recList) {
				// A record matches if the pre key equals either its rebuilt key string or its bare
				// name.
				if (key.equals(keyStr(rec.getKey())) || key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					// Lookup order is the rewrite target first, then the key's toString, then the
					// bare name; the first non-null encoder wins.
					if (rewrite.containsKey(rec.getKey().toString())) {
						enc = encoders.get(rewrite.get(rec.getKey().toString()));
					} else {
						enc = encoders.get(rec.getKey().toString());
					}

					if (enc == null) {
						enc = encoders.get(rec.getKey().getName());
					}

					// Records with no encoder are dropped without any log line.
					if (enc != null) {
						LOG.debug("Encode : " + rec);
						byte[] buf = enc.encode(rec);
						LOG.debug(" to : " + ByteUtils.toHexString(buf));
						// Each matched record yields one byte array, appended in pass order.
						result.add(buf); 
					}
				}
			}
		}
		
		for (IMbusRecord rec : recList) {
			// Skips records the pre pass already handled, using the same two match rules, so the
			// first two passes never encode a record twice.
			if (preKeys.contains(keyStr(rec.getKey())) || preKeys.contains(rec.getKey().getName()) || postKeys.contains(keyStr(rec.getKey()))) {
				continue;
			}
			RecordEncoder enc = null;
			if (rewrite.containsKey(rec.getKey().toString())) {
				enc = encoders.get(rewrite.get(rec.getKey().toString()));
			} else {
				enc = encoders.get(rec.getKey().toString());
			}

			if (enc == null) {
				enc = encoders.get(rec.getKey().getName());
			}

			if (enc != null) {
				LOG.debug("Encode : " + rec);
				byte[] buf = enc.encode(rec);
				LOG.debug(" to : " + ByteUtils.toHexString(buf));
				result.add(buf); 
			}
		}

		// Records matched here are appended after every other record.
		for (String key : postKeys) {
			for (IMbusRecord rec : recList) {
				if (key.equals(keyStr(rec.getKey())) || key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					if (rewrite.containsKey(rec.getKey().toString())) {
						enc = encoders.get(rewrite.get(rec.getKey().toString()));
					} else {
						enc = encoders.get(rec.getKey().toString());
					}

					if (enc == null) {
						enc = encoders.get(rec.getKey().getName());
					}

					if (enc != null) {
						byte[] buf = enc.encode(rec);
						LOG.debug("Encode : " + rec + " to : " + ByteUtils.toHexString(buf));
						LOG.debug("Storage : " + rec.getKey().getSubunit() + "-" + rec.getKey().getTariff() + "-" + rec.getKey().getStorage() + "-" + rec.getKey().getFunction() );
						result.add(buf);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds the key in the same "name-subunit-tariff-storage-function" form as the constants,
	 * e.g. "AccessCodeOperator-0-0-0-0" when all four numbers are zero.
	 */
	private String keyStr (IMbusKey key) {
		return key.getName() + "-" + key.getSubunit() + "-" + key.getTariff() + "-" + key.getStorage() + "-" + key.getFunction();
	}
	
	/**
	 * Package-visible, so code in this package can add or replace encoders after construction.
	 */
	Map<String, RecordEncoder> encoders = new HashMap<String, RecordEncoder>();

	private ArrayList<String> multiKeys = new ArrayList<String>();
	
	/**
	 * Returns the list itself rather than a copy, so callers see later changes.
	 */
	public Collection<String> getProfileKeys() {
		return multiKeys;
	}

}
