/*
 * Indexes a telegram's decoded records by a key made only of name, subunit, tariff, storage and
 * function, so the decryption code can look up header fields such as manufacturer, identification,
 * version, device type, access number, configuration field and message counter. Records whose key
 * carries an origin are also grouped into one table per origin. Each accessor that takes an origin
 * reads that origin's table, and the one without an origin reads the merged table. Missing fields
 * give null for strings and 0 for numbers in every accessor except accessNumber.
 */
package com.prividex.mbuscodec.decoding.body.encryption;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.decoding.MbusKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CipherRecords {

	// for crypto, all _records_, whatever they come from header or data link, become available as candidates
	// table[]
	private final Map<IMbusKey, IMbusRecord> records = new HashMap<>();

	// for crypto, some information is created by origins, from their own stream of bytes
	// table [origin[table[Key]] ]
	private final Map<KeyOrigin, Map<IMbusKey, IMbusRecord>> originRecords = new HashMap<>();

	/**
	 * Every record goes into the merged table, and origin-tagged records also go into their
	 * origin's table and are kept aside for a second pass.
	 */
	public CipherRecords(final Iterable<IMbusRecord> records) {
		List<IMbusRecord> headerRecords = new ArrayList<>(5);
		for (final IMbusRecord r : records) {
			IMbusKey k = r.getKey();
			if (k.getOrigin() != null) {
				Map<IMbusKey, IMbusRecord> map = originRecords.get(k.getOrigin());
				if (map == null) {
					map = new HashMap<>();
					originRecords.put(k.getOrigin(), map);
				}
				// The key is rebuilt without its origin so that per-origin and merged lookups both
				// work with the origin-free MbusKey built by the accessors.
				map.put(new MbusKey(k.getName(), k.getSubunit(), k.getTariff(), k.getStorage(), k.getFunction()), r);
				headerRecords.add(r);
			}
			this.records.put(new MbusKey(k.getName(), k.getSubunit(), k.getTariff(), k.getStorage(), k.getFunction()), r);
		}
		// add separately at the end so records with an origin get priority
		for (final IMbusRecord r : headerRecords) {
			IMbusKey k = r.getKey();
			// For example, an origin-less "Manufacturer" record that comes after a data-link one
			// would win the first pass, but this pass puts the data-link record back; when two
			// origins share a key, the later one in iteration order wins.
			this.records.put(new MbusKey(k.getName(), k.getSubunit(), k.getTariff(), k.getStorage(), k.getFunction()), r);
		}
	}

	public String manufacturer(final KeyOrigin origin) {
		MbusKey key = new MbusKey("Manufacturer", 0, 0, 0, 0);
		return getOriginKeyRecord(origin, key) == null ? null : getOriginKeyRecord(origin, key).getValueAsString();
	}

	/**
	 * A null origin, or an origin with no records at all, falls back to the merged table; a known
	 * origin that lacks the key gives null with no fallback.
	 */
	protected IMbusRecord getOriginKeyRecord(final KeyOrigin origin, MbusKey key) {
		return (origin == null || originRecords.get(origin) == null) ? records.get(key) : originRecords.get(origin).get(key);
	}

	public String manufacturer() {
		return manufacturer(null);
	}

	public String identification() {
		return identification(null);
	}

	public String identification(final KeyOrigin origin) {
		MbusKey key = new MbusKey("IdentificationNumber", 0, 0, 0, 0);
		return getOriginKeyRecord(origin, key) == null ? null : getOriginKeyRecord(origin, key).getValueAsString();
	}

	public long longId() {
		return longId(null);
	}

	/**
	 * The identification record is read as a number here, and 0 is returned when it is missing.
	 */
	public long longId(final KeyOrigin origin) {
		MbusKey key = new MbusKey("IdentificationNumber", 0, 0, 0, 0);
		return getOriginKeyRecord(origin, key) == null ? 0 : getOriginKeyRecord(origin, key).getValueAsLong();
	}

	public int version() {
		return version(null);
	}

	public int version(final KeyOrigin origin) {
		MbusKey key = new MbusKey("Version", 0, 0, 0, 0);
		return (int) (getOriginKeyRecord(origin, key) == null ? 0 : getOriginKeyRecord(origin, key).getValueAsLong());
	}

	public int deviceType() {
		return deviceType(null);
	}

	public int deviceType(final KeyOrigin origin) {
		MbusKey key = new MbusKey("DeviceType", 0, 0, 0, 0);
		return (int) (getOriginKeyRecord(origin, key) == null ? 0 : getOriginKeyRecord(origin, key).getValueAsLong());
	}

	public int accessNumber() {
		return (int) records.get(new MbusKey("AccessNumber", 0, 0, 0, 0)).getValueAsLong();
	}

	public int signature() {
		// The "Signature" record holds the configuration field; when it is missing, 0 is returned,
		// which getMode turns into MODE_0.
		if (records.get(new MbusKey("Signature", 0, 0, 0, 0)) == null) {
			return 0;
		}
		return (int) records.get(new MbusKey("Signature", 0, 0, 0, 0)).getValueAsLong();
	}

	public long messageCounter() {
		// Unlike the other fields, this record is looked up with tariff 2; a missing record gives
		// 0.
		if (records.get(new MbusKey("AFL_MessageCounter", 0, 2, 0, 0)) == null) {
			return 0;
		}
		return (int) records.get(new MbusKey("AFL_MessageCounter", 0, 2, 0, 0)).getValueAsLong();
	}

	/**
	 * For example, a configuration field of 0x0710 gives (0x0710 >> 8) & 0x1F = 7, so MODE_7.
	 */
	public EncryptionMode getMode() {
		return EncryptionMode.fromConfigurationField(signature());
	}

}
