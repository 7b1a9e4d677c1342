/*
 * Turns a set of W1 meter records into a list of encoded byte frames, one per record that has a
 * matching encoder. The constructor fills a map from key strings to record encoders. Keys are
 * either full name-subunit-tariff-storage-function strings or bare names. Long runs of related
 * storage slots are grouped into profile encoders, and each run gets a regex-style pattern exposed
 * through getProfileKeys. yieldRaws first rewrites a few application command records in the
 * caller's set into device records, then sorts all records and encodes access codes ahead of the
 * rest. Each record's encoder is looked up by full key first and bare name second, and unmatched
 * records produce no output.
 */
package com.prividex.tasks.supercomw1;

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
import com.prividex.mbuscodec.encoding.CodecMfgEncoder;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.NumericCodecAEncoder;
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

/**
 * Encoder class for W1 devices.
 */
public final class W1Encoder implements Encodable, W1EncoderConstants,
		ProfileKeyProvider {
	/**
	 * Used for debug traces of each record and its hex bytes in yieldRaws.
	 */
	protected static final Logger LOG = LoggerFactory
			.getLogger(W1Encoder.class);

	private final CodecA codecA;
	private final CodecB codecB;
	private final CodecC codecC;
	private final CodecD codecD;
	private final CodecF codecF;
	private final CodecG codecG;
	private final CodecH codecH;
	private final CodecHexString codecHex;

	/**
	 * Supplier handed in at construction; it is null when the no-argument constructor is used.
	 */
	private ParametrizedSupplier<IMbusRecord, String> recordSupplier = null;

	/**
	 * Builds the same encoder table with no record supplier.
	 */
	public W1Encoder() {
		this(null);
	}

	/**
	 * Registers every encoder before storing the codec instances and the supplier. The encoders
	 * map is declared further down, but its field initialiser runs before this body, so it is
	 * never null here. A later put with a key already present replaces the earlier encoder.
	 */
	public W1Encoder(ParametrizedSupplier<IMbusRecord, String> conn) {
		// Bare-name keys such as Manufacturer, Date and DateAndTime act as fallbacks. yieldRaws
		// tries a record's full key first and only then its name, so a DateAndTime-0-0-0-0 record
		// ends up with the encoder registered here under DateAndTime.
		encoders.put("Manufacturer", new CodecMfgEncoder(new byte[] { -3, 10 },
				(byte) 2));
		encoders.put("Date", new CodecGEncoder(new byte[] { 108 }));
		encoders.put("DateAndTime", new CodecFEncoder(new byte[] { 109 }));

		encoders.put("Volume", new NumericCodecAEncoder(new byte[] { 19 },
				(byte) 4));
		// Storage 8 is a separate full-key entry, set up like the bare Volume entry and kept
		// outside the profile group below.
		encoders.put("Volume-0-0-8-0", new NumericCodecAEncoder(
				new byte[] { 19 }, (byte) 4));
		// Storages 9 to 22 form one profile group of 14 entries. Only the first entry carries a
		// non-empty prefix; the other 13 are built with an empty byte array.
		ProfileEncoder volumeStoredEncoder = new ProfileEncoder();
		volumeStoredEncoder.put("Volume-0-0-9-0", new CodecAEncoder(
				new byte[] { -109, 30, 58, 60, -2 }, (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-10-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-11-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-12-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-13-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-14-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-15-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-16-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-17-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-18-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-19-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-20-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-21-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		volumeStoredEncoder.put("Volume-0-0-22-0", new CodecAEncoder(
				new byte[0], (byte) 4));
		// The group is registered with the shared encoders map only after all 14 entries are in
		// place.
		volumeStoredEncoder.registerToEncoderMap(encoders);
		// Pattern returned by getProfileKeys; its alternation matches storage 9, 10 to 19 and 20
		// to 22, the same 14 slots put above.
		multiKeys.add("Volume-0-0-(9|1[0-9]|2[0-2])-0");

		encoders.put("DeviceType-0-0-0-0", new CodecDEncoder(new byte[] { -3,
				9 }, (byte) 1));
		encoders.put("IdentificationNumber", new CodecAEncoder(
				new byte[] { 121 }, (byte) 4));
		encoders.put("FabricationNumber", new CodecAEncoder(
				new byte[] { 120 }, (byte) 4));
		encoders.put("OperatingTimeBattery-0-0-0-0", new CodecBEncoder(
				new byte[] { -3, 108 }, (byte) 3));
		encoders.put("DurationOfTariff-0-1-0-0", new CodecBEncoder(
				new byte[] { -3, 49 }, (byte) 3));
		encoders.put("CumulationCounter-0-1-0-0", new CodecCEncoder(
				new byte[] { -3, 97 }, (byte) 1));
		encoders.put("PeriodOfNominalDataTransmissions-0-0-0-0",
				new CodecCEncoder(new byte[] { -3, 60 }, (byte) 2));
		encoders.put("DeviceSpecificDuration0", new CodecCEncoder(
				new byte[] { -1, -2, 97 }, (byte) 4));
		encoders.put("RfLevel-0-0-0-0",
				new CodecBEncoder(new byte[] { -3, 113 }, (byte) 1));
		// The two EUI entries differ in a single prefix byte and share the same size and flags.
		encoders.put("LoraDevEUI-0-0-0-0", new CodecBBigEndianEncoder(
				new byte[] { 13, -1, -1, 36, -24 }, (byte) 8, false, true));
		encoders.put("LoraJoinEUI-0-0-0-0", new CodecBBigEndianEncoder(
				new byte[] { 13, -1, -1, 37, -24 }, (byte) 8, false, true));
		encoders.put("DeviceSpecificValue8-0-0-0-0", new CodecDEncoder(
				new byte[] { -1, 72 }, (byte) 2));

		// Tariff 1 group covers storages 0 to 15, 16 entries in all, each with the same size and
		// flag. Only storage 0 has the six-byte prefix.
		ProfileEncoder shortFrameEncoder = new ProfileEncoder();
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-0-0", new CodecCEncoder(
				new byte[] { -1, -60, 30, 34, 2, 0 }, (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-1-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-2-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-3-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-4-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-5-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-6-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-7-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-8-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-9-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-10-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-11-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-12-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-13-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-14-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.put("DeviceSpecificValue4-0-1-15-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		shortFrameEncoder.registerToEncoderMap(encoders);
		// Unlike the Volume pattern, [0-9]* accepts any digit run, so it also matches storages
		// with no entry here. For example, storage 7 matches and has an entry, while storage 40
		// matches but has none.
		multiKeys.add("DeviceSpecificValue4-0-1-[0-9]*-0");

		// Tariff 2 group follows the tariff 1 layout with 32 storages, 0 to 31, and a prefix that
		// differs from the tariff 1 prefix in one byte.
		ProfileEncoder longFrameEncoder = new ProfileEncoder();
		longFrameEncoder.put("DeviceSpecificValue4-0-2-0-0", new CodecCEncoder(
				new byte[] { -1, -60, 30, 66, 2, 0 }, (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-1-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-2-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-3-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-4-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-5-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-6-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-7-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-8-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-9-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-10-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-11-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-12-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-13-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-14-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-15-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-16-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-17-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-18-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-19-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-20-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-21-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-22-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-23-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-24-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-25-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-26-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-27-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-28-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-29-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-30-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.put("DeviceSpecificValue4-0-2-31-0", new CodecCEncoder(
				new byte[0], (byte) 2, true));
		longFrameEncoder.registerToEncoderMap(encoders);
		multiKeys.add("DeviceSpecificValue4-0-2-[0-9]*-0");

		// Tariffs 1 to 6 share one prefix and size; tariff 0 above and tariff 7 below each use
		// their own.
		encoders.put("PeriodOfNominalDataTransmissions-0-1-0-0",
				new CodecCEncoder(new byte[] { -3, 61 }, (byte) 2));
		encoders.put("PeriodOfNominalDataTransmissions-0-2-0-0",
				new CodecCEncoder(new byte[] { -3, 61 }, (byte) 2));
		encoders.put("PeriodOfNominalDataTransmissions-0-3-0-0",
				new CodecCEncoder(new byte[] { -3, 61 }, (byte) 2));
		encoders.put("PeriodOfNominalDataTransmissions-0-4-0-0",
				new CodecCEncoder(new byte[] { -3, 61 }, (byte) 2));
		encoders.put("PeriodOfNominalDataTransmissions-0-5-0-0",
				new CodecCEncoder(new byte[] { -3, 61 }, (byte) 2));
		encoders.put("PeriodOfNominalDataTransmissions-0-6-0-0",
				new CodecCEncoder(new byte[] { -3, 61 }, (byte) 2));
		encoders.put("PeriodOfNominalDataTransmissions-0-7-0-0",
				new CodecCEncoder(new byte[] { -3, 63 }, (byte) 1));

		encoders.put("TimeZone-0-0-0-0", new CodecBEncoder(new byte[] { -1,
				31 }, (byte) 1));
		encoders.put("LoRaWanStatus-0-0-0-0", new CodecBEncoder(
				new byte[] { -1, -1, 40 }, (byte) 2));
		encoders.put("InterfaceType-0-0-0-0", new CodecBEncoder(new byte[] {
				-1, -1, 15 }, (byte) 1));

		// The length-variable hex-string encoders registered in this constructor differ in prefix
		// and in the size argument: 7 here, 16 for the security keys and 6 for the memory block.
		encoders.put("DataContainerForManufacturerProtocol-0-2-0-0",
				new CodecLvarHexStrEncoder(new byte[] { -3, 118 }, (byte) 7));

		// Subunit 1 and subunit 0, registered further down, use identical SecurityKey settings.
		encoders.put("SecurityKey-1-0-0-0", new CodecLvarHexStrEncoder(
				new byte[] { -3, 25 }, (byte) 16));
		encoders.put("OtherSoftwareVersion-0-0-0-0", new CodecAEncoder(
				new byte[] { -3, 15 }, (byte) 3));
		encoders.put("StateOfParameterActivation-0-0-0-0", new CodecDEncoder(
				new byte[] { -3, 102 }, (byte) 2));
		encoders.put("DeviceAccessRightLevel-0-0-0-0", new CodecDEncoder(
				new byte[] { -1, 43 }, (byte) 1));
		encoders.put("ErrorFlags-0-0-0-0", new CodecDEncoder(new byte[] { -3,
				23 }, (byte) 2));
		encoders.put("OpticalScanPeriod-0-0-0-0", new CodecCEncoder(
				new byte[] { -1, -1, 28 }, (byte) 1));
		encoders.put("DeviceSpecificEnergy0-0-0-0-0", new CodecCEncoder(
				new byte[] { -1, -1, 48 }, (byte) 4));
		encoders.put("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0",
				new CodecBEncoder(
						new byte[] { -69, -23, 64 },
						(byte) 2));
		encoders.put("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0",
				new CodecBEncoder(
						new byte[] { -106, -23, 86 },
						(byte) 2));
		encoders.put("DeviceSpecificValue29-0-0-3-0", new CodecCEncoder(
				new byte[] { -1, 93 }, (byte) 2));

		// Access-code entries are looked up by bare name, and yieldRaws encodes any record with
		// these names before all others.
		encoders.put("AccessCodeOperator", new CodecAEncoder(
				new byte[] { -3, 19 }, (byte) 4));

		encoders.put("DeviceType-0-0-0-0", new CodecDEncoder(new byte[] { -3,
				9 }, (byte) 1));
		encoders.put("EncryptionEnabled-0-0-0-0", new CodecCEncoder(
				new byte[] { -1, -1, 57 }, (byte) 1));
		encoders.put("SecurityKey-0-0-0-0", new CodecLvarHexStrEncoder(
				new byte[] { -3, 25 }, (byte) 16));
		encoders.put("DeviceSpecificValue1-0-0-0-0", new CodecCEncoder(
				new byte[] { -1, 65 }, (byte) 1));
		encoders.put("RadioCommunicationMode-0-0-0-0",
				new CodecCEncoder(new byte[] { -1, -1, 58 }, (byte) 1));
		encoders.put("DeviceSpecificValue25-0-0-0-0", new CodecCEncoder(
				new byte[] { -1, 89 }, (byte) 1));
		encoders.put("DeviceSpecificValue26-0-0-0-0", new CodecCEncoder(
				new byte[] { -1, 90 }, (byte) 1));
		encoders.put("AccessCodeDeveloper", new CodecAEncoder(
				new byte[] { -3, 21 }, (byte) 4));

		// StartProcess is registered by bare name. Any StartProcess key, whatever its subunit,
		// tariff, storage or function, falls back to it when no full-key entry exists.
		encoders.put("StartProcess", new CodecCEncoder(new byte[] { -1, 36 },
				(byte) 1));
		encoders.put("MemoryBlock-0-0-0-0", new CodecLvarHexStrEncoder(
				new byte[] { -1, -1, 10 }, (byte) 6));

		// The codec instances are created after the encoder table and kept in final fields for the
		// life of the encoder.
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

	/**
	 * Key of a command record that yieldRaws turns into a current DateAndTime record when its
	 * value is blank; shared across instances.
	 */
	final static IMbusKey ADJUST_CLOCK_KEY = new MbusKey(
			"AdjustDeviceClock-0-0-0-0");

	/**
	 * Changes the caller's record set in place: command records are removed and replacement
	 * records added before encoding. Each call returns a new list holding one frame per encoded
	 * record, in the order the passes produce them.
	 */
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		// Replacements are gathered in two sets and applied only after every check, so each check
		// reads the caller's original records.
		List<byte[]> result = new ArrayList<byte[]>();
		Set<IMbusRecord> recordsToRemove = new HashSet<IMbusRecord>();
		Set<IMbusRecord> recordsToAdd = new HashSet<IMbusRecord>();

		// At most one of the three date-time branches runs. The offset command comes first, then
		// the clock-adjust command, then an explicit DateAndTime record.
		MbusKey currentDateTimeKey = new MbusKey("DateAndTime-0-0-0-0");
		MbusKey writeDateTimeKey = new MbusKey(
				"_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");
		if (records.containsKey(writeDateTimeKey)) {
			IMbusRecord rec = records.getFirst(writeDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(
						currentDateTimeKey, MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			} else {
				// Only an optionally negative whole number is accepted. For example, " -3600 "
				// trims to -3600, which is added to the current time value. Other non-blank text
				// leaves the command record in the set untouched. A digit run too long for a long
				// makes parseLong throw.
				if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
					long offset = Long.parseLong(rec.getValueAsString().trim());
					recordsToRemove.add(rec);
					IMbusRecord dateTimeRecord = new MbusRecord(
							currentDateTimeKey, new MbusDateTime(
									MbusDateTime.now().getTime() + offset));
					recordsToAdd.add(dateTimeRecord);
				}
			}
		} else if (records.containsKey(ADJUST_CLOCK_KEY)) {
			// Only a blank value is acted on; a non-blank clock-adjust record stays in the set
			// unchanged.
			IMbusRecord rec = records.getFirst(ADJUST_CLOCK_KEY);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,
						MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			}
		} else if (records.containsKey(currentDateTimeKey)) {
			// With a blank value the device time becomes the current time.
			IMbusRecord rec = records.getFirst(currentDateTimeKey);
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,
						MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			} else {
				// keep only the requested hour, the rest comes from the current time
				MbusDateTime oldTs = new MbusDateTime(rec.getValueAsString()
						.trim());
				// Example: a supplied value with hour 14, processed at 09:25 on some day, gives
				// 14:25 on that day. Everything except the hour comes from the current time.
				MbusDateTime currentTs = MbusDateTime.now();
				currentTs.setHours(oldTs.getHours());
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey,
						currentTs);
				recordsToAdd.add(dateTimeRecord);
			}
		}

		// Each clear command is replaced by the matching W1StartProcess record, built from its key
		// and integer value, whatever value the command itself carried.
		MbusKey clearSetDayKey = new MbusKey("_APP_CLEAR_SET_DAY_VALUE-0-0-0-0");
		if (records.containsKey(clearSetDayKey)) {
			IMbusRecord rec = records.getFirst(clearSetDayKey);
			recordsToRemove.add(rec);
			recordsToAdd.add(new MbusRecord(W1StartProcess.CLEAR_SET_DAY
					.getKey(), W1StartProcess.CLEAR_SET_DAY.getIntegerValue()));
		}
		MbusKey clearFraudsKey = new MbusKey("_APP_CLEAR_FRAUDS-0-0-0-0");
		if (records.containsKey(clearFraudsKey)) {
			IMbusRecord rec = records.getFirst(clearFraudsKey);
			recordsToRemove.add(rec);
			recordsToAdd.add(new MbusRecord(W1StartProcess.CLEAR_FRAUDS
					.getKey(), W1StartProcess.CLEAR_FRAUDS.getIntegerValue()));
		}

		// Removal runs before addition, and both apply to the caller's set.
		records.removeAll(recordsToRemove);
		records.addAll(recordsToAdd);

		// Orders by name, then subunit, tariff, storage and function, comparing numbers as
		// numbers. Storage 10 therefore sorts after 9, while a text comparison would put 10 first.
		// As a result, profile entries reach the encoders in slot order.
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

		// Maps a key's toString form to another encoder key; all three passes consult it before
		// the record's own key.
		Map<String, String> rewrite = new HashMap<String, String>();

		// access codes are encoded before all other records
		List<String> preKeys = new ArrayList<String>();
		// The outer loop runs over preKeys, so access codes come out in this list order (operator,
		// system operator, developer) rather than in sorted order. A record matches by full key
		// string or by bare name.
		preKeys.add("AccessCodeOperator");
		preKeys.add("AccessCodeSystemOperator");
		preKeys.add("AccessCodeDeveloper");

		// Keys listed here are skipped by the main pass and encoded last, in list order; the list
		// starts empty.
		List<String> postKeys = new ArrayList<String>();

		// Sorting a copy leaves the caller's set as it is and gives all three passes the same
		// order.
		List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
		Collections.sort(recList, comparator);
		for (String key : preKeys) {
			for (IMbusRecord rec : recList) {
				if (key.equals(keyStr(rec.getKey()))
						|| key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					// Lookup order is the rewritten key if present, otherwise the record's own
					// toString key, then the bare name if nothing was found. A record with no
					// encoder at all is dropped silently.
					if (rewrite.containsKey(rec.getKey().toString())) {
						enc = encoders
								.get(rewrite.get(rec.getKey().toString()));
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
			}
		}
		// Main pass: every record not claimed by preKeys (by full key or name) or postKeys (by
		// full key only) is encoded in sorted order.
		for (IMbusRecord rec : recList) {
			if (!(preKeys.contains(keyStr(rec.getKey()))
					|| preKeys.contains(rec.getKey().getName()) || postKeys
						.contains(keyStr(rec.getKey())))) {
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
		}
		// Final pass uses the same matching and lookup as the access-code pass and also logs the
		// key's subunit-tariff-storage-function.
		for (String key : postKeys) {
			for (IMbusRecord rec : recList) {
				if (key.equals(keyStr(rec.getKey()))
						|| key.equals(rec.getKey().getName())) {
					RecordEncoder enc = null;
					if (rewrite.containsKey(rec.getKey().toString())) {
						enc = encoders
								.get(rewrite.get(rec.getKey().toString()));
					} else {
						enc = encoders.get(rec.getKey().toString());
					}
					if (enc == null) {
						enc = encoders.get(rec.getKey().getName());
					}
					if (enc != null) {
						byte[] buf = enc.encode(rec);
						LOG.debug("Encode : " + rec + " to : "
								+ ByteUtils.toHexString(buf));
						LOG.debug("Storage : " + rec.getKey().getSubunit()
								+ "-" + rec.getKey().getTariff() + "-"
								+ rec.getKey().getStorage() + "-"
								+ rec.getKey().getFunction());
						result.add(buf);
					}
				}
			}
		}

		// Frames appear in encoding order: access codes first, then the sorted remainder, then
		// postKeys matches.
		return result;
	}

	/**
	 * Builds name-subunit-tariff-storage-function from the key fields. For example, name Volume
	 * with 0, 0, 9, 0 gives "Volume-0-0-9-0".
	 */
	private String keyStr(IMbusKey key) {
		return key.getName() + "-" + key.getSubunit() + "-" + key.getTariff()
				+ "-" + key.getStorage() + "-" + key.getFunction();
	}

	/**
	 * Shared by the constructor and yieldRaws; keys are full key strings or bare names. The field
	 * is package-private, so same-package code can reach it.
	 */
	Map<String, RecordEncoder> encoders = new HashMap<String, RecordEncoder>();
	/**
	 * Regex-style patterns, one per profile group registered in the constructor.
	 */
	private ArrayList<String> multiKeys = new ArrayList<String>();

	/**
	 * Returns the live list itself, so a caller that changes it changes this encoder's patterns.
	 */
	@Override
	public Collection<String> getProfileKeys() {
		return multiKeys;
	}
}
