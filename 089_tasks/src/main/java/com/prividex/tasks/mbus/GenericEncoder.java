/*
 * Turns a set of M-Bus records into a list of encoded byte arrays, one for each record that has a
 * matching encoder. yieldRaws first rewrites the caller's RecordHashSet in place. Date/time
 * placeholders become a DateAndTime record, a clear-set-day marker is dropped, and volume and
 * pulse-factor values are converted to whole litres and millilitres per pulse. It then merges
 * encoders from a RecordEncoderFactory into the instance's encoder map and sorts the records by
 * key. The three access-code records are emitted before all the others.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbuscodec.encoding.CodecAEncoder;
import com.prividex.mbuscodec.encoding.CodecFEncoder;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.ProfileKeyProvider;
import com.prividex.mbuscodec.encoding.RecordEncoder;
import com.prividex.mbuscodec.encoding.RecordEncoderFactory;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.VibProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.constants.MbusRecordNameConstants;
import com.prividex.tasks.api.constants.StdSonDeviceConstants;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.VolumePulseFactor;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;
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

/**
 * Each instance holds a mutable HashMap of encoders that every yieldRaws call adds to, and nothing
 * coordinates concurrent calls on a shared instance.
 */
public final class GenericEncoder implements Encodable, ProfileKeyProvider,
        MbusRecordNameConstants, StdSonDeviceConstants {
	
	/**
	 * Registers fixed encoders under bare record names for the date/time record and the three
	 * access-code records. Factory encoders merged later in yieldRaws replace any of these that
	 * share a key.
	 */
	public GenericEncoder() {
		encoders.put("DateAndTime", new CodecFEncoder(new byte[]{0x6d}));
		encoders.put("AccessCodeOperator", new CodecAEncoder(new byte[]{(byte) 0xfd,0x13},(byte)4));
		encoders.put("AccessCodeSystemOperator", new CodecAEncoder(new byte[]{(byte) 0xfd,0x14},(byte)4));
		encoders.put("AccessCodeDeveloper", new CodecAEncoder(new byte[]{(byte) 0xfd,0x15},(byte)4));
	}
	
	protected static final Logger LOG = LoggerFactory
			.getLogger(GenericEncoder.class);
	
	private RecordEncoderFactory encoderFactory = new RecordEncoderFactory();

	/**
	 * Keys are either a full key string or a bare record name, and lookups try the full string
	 * first. The map is never cleared, so entries added by one call stay for later calls on the
	 * same instance.
	 */
	Map<String,RecordEncoder> encoders = new HashMap<String,RecordEncoder>();
	private ArrayList<String> multiKeys = new ArrayList<String>();
	
	
	/**
	 * Mutates the given set before encoding, so the caller sees the rewritten records afterwards.
	 * The output holds the access codes first, then every other encodable record in sorted key
	 * order.
	 */
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		List<byte[]> result = new ArrayList<byte[]>();

		Set<IMbusRecord> recordsToRemove = new HashSet<IMbusRecord>();
		Set<IMbusRecord> recordsToAdd = new HashSet<IMbusRecord>();

		/* _APP_WRITE_DATE_TIME_WITH_OFFSET is translated to DateAndTime
		 * with the current time plus the given offset */
		MbusKey currentDateTimeKey = new MbusKey("DateAndTime-0-0-0-0");
		MbusKey writeDateTimeKey = new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");
		// The offset key takes precedence, so when it is present an existing DateAndTime record is
		// not checked for emptiness. Only the first record with the key is examined. A value that
		// is neither blank nor a signed integer leaves the record in the set unchanged.
		if (records.containsKey(writeDateTimeKey)) {
			IMbusRecord rec = records.getFirst(writeDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);

				/* If no offset is specified insert the current timestamp
				 * _APP_WRITE_DATE_TIME_WITH_OFFSET = "" */
				IMbusRecord dateTimeRecord = new MbusRecord(
						currentDateTimeKey, MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);

			} else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
				// The regex rejects a leading plus sign. A digit string too long for a long makes
				// parseLong throw NumberFormatException. A value of "-3600" subtracts 3600 from
				// now().getTime(), in whatever units that method returns.
				long offset = Long.parseLong(rec.getValueAsString().trim());
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(
						currentDateTimeKey, new MbusDateTime(MbusDateTime
								.now().getTime()
								+ offset));
				recordsToAdd.add(dateTimeRecord);
			}
		} else if (records.containsKey(currentDateTimeKey)) {
			IMbusRecord rec = records.getFirst(currentDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);

				/*
				 * Replace an empty timestamp string with the current timestamp
				 */
				IMbusRecord dateTimeRecord = new MbusRecord(
						currentDateTimeKey, MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			}
		}

		MbusKey clearSetDayKey = new MbusKey(
				"_APP_CLEAR_SET_DAY_VALUE-0-0-0-0");
		// The marker record is removed and nothing replaces it, so it is never encoded.
		if (records.containsKey(clearSetDayKey)) {
			IMbusRecord rec = records.getFirst(clearSetDayKey);
			recordsToRemove.add(rec);
		}

		// Changes are collected in recordsToRemove and recordsToAdd rather than applied here,
		// because the set is being iterated.
		for (IMbusRecord rec : records) {
			/* Convert volume records to litres */
			if (rec.getKey().toString().matches("^Volume-0-[0-9]*-[0-9]*-[0-9]*")
					&& !(rec instanceof VibProvider)) {
				PhysicalQuantity quantity = Volumes.CUBIC_METER;
				if (rec instanceof Volume) {
					quantity = (Volume) rec;
				}
				recordsToRemove.add(rec);
				IMbusRecord volumeRec = new MbusRecord(new MbusKey(
						rec.getKey().toString()), Integer
						.valueOf(UnitConverter.convert(BigDecimal.valueOf(rec
								.getValueAsDouble()), quantity, Volumes.LITRE)
								.intValue()));
				recordsToAdd.add(volumeRec);
			}

			/*
			 * Convert the input pulse factor record to mL/P
			 */
			if (rec
					.getKey()
					.toString()
					.matches(
							"^Volume_PerInputPulseOnChannel0-0-[0-9]*-[0-9]*-[0-9]*")
					&& !(rec instanceof VibProvider)) {
				// Litres per pulse are assumed unless the record carries its own pulse-factor
				// unit. For example 0.25 L/P becomes 250 mL/P, and any fraction is truncated.
				PhysicalQuantity quantity = VolumePerPulseUnit.LITRE_PULSE;
				if (rec instanceof VolumePulseFactor) {
					quantity = (VolumePulseFactor) rec;
				}
				recordsToRemove.add(rec);
				IMbusRecord volumeRec = new MbusRecord(new MbusKey(
						rec.getKey().toString()), Integer
						.valueOf(UnitConverter
								.convert(BigDecimal.valueOf(rec
										.getValueAsDouble()), quantity,
										VolumePerPulseUnit.MILLILITRE_PULSE)
								.intValue()));
				recordsToAdd.add(volumeRec);
			}
		}

		/*
		 * Remove records specified in 'recordsToRemove' collection and add
		 * records specified in 'recordsToAdd' collection
		 */
		records.removeAll(recordsToRemove);
		records.addAll(recordsToAdd);

		/*
		 * Sort the records so that the encoding order is stable.
		 */
		Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
			@Override
			public int compare(IMbusRecord left, IMbusRecord right) {
				IMbusKey leftKey = left.getKey();
				IMbusKey rightKey = right.getKey();

				int rv = leftKey.getName().compareTo(rightKey.getName());
				if (rv == 0)
					rv = Integer.valueOf(leftKey.getSubunit()).compareTo(
							Integer.valueOf(rightKey.getSubunit()));
				if (rv == 0)
					rv = Integer.valueOf(leftKey.getTariff()).compareTo(
							Integer.valueOf(rightKey.getTariff()));
				if (rv == 0)
					rv = Long.valueOf(leftKey.getStorage()).compareTo(
							Long.valueOf(rightKey.getStorage()));
				if (rv == 0)
					rv = Integer.valueOf(leftKey.getFunction()).compareTo(
							Integer.valueOf(rightKey.getFunction()));
				return rv;
			}
		};

		Map<String, String> rewrite = new HashMap<String, String>();

		List<String> preKeys = new ArrayList<String>();
		preKeys.add("AccessCodeOperator-0-0-0-0");
		preKeys.add("AccessCodeSystemOperator-0-0-0-0");
		preKeys.add("AccessCodeDeveloper-0-0-0-0");

		List<String> postKeys = new ArrayList<String>();

		// Factory encoders overwrite entries with the same key, including the constructor's
		// defaults, and they stay in the map for later calls.
		encoders.putAll(encoderFactory.populate(records));

		List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
		Collections.sort(recList, comparator);
		// Access codes go out first in list order: Operator, SystemOperator, then Developer.
		// Matching on the bare name as well means records with those names but other subunit,
		// tariff, storage or function values are included too, in sorted order.
		for (String key : preKeys) {
			// can have multiple instances for multi-values
			for (IMbusRecord rec : recList) {
				if (key.equals(keyStr(rec.getKey()))
						|| key.equals(rec.getKey().getName())) {
					// The encoder is looked up by the full key string, then by the bare name. A
					// record with neither is left out of the result without any error.
					RecordEncoder enc = null;
					if (rewrite.containsKey(rec.getKey().toString()))
						enc = encoders.get(rewrite
								.get(rec.getKey().toString()));
					else
						enc = encoders.get(rec.getKey().toString());

					if (enc == null)
						enc = encoders.get(rec.getKey().getName());

					if (enc != null) {
						LOG.debug("Encode : " + rec);

						byte[] buf = enc.encode(rec);
						LOG.debug(" to : " + ByteUtils.toHexString(buf));

						result.add(buf);
					}
				}
			}
		}
		// The pre-key test repeats the first loop's match, so access-code records are not emitted
		// twice. Every other record is encoded at most once here, in sorted order.
		for (IMbusRecord rec : recList) {
			if (preKeys.contains(keyStr(rec.getKey()))
					|| preKeys.contains(rec.getKey().getName())) {
				// already encoded with the pre keys
			} else if (postKeys.contains(keyStr(rec.getKey()))) {
				// encoded later with the post keys
			} else {
				RecordEncoder enc = null;
				if (rewrite.containsKey(rec.getKey().toString()))
					enc = encoders.get(rewrite.get(rec.getKey().toString()));
				else
					enc = encoders.get(rec.getKey().toString());

				if (enc == null)
					enc = encoders.get(rec.getKey().getName());

				if (enc != null) {
					LOG.debug("Encode : " + rec);

					byte[] buf = enc.encode(rec);
					LOG.debug(" to : " + ByteUtils.toHexString(buf));

					result.add(buf);
				}
			}
		}

		for (String key : postKeys) {
			// can have multiple instances for multi-values
			for (IMbusRecord rec : recList) {
				if (key.equals(keyStr(rec.getKey()))
						|| key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					if (rewrite.containsKey(rec.getKey().toString()))
						enc = encoders.get(rewrite
								.get(rec.getKey().toString()));
					else
						enc = encoders.get(rec.getKey().toString());

					if (enc == null)
						enc = encoders.get(rec.getKey().getName());

					if (enc != null) {
						byte[] buf = enc.encode(rec);
						LOG.debug("Encode : " + rec + " to : "
								+ ByteUtils.toHexString(buf));
						LOG.debug(
								"Storage : " + rec.getKey().getSubunit() + "-"
										+ rec.getKey().getTariff() + "-"
										+ rec.getKey().getStorage() + "-"
										+ rec.getKey().getFunction());
						result.add(buf);
					}
				}
			}
		}

		return result;
	}

	private boolean checkDatalog(IMbusRecord p) {

		if (p.getValueAsObject() instanceof DataLogConfiguration) {

			DataLogConfiguration newdlc = (DataLogConfiguration) p
					.getValueAsObject();
			DataLogConfiguration valueAsObject = (DataLogConfiguration) p
					.getValueAsObject();
		}

		return false;
	}

	/**
	 * Builds name-subunit-tariff-storage-function, for example AccessCodeOperator-0-0-0-0, which
	 * is the form the preKeys entries are written in.
	 */
	private String keyStr(IMbusKey key) {
		return key.getName() + "-" + key.getSubunit() + "-" + key.getTariff()
				+ "-" + key.getStorage() + "-" + key.getFunction();
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	@Override
	public Collection<String> getProfileKeys() {
		return multiKeys;
	}
}
