/*
 * Picks the decoder for one data record from its header name. Compact profiles, with or without
 * registers, and inverse compact profiles are decoded against a base value and a base date found
 * among the records already decoded. A header with no data and an empty VIB yields nothing, and
 * anything else is decoded as a standard record. The base date is the next-to-last record if it is
 * a date/time record in the header's storage, otherwise the first such record. The base value is
 * the last record if name, tariff, storage and subunit all match, otherwise the last matching
 * record anywhere.
 */
package com.prividex.mbuscodec.decoding.body.data;

import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.CompactProfileWithRegisters;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.DatesGenerator;
import com.prividex.mbuscodec.decoding.body.drh.Drh;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class DataFactory {

	static final String[] dateTimeNames = {
			"Date",
			"DateAndTime",
			"Time"
	};
	
	/**
	 * Filled from dateTimeNames by the static block below; used to test whether a record name
	 * denotes a date or time.
	 */
	static final List<String> dateTimeNameList = new ArrayList<String>();
	
	static {
		for (String name : dateTimeNames) {
			dateTimeNameList.add(name);
		}
	}
	
	private DataFactory() {
	}

	@SuppressWarnings("null")
	public static Decodable<Collection<IMbusRecord>> create(final List<IMbusRecord> records, final Drh drh) {
		if (drh.name().endsWith("CompactProfileWithRegisters") || drh.name().endsWith("CompactProfileWithoutRegisters")) {
			IMbusRecord finalBaseValue = null;
			IMbusRecord finalBaseDate = null;
			
			IMbusRecord baseDate = null;
			
			// With fewer than two records there is no next-to-last candidate, so findBaseDate
			// searches instead.
			if (records.size() > 1) {
				baseDate = records.get(records.size()-2);
			}
			
			if ((baseDate != null) &&  dateTimeNameList.contains(baseDate.getKey().getName()) && (baseDate.getKey().getStorage() == drh.storage())) {
				finalBaseDate = baseDate;
			} else {
				finalBaseDate = findBaseDate(records, drh);
			}
			
			IMbusRecord baseValue = null;
			if (records.size() > 0) {
				baseValue = records.get(records.size()-1);
			}
			
			// Example: "Volume" plus one separator character plus the 27-character suffix gives
			// length 34, and substring(0, 34 - 28) leaves "Volume".
			int namelen = "CompactProfileWithRegisters".length();
			
			if (drh.name().endsWith("CompactProfileWithoutRegisters")) {
				namelen = "CompactProfileWithoutRegisters".length();
			}
			
			// strip the profile suffix and its separator to get the name of the base value
			final String baseName = drh.name().substring(0, drh.name().length()-(namelen+1));
			// The last record is taken only on a full match; otherwise every record is scanned,
			// and the last match wins, leaving null when none matches.
			if ((baseValue != null) && (baseValue.getKey().getTariff() == drh.tariff()) && (baseValue.getKey().getStorage() == drh.storage()) && (baseValue.getKey().getSubunit() == drh.subunit()) && baseName.equals(baseValue.getKey().getName())) {
				finalBaseValue = baseValue;
			} else {
				if (records != null) {
					for (IMbusRecord r : records) {
						if (r != null) {
							IMbusKey k = r.getKey();
							if (baseName.equals(r.getKey().getName()) && (drh.tariff() == k.getTariff()) && (drh.storage() == k.getStorage()) && (drh.subunit() == k.getSubunit())) {
								finalBaseValue = r;
							}
						}
					}
				}
			}
			// Profiles without registers pass FUNCTION keys and false; those with registers use
			// the shorter constructor.
			if (drh.name().endsWith("CompactProfileWithoutRegisters")) {
				return new CompactProfileWithRegisters(finalBaseDate, finalBaseValue, drh, DatesGenerator.KeyType.FUNCTION, false);
			} else {
				return new CompactProfileWithRegisters(finalBaseDate, finalBaseValue, drh);
			}
		} else if (drh.name().endsWith("InverseCompactProfile")) {
			
			IMbusRecord finalBaseValue = null;
			IMbusRecord finalBaseDate = null;
			
			IMbusRecord baseDate = null;
			
			if (records.size() > 1) {
				baseDate = records.get(records.size()-2);
			}
			
			if ((baseDate != null) &&  dateTimeNameList.contains(baseDate.getKey().getName()) && (baseDate.getKey().getStorage() == drh.storage())) {
				finalBaseDate = baseDate;
			} else {
				finalBaseDate = findBaseDate(records, drh);
			}
			
			IMbusRecord baseValue = null;
			if (records.size() > 0) {
				baseValue = records.get(records.size()-1);
			}
			
			// The suffix is 21 characters, so 22 are cut from the end including the separator.
			final String baseName = drh.name().substring(0, drh.name().length()-("InverseCompactProfile".length()+1));
			if ((baseValue != null) && (baseValue.getKey().getTariff() == drh.tariff()) && (baseValue.getKey().getStorage() == drh.storage()) && (baseValue.getKey().getSubunit() == drh.subunit()) && baseName.equals(baseValue.getKey().getName())) {
				finalBaseValue = baseValue;
			} else {
				if (records != null) {
					for (IMbusRecord r : records) {
						if (r != null) {
							IMbusKey k = r.getKey();
							if (baseName.equals(r.getKey().getName()) && (drh.tariff() == k.getTariff()) && (drh.storage() == k.getStorage()) && (drh.subunit() == k.getSubunit())) {
								finalBaseValue = r;
							}
						}
					}
				}
			}
			// Same decoder as the forward profiles, but with the final flag true.
			return new CompactProfileWithRegisters(finalBaseDate, finalBaseValue, drh, DatesGenerator.KeyType.FUNCTION, true);
		} else if (drh.dataLength() == 0 && drh.vib().length == 0) {
			return new EmptyData();
		} else {
			return new StandardData(drh);
		}
	}

	/**
	 * Returns the first Date, DateAndTime or Time record whose storage equals the header's, or
	 * null; unlike the base-value search, earlier records win here.
	 */
	public static IMbusRecord findBaseDate(final Collection<IMbusRecord> records, final Drh drh) {
		if (records != null) {
			for (IMbusRecord r : records) {
				if (r != null) {
					IMbusKey k = r.getKey();
					if (dateTimeNameList.contains(r.getKey().getName()) && (drh.storage() == k.getStorage())) {
						return r;
					}
				}
			}
		}
		return null;
	}

	public static Decodable<Collection<IMbusRecord>> create(final Drh drh) {
		// With an empty list, compact profiles get null for both base value and base date.
		final List<IMbusRecord> noRecords = Collections.emptyList();
		return create(noRecords, drh);
	}

}
