/*
 * Turns a set of M-Bus records into a list of raw byte blocks, one block for each record that has
 * an encoder. The constructor fills a shared map from key strings, or bare record names, to
 * RecordEncoder instances. Two ProfileEncoder groups register into that same map, and their key
 * patterns are exposed through getProfileKeys. yieldRaws first rewrites date/time requests inside
 * the passed set itself. It then sorts the records and encodes the access codes ahead of
 * everything else, finding each encoder by full key string and then by bare name.
 */
package com.prividex.tasks.hca;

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
import com.prividex.mbuscodec.encoding.CodecBBigEndianEncoder;
import com.prividex.mbuscodec.encoding.CodecBEncoder;
import com.prividex.mbuscodec.encoding.CodecCEncoder;
import com.prividex.mbuscodec.encoding.CodecDEncoder;
import com.prividex.mbuscodec.encoding.CodecFEncoder;
import com.prividex.mbuscodec.encoding.CodecGEncoder;
import com.prividex.mbuscodec.encoding.CodecLvarHexStrEncoder;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.ProfileKeyProvider;
import com.prividex.mbuscodec.encoding.RecordEncoder;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.util.encoding.ProfileEncoder;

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

public final class HCAEncoder implements Encodable , HCAEncoderConstants,ProfileKeyProvider {
	
	protected static final Logger LOG = LoggerFactory.getLogger(HCAEncoder.class);
	
	private final CodecA codecA;
	private final CodecB codecB;
	private final CodecC codecC;
	private final CodecD codecD;
	private final CodecF codecF;
	private final CodecG codecG;
	private final CodecH codecH;
	private final CodecHexString codecHex;
	
	private boolean configCopy = false;
	
	/**
	 * Looks up a record by key string; it comes from the first constructor argument and is null
	 * when the no-argument constructor is used.
	 */
	private ParametrizedSupplier<IMbusRecord,String> recordSupplier;
	
	
	public HCAEncoder() {
		// The cast selects the supplier overload, because a bare null would be ambiguous with the
		// single-Collection constructor.
		this((ParametrizedSupplier<IMbusRecord,String>)null);
	}
	public HCAEncoder(ParametrizedSupplier<IMbusRecord,String> conn) {
		// The same supplier is used for both roles.
		this(conn,conn);
	}
	/**
	 * Builds the whole encoder table before any yieldRaws call. The encoders and multiKeys field
	 * initializers have already run at this point, so the puts go into empty collections, and a
	 * later put under the same key would replace the earlier encoder.
	 */
	public HCAEncoder(ParametrizedSupplier<IMbusRecord,String> conn,ParametrizedSupplier<IMbusRecord,String> target) {
		// Keys use the name-subunit-tariff-storage-function layout that keyStr builds, here Date
		// with storage 1. yieldRaws first looks up the record key's toString(), so an entry like
		// this is found only when that string is exactly equal.
		encoders.put("Date-0-0-1-0",new CodecGEncoder(new byte[] {6*0x10+12}));
		encoders.put("DeviceSpecificValue8-0-0-0-0",new CodecDEncoder(new byte[] {(byte)0xff,4*0x10+8},(byte)2));
		encoders.put("LoraJoinEUI-0-0-0-0",new CodecBBigEndianEncoder(new byte[] {0x0d,(byte)0xff,(byte)0xff,0x25,(byte)0xe8},(byte)8,false,true));
		encoders.put("SecurityKey-1-0-0-0",new CodecLvarHexStrEncoder(new byte[] {(byte)0xfd,0x19},(byte)16));
		encoders.put("PeriodOfNominalDataTransmissions-0-7-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3f},(byte)1));
		encoders.put("TimeZone-0-0-0-0", new CodecBEncoder(new byte[]{(byte)0xff,(byte)0x1f},(byte)1));
		
		// Subunits 1 to 6 get identical encoders, but each needs its own entry because this lookup
		// is by exact string.
		encoders.put("PeriodOfNominalDataTransmissions-0-1-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3d},(byte)2));
		encoders.put("PeriodOfNominalDataTransmissions-0-2-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3d},(byte)2));
		encoders.put("PeriodOfNominalDataTransmissions-0-3-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3d},(byte)2));
		encoders.put("PeriodOfNominalDataTransmissions-0-4-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3d},(byte)2));
		encoders.put("PeriodOfNominalDataTransmissions-0-5-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3d},(byte)2));
		encoders.put("PeriodOfNominalDataTransmissions-0-6-0-0", new CodecCEncoder(new byte[] {(byte)0xfd,(byte)0x3d},(byte)2));
		
	    encoders.put("StartProcess-0-0-0-0", new CodecCEncoder(new byte[] {(byte)0xff,(byte)0x24},(byte)1));
		
		encoders.put("DateAndTime-0-0-0-0", new CodecFEncoder(new byte[] {6*0x10+13}));
		
		// SecurityKey is registered for subunit 0 here and for subunit 1 above, with the same
		// arguments.
		encoders.put("SecurityKey-0-0-0-0",new CodecLvarHexStrEncoder(new byte[] {(byte)0xfd,0x19},(byte)16));
		
		// The three access-code entries are keyed by bare name, so yieldRaws reaches them through
		// its name fallback whatever the subunit, tariff, storage or function.
		encoders.put("AccessCodeOperator", new CodecAEncoder(new byte[] {(byte)0xfd,0x13},(byte)4));
		encoders.put("AccessCodeSystemOperator", new CodecAEncoder(new byte[] {(byte)0xfd,0x14},(byte)4));
		encoders.put("AccessCodeDeveloper", new CodecAEncoder(new byte[] {(byte)0xfd,0x15},(byte)4));

		// Holds the 16 storage entries, 0 to 15, of subunit 1. Only the entry for storage 0 gets a
		// non-empty byte array; the others pass an empty one.
		ProfileEncoder shortFrameEncoder = new ProfileEncoder();
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-0-0",new CodecCEncoder(new byte[] {(byte)0xff,(byte)0xc4,0x1e,0x22,0x02,0x00},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-1-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-2-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-3-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-4-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-5-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-6-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-7-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-8-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-9-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-10-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-11-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-12-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-13-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-14-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-15-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		// The puts above go into the ProfileEncoder, not directly into encoders; this call hands
		// the shared map to the group.
		shortFrameEncoder.registerToEncoderMap(encoders);
		// The [0-9]* part of the pattern covers every storage number registered above;
		// getProfileKeys returns these patterns.
		multiKeys.add("DeviceSpecificValue4-0-1-[0-9]*-0");

		// Same layout for subunit 2, with 32 storage entries from 0 to 31.
		ProfileEncoder longFrameEncoder = new ProfileEncoder();
		longFrameEncoder.put("DeviceSpecificValue4-0-2-0-0",new CodecCEncoder(new byte[] {(byte)0xff,(byte)0xc4,0x1e,0x42,0x02,0x00},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-1-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-2-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-3-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-4-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-5-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-6-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-7-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-8-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-9-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-10-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-11-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-12-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-13-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-14-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-15-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-16-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-17-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-18-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-19-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-20-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-21-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-22-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-23-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-24-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-25-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-26-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-27-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-28-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-29-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-30-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-31-0",new CodecCEncoder(new byte[] {},(byte)2,true));
		longFrameEncoder.registerToEncoderMap(encoders);
		multiKeys.add("DeviceSpecificValue4-0-2-[0-9]*-0");

		this.codecA = new CodecA();
		this.codecB = new CodecB();
		this.codecC = new CodecC();
		this.codecD = new CodecD();
		this.codecF = new CodecF();
		this.codecG = new CodecG();
		this.codecH = new CodecH();

		this.codecHex = new CodecHexString();
		
		this.recordSupplier = conn;
	}

	/**
	 * Map-backed supplier keyed by each record key's toString(). A later record with the same key
	 * string replaces an earlier one, and get returns null for an unknown key.
	 */
	private static class ParamSupplier implements ParametrizedSupplier<IMbusRecord,String> {
		private HashMap<String,IMbusRecord> myMap = new HashMap<String,IMbusRecord>();
		
		@Override
		public IMbusRecord get(String param) {
			return myMap.get(param);
		}
		
		public ParamSupplier(Collection<IMbusRecord> r) {
			for (IMbusRecord rec:r) myMap.put(rec.getKey().toString(), rec);
		}
	}
	
	/**
	 * Both collections are read once into their own maps, so later changes to the collections are
	 * not seen.
	 */
	public HCAEncoder(Collection<IMbusRecord> records,Collection<IMbusRecord> target) {
		this(new ParamSupplier(records),new ParamSupplier(target));
	}

	/**
	 * The same collection serves both roles.
	 */
	public HCAEncoder(Collection<IMbusRecord> records) {
		this(records,records);
	}
	
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		List<byte[]> result = new ArrayList<>();
		
		Set<IMbusRecord> recordsToRemove = new HashSet<>();
		Set<IMbusRecord> recordsToAdd = new HashSet<>();
		
		MbusKey currentDateTimeKey = new MbusKey("DateAndTime-0-0-0-0");
		MbusKey writeDateTimeKey =  new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");
		
		// replace date/time write requests by a record holding the current time
		if (records.containsKey(writeDateTimeKey)) {
			// Only the first record under the write key is handled. A blank value becomes the
			// current time. A whole number, optionally negative such as -3600000, is added to
			// now's getTime(). Any other value leaves the request record in the set unchanged.
			IMbusRecord rec = records.getFirst(writeDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			} else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
				// The regex checks only the form, so a digit string beyond the long range, such as
				// 20 digits, still makes parseLong throw NumberFormatException.
				long offset = Long.parseLong(rec.getValueAsString().trim());
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,new MbusDateTime(MbusDateTime.now().getTime()+offset));
				recordsToAdd.add(dateTimeRecord);
			}
		} else if (records.containsKey(currentDateTimeKey)) {
			// Without a write request, an existing DateAndTime record is also refreshed. A blank
			// value becomes now; any other value becomes the current time with its hour set from
			// the parsed value's getHours().
			IMbusRecord rec = records.getFirst(currentDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			} else {
				MbusDateTime oldTs = new MbusDateTime(rec.getValueAsString().trim());
				MbusDateTime currentTs = MbusDateTime.now();
				currentTs.setHours(oldTs.getHours());
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,currentTs);
				recordsToAdd.add(dateTimeRecord);
			}
		}
		
		// Removing before adding stops the new record from being taken out again if the set treats
		// it as equal to the old one.
		records.removeAll(recordsToRemove);
		records.addAll(recordsToAdd);
		
		// sort records by name, subunit, tariff, storage and function
		
		Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
			@Override
			public int compare(IMbusRecord left, IMbusRecord right) {
				IMbusKey leftKey = left.getKey();
				IMbusKey rightKey = right.getKey();

				int rv = leftKey.getName().compareTo(rightKey.getName());
				if (rv == 0) rv = Integer.valueOf(leftKey.getSubunit()).compareTo(Integer.valueOf(rightKey.getSubunit()));
				if (rv == 0) rv = Integer.valueOf(leftKey.getTariff()).compareTo(Integer.valueOf(rightKey.getTariff()));
				if (rv == 0) rv = Long.valueOf(leftKey.getStorage()).compareTo(Long.valueOf(rightKey.getStorage()));
				if (rv == 0) rv = Integer.valueOf(leftKey.getFunction()).compareTo(Integer.valueOf(rightKey.getFunction()));
				
				return rv;
			}
		};
		
		Map<String,String> rewrite = new HashMap<>();
		
		List<String> preKeys = new ArrayList<String>();
		preKeys.add("AccessCodeOperator");
		preKeys.add("AccessCodeSystemOperator");
		preKeys.add("AccessCodeDeveloper");

		List<String> postKeys = new ArrayList<String>();

		// Sorting a copy leaves the set untouched, and all three passes walk this same sorted
		// list.
		List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
		Collections.sort(recList, comparator);

		// access codes are encoded first, then all other records, then the post keys
		for (String key:preKeys) {
			// The key list is the outer loop, so output follows its order: operator, system
			// operator, developer. Records under the same key stay in sorted order. A record
			// matches by its full key string or by its bare name.
			for (IMbusRecord rec:recList) {
				if (key.equals(keyStr(rec.getKey()))||key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					// The exact key string is tried before the bare name. A record that matches
					// neither is skipped with no output and no log line.
					if (rewrite.containsKey(rec.getKey().toString())) {
						enc = encoders.get(rewrite.get(rec.getKey().toString()));
					} else enc = encoders.get(rec.getKey().toString());
					if (enc==null) enc=encoders.get(rec.getKey().getName());
					if (enc!=null) {
						LOG.debug("Encode : "+rec);
						byte[] buf = enc.encode(rec);
						LOG.debug(" to : "+ByteUtils.toHexString(buf));
						result.add(buf);
					}
				}
			}
		}				
		for (IMbusRecord rec:recList) {
			// Leaves out records claimed by a pre key, through key string or name, and records
			// whose key string is a post key, so those appear only in their own pass.
			if (!preKeys.contains(keyStr(rec.getKey())) && !preKeys.contains(rec.getKey().getName()) && !postKeys.contains(keyStr(rec.getKey()))) {
				RecordEncoder enc = null;
				if (rewrite.containsKey(rec.getKey().toString())) {
					enc = encoders.get(rewrite.get(rec.getKey().toString()));
				} else enc = encoders.get(rec.getKey().toString());
				if (enc==null) enc=encoders.get(rec.getKey().getName());
				if (enc!=null) {
					LOG.debug("Encode : "+rec);
					byte[] buf = enc.encode(rec);
					LOG.debug(" to : "+ByteUtils.toHexString(buf));
					result.add(buf);
				}
			}
		}
		// Records matched here are emitted after all others, in the list's order, and their
		// subunit, tariff, storage and function are also logged.
		for (String key:postKeys) {
			for (IMbusRecord rec:recList) {
				if (key.equals(keyStr(rec.getKey()))||key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					if (rewrite.containsKey(rec.getKey().toString())) {
						enc = encoders.get(rewrite.get(rec.getKey().toString()));
					} else enc = encoders.get(rec.getKey().toString());
					if (enc==null) enc=encoders.get(rec.getKey().getName());
					if (enc!=null) {
						byte[] buf = enc.encode(rec);
						LOG.debug("Encode : "+rec+" to : "+ByteUtils.toHexString(buf));
						LOG.debug("Storage : "+rec.getKey().getSubunit()+"-"+rec.getKey().getTariff()+"-"+rec.getKey().getStorage()+"-"+rec.getKey().getFunction());
						result.add(buf);
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * For example, AccessCodeOperator with all parts 0 gives AccessCodeOperator-0-0-0-0; the key
	 * lists are compared against this string and also against the bare name.
	 */
	private String keyStr(IMbusKey key) {
		return key.getName()+"-"+key.getSubunit()+"-"+key.getTariff()+"-"+key.getStorage()+"-"+key.getFunction();
	}

	/**
	 * Package-private table keyed by key string or bare name. It is declared below the
	 * constructors, but Java runs field initializers before any constructor body, so it already
	 * exists there.
	 */
	Map<String,RecordEncoder> encoders = new HashMap<>();
	private ArrayList<String> multiKeys = new ArrayList<>();
	
	public void setCopyMode(boolean copy) {
		configCopy = copy;
	}

	/**
	 * Returns the internal list itself, so a caller that modifies it changes what later calls
	 * return.
	 */
	public Collection<String> getProfileKeys() {
		return multiKeys;
	}
}
