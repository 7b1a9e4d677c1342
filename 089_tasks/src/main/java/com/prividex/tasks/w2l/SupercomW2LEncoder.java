/*
 * Turns a set of meter records into a list of encoded byte arrays, one for each record that has a
 * registered encoder. The constructor fills a map from record name or full key to encoder,
 * including two runs of per-storage profile entries whose key patterns are reported by
 * getProfileKeys. yieldRaws first rewrites the caller's record set in place: write-time requests
 * become DateAndTime records, volumes become whole litres and pulse factors become whole
 * millilitres per pulse. It then sorts the records by key and encodes them in three passes: listed
 * leading keys, all other records, then listed trailing keys.
 */
package com.prividex.tasks.w2l;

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
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbuscodec.encoding.CodecAEncoder;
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
import com.prividex.mbuscodec.encoding.VibProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.util.encoding.ProfileEncoder;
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

public final class SupercomW2LEncoder implements Encodable, SupercomW2LEncoderConstants, ProfileKeyProvider {

    protected final static Logger LOG = LoggerFactory.getLogger(SupercomW2LEncoder.class);
    private final CodecA codecA;
    private final CodecB codecB;
    private final CodecC codecC;
    private final CodecD codecD;
    private final CodecF codecF;
    private final CodecG codecG;
    private final CodecH codecH;
    private final CodecHexString codecHex;
    /**
     * Supplied through the constructor; the no-argument constructor leaves it null.
     */
    private ParametrizedSupplier<IMbusRecord, String> recordSupplier;

    /**
     * Same as passing a null record supplier.
     */
    public SupercomW2LEncoder() {
        this(null);
    }

    /**
     * Fills the encoder map and profile patterns before any call to yieldRaws can use them.
     * Entries are keyed either by bare record name, which matches every subunit, tariff, storage
     * and function of that name, or by a full key string, which matches only that key.
     */
    public SupercomW2LEncoder(ParametrizedSupplier<IMbusRecord, String> conn) {
        // The encoders map is a field initialiser, so it already exists when the constructor body
        // runs these puts.
        encoders.put("DateAndTime", new CodecFEncoder(new byte[]{(byte) 0x6D}));
        encoders.put("Volume", new CodecAEncoder(new byte[]{(byte) 0x13}, (byte) 0x4));
        encoders.put("Date", new CodecGEncoder(new byte[]{(byte) 0x6C}));
        encoders.put("DeviceType", new CodecDEncoder(new byte[]{(byte) 0xFD, (byte) 0x09}, (byte) 0x01));
        encoders.put("IdentificationNumber", new CodecAEncoder(new byte[]{(byte) 0x79}, (byte) 0x04));
        encoders.put("DurationOfTariff", new CodecBEncoder(new byte[]{(byte) 0xFD, (byte) 0x31}, (byte) 0x03));
        encoders.put("Volume_PerInputPulseOnChannel0", new CodecAEncoder(new byte[]{(byte) 0x90, (byte) 0x28}, (byte) 0x02));
        encoders.put("PeriodOfNominalDataTransmissions", new CodecCEncoder(new byte[]{(byte) 0xFD, (byte) 0x3D}, (byte) 0x02));
        encoders.put("SecurityKey", new CodecLvarHexStrEncoder(new byte[]{(byte) 0xFD, (byte) 0x19}, (byte) 0x10));

        encoders.put("LoraJoinEUI-0-0-0-0", new CodecBEncoder(new byte[]{(byte) 0x0D, (byte) 0xFF, (byte) 0xFF, (byte) 0x25, (byte) 0xe8}, (byte) 0x08, false, true));
        encoders.put("DeviceSpecificDuration0-0-0-0-0", new CodecBEncoder(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x66}, (byte) 0x02));
        encoders.put("VolumeFlow_LeakageOf_LowerLimitOf", new CodecBEncoder(new byte[]{(byte) 0xBB, (byte) 0xE9, (byte) 0x40}, (byte) 0x02));
        encoders.put("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf", new CodecBEncoder(new byte[]{(byte) 0x96, (byte) 0xE9, (byte) 0x56}, (byte) 0x02));
        encoders.put("Volume_AccumulationOfAbsIfNegative", new CodecAEncoder(new byte[]{(byte) 0x93, (byte) 0x3c}, (byte) 0x04));
        encoders.put("DeviceSpecificDuration0-0-1-0-0", new CodecBEncoder(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x60}, (byte) 0x02));
        encoders.put("DeviceSpecificValue8-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xFF, (byte) 0x48}, (byte) 0x02));
        encoders.put("TimeZone", new CodecBEncoder(new byte[]{(byte) 0xFF, (byte) 0x1F}, (byte) 0x01));

        encoders.put("LoraDevEUI-0-0-0-0", new CodecBEncoder(new byte[]{(byte) 0x0D, (byte) 0xFF, (byte) 0xFF, (byte) 0x24, (byte) 0xe8}, (byte) 0x08, false, true));

        encoders.put("FabricationNumber", new CodecAEncoder(new byte[]{(byte) 0x78}, (byte) 0x04));
        encoders.put("OperatingTimeBattery", new CodecBEncoder(new byte[]{(byte) 0xFD, (byte) 0x6C}, (byte) 0x03));
        encoders.put("HardwareVersion", new CodecAEncoder(new byte[]{(byte) 0xFD, (byte) 0x0D}, (byte) 0x02));
        encoders.put("NumberOfTimesTheMeterWasStopped", new CodecCEncoder(new byte[]{(byte) 0xFD, (byte) 0x75}, (byte) 0x02));
        encoders.put("OtherSoftwareVersion", new CodecAEncoder(new byte[]{(byte) 0xFD, (byte) 0x0F}, (byte) 0x03));
        encoders.put("DeviceSpecificValue0", new CodecCEncoder(new byte[]{(byte) 0xFF, (byte) 0x40}, (byte) 0x02));
        encoders.put("OpticalScanPeriod", new CodecCEncoder(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x1C}, (byte) 0x01));

        // Sixteen entries under tariff 1 with storages 0 to 15. Only storage 0 carries a non-empty
        // byte array; the rest pass an empty one. The comparator in yieldRaws orders them by
        // storage number, so the storage-0 entry is encoded first in its run.
        ProfileEncoder shortFrameEncoder = new ProfileEncoder();
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-0-0", new CodecCEncoder(new byte[]{(byte) 0xFF, (byte) 0xC4, (byte) 0x1E, (byte) 0x22, (byte) 0x02, (byte) 0x00}, (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-1-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-2-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-3-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-4-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-5-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-6-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-7-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-8-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-9-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-10-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-11-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-12-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-13-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-14-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-15-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        // Registration runs only after all sixteen entries are added, so the map receives the
        // complete run.
        shortFrameEncoder.registerToEncoderMap(encoders);
        // Pattern covering every storage of the tariff-1 run; getProfileKeys returns it.
        multiKeys.add("DeviceSpecificValue4-0-1-[0-9]*-0");

        // Same layout as the short run but under tariff 2 with storages 0 to 31, so the two runs
        // sort apart by tariff.
        ProfileEncoder longFrameEncoder = new ProfileEncoder();
        longFrameEncoder.put("DeviceSpecificValue4-0-2-0-0", new CodecCEncoder(new byte[]{(byte) 0xFF, (byte) 0xC4, (byte) 0x1E, (byte) 0x42, (byte) 0x02, (byte) 0x00}, (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-1-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-2-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-3-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-4-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-5-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-6-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-7-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-8-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-9-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-10-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-11-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-12-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-13-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-14-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-15-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-16-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-17-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-18-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-19-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-20-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-21-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-22-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-23-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-24-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-25-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-26-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-27-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-28-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-29-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-30-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-31-0", new CodecCEncoder(new byte[0], (byte) 0x02, true));
        longFrameEncoder.registerToEncoderMap(encoders);
        // Pattern covering every storage of the tariff-2 run.
        multiKeys.add("DeviceSpecificValue4-0-2-[0-9]*-0");

        // Both access codes also appear in the leading key list of yieldRaws, so they are encoded
        // ahead of the sorted records.
        encoders.put("AccessCodeOperator", new CodecAEncoder(new byte[]{(byte) 0xFD, (byte) 0x13}, (byte) 0x04));
        encoders.put("AccessCodeDeveloper", new CodecAEncoder(new byte[]{(byte) 0xFD, (byte) 0x15}, (byte) 0x04));

        encoders.put("StartProcess-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xFF, (byte) 0x24}, (byte) 0x01));

        codecA = new CodecA();
        codecB = new CodecB();
        codecC = new CodecC();
        codecD = new CodecD();
        codecF = new CodecF();
        codecG = new CodecG();
        codecH = new CodecH();
        codecHex = new CodecHexString();

        this.recordSupplier = conn;
    }

    /**
     * Changes the passed set: rewritten records replace their originals in it before encoding. The
     * list returned holds one byte array per encoded record in output order. Records whose key and
     * name both lack an encoder produce nothing and raise no error.
     */
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {

        List<byte[]> result = new ArrayList<>();

        {
            // Changes are gathered here and applied only after the loop below, so the set is not
            // modified while it is being iterated.
            Set<IMbusRecord> recordsToRemove = new HashSet<>();
            Set<IMbusRecord> recordsToAdd = new HashSet<>();

            MbusKey currentDateTimeKey = new MbusKey("DateAndTime-0-0-0-0");
            MbusKey writeDateTimeKey = new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");

            // A write-time request takes precedence. When it is present, an existing DateAndTime
            // record is not checked for a blank value.
            if (records.containsKey(writeDateTimeKey)) {
                IMbusRecord rec = records.getFirst(writeDateTimeKey);
                // Blank or whitespace-only text means "use the current time".
                if (rec.getValueAsString().trim().equals("")) {
                    // remove write datetime and write current date time
                    recordsToRemove.add(rec);
                    IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, MbusDateTime.now());
                    recordsToAdd.add(dateTimeRecord);
                } else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
                    // parse offset
                    long offset = Long.parseLong(rec.getValueAsString().trim());
                    // remove write datetime and write current date time plus offset
                    recordsToRemove.add(rec);
                    // A signed integer string is added to the current getTime value. A digit
                    // string outside the long range makes Long.parseLong throw
                    // NumberFormatException out of yieldRaws. Text that is neither blank nor an
                    // integer leaves the request record in place unchanged.
                    IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, new MbusDateTime(MbusDateTime.now().getTime() + offset));
                    recordsToAdd.add(dateTimeRecord);
                }
            } else if (records.containsKey(currentDateTimeKey)) {
                // Only a blank DateAndTime value is replaced; a record with a concrete value is
                // encoded as given.
                IMbusRecord rec = records.getFirst(currentDateTimeKey);
                if (rec.getValueAsString().trim().equals("")) {
                    // write current date time
                    recordsToRemove.add(rec);
                    IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, MbusDateTime.now());
                    recordsToAdd.add(dateTimeRecord);
                }
            }

            MbusKey clearSetDayKey = new MbusKey("_APP_CLEAR_SET_DAY_VALUE-0-0-0-0");
            // Whatever its value, this request becomes a Volume record at storage 1 with value 0.
            if (records.containsKey(clearSetDayKey)) {
                IMbusRecord rec = records.getFirst(clearSetDayKey);
                //clear and set to 0
                recordsToRemove.add(rec);
                // Added after the conversion loop has read the set, so this record is not
                // converted; zero is zero in any unit.
                recordsToAdd.add(new MbusRecord(new MbusKey("Volume-0-0-1-0"), 0));
            }

            // Iterates the set as it was before any changes in this block, so records added above
            // are not seen here.
            for (IMbusRecord rec : records) {
                // Matches the whole key string, so only subunit 0 qualifies: "Volume-0-0-1-0"
                // matches, "Volume-1-0-0-0" does not.
                if (rec.getKey().toString().matches("^Volume-0-[0-9]*-[0-9]*-[0-9]*")
                        || rec.getKey().toString().matches("^Volume_AccumulationOfAbsIfNegative-0-[0-9]*-[0-9]*-[0-9]*")) {
                    // Records that are VibProvider instances are left out of conversion and
                    // encoded as they are.
                    if (rec instanceof VibProvider)
                        continue; // this is vib
                    // Plain records are taken to be in cubic metres; a record that is itself a
                    // Volume supplies its own unit.
                    PhysicalQuantity quantity = Volumes.CUBIC_METER;
                    if (rec instanceof Volume) {
                        quantity = (Volume) rec;
                    }

                    recordsToRemove.add(rec);
                    // BigDecimal.intValue drops the fraction. For example 1.2345 m³ gives 1234.5
                    // L, which is encoded as 1234.
                    IMbusRecord volumeRec = new MbusRecord(
                            new MbusKey(rec.getKey().toString()),
                            UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()),
                                    quantity,
                                    Volumes.LITRE)
                                    .intValue()
                    );
                    recordsToAdd.add(volumeRec);
                }
                if (rec.getKey().toString().matches("^Volume_PerInputPulseOnChannel0-0-[0-9]*-[0-9]*-[0-9]*")) {
                    if (rec instanceof VibProvider)
                        continue; // this is vib
                    // Defaults to litres per pulse unless the record is itself a
                    // VolumePulseFactor. For example 2.5 L/pulse gives 2500 mL/pulse; 0.0004
                    // L/pulse gives 0.4, which truncates to 0.
                    PhysicalQuantity quantity = VolumePerPulseUnit.LITRE_PULSE;
                    if (rec instanceof VolumePulseFactor) {
                        quantity = (VolumePulseFactor) rec;
                    }

                    recordsToRemove.add(rec);
                    IMbusRecord volumeRec = new MbusRecord(
                            new MbusKey(rec.getKey().toString()),
                            UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()),
                                    quantity,
                                    VolumePerPulseUnit.MILLILITRE_PULSE)
                                    .intValue()
                    );
                    recordsToAdd.add(volumeRec);
                }
            }

            // Removal runs before addition, so a replacement cannot be taken out again by the
            // removal of its original.
            records.removeAll(recordsToRemove);
            records.addAll(recordsToAdd);
        }

        // Orders by name as text, then numerically by subunit, tariff, storage and function. For
        // example storage 2 sorts before storage 10, where a text comparison would put 10 first.
        Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
            @Override
            public int compare(IMbusRecord rec1, IMbusRecord rec2) {
                IMbusKey key1 = rec1.getKey();
                IMbusKey key2 = rec2.getKey();
                int rv = key1.getName().compareTo(key2.getName());
                if (rv == 0)
                    rv = Integer.valueOf(key1.getSubunit()).compareTo(Integer.valueOf(key2.getSubunit()));
                if (rv == 0)
                    rv = Integer.valueOf(key1.getTariff()).compareTo(Integer.valueOf(key2.getTariff()));
                if (rv == 0)
                    rv = Long.valueOf(key1.getStorage()).compareTo(Long.valueOf(key2.getStorage()));
                if (rv == 0)
                    rv = Integer.valueOf(key1.getFunction()).compareTo(Integer.valueOf(key2.getFunction()));
                return rv;
            }
        };

        // Maps a full key string to another encoder key. When an entry exists, only that target is
        // tried before the name fallback.
        Map<String, String> rewrite = new HashMap<>();

        // Keys encoded before all others, in this list's order. Entries with a full key pull
        // forward only that exact key; a bare name such as DeviceSpecificValue0 pulls forward
        // every record of that name. For example DeviceSpecificValue0 would normally sort after
        // DateAndTime but is emitted before it.
        List<String> preKeys = new ArrayList<>();

        preKeys.add("AccessCodeOperator-0-0-0-0");
        preKeys.add("AccessCodeSystemOperator-0-0-0-0");
        preKeys.add("AccessCodeDeveloper-0-0-0-0");
        preKeys.add("InputType");

        preKeys.add("DeviceSpecificValue0");

        List<String> postKeys = new ArrayList<>();
        RecordEncoder enc;

        // Sorting a copy gives every pass the same deterministic order; the set itself is
        // unordered.
        List<IMbusRecord> recList = new ArrayList<>(records);
        Collections.sort(recList, comparator);
        // The outer loop follows preKeys order and the inner loop the sorted order. Records
        // sharing one leading key therefore come out sorted among themselves.
        for (String key : preKeys) {
            for (IMbusRecord rec : recList) {
                // A record is taken when either its five-part key or its bare name equals the
                // listed key.
                if (!key.equals(keyStr(rec.getKey())) && !key.equals(rec.getKey().getName()))
                    continue;
                enc = null;
                // Lookup falls back from the rewritten or full key to the bare name, so one
                // name-level encoder serves all keys of that name.
                if (rewrite.containsKey(rec.getKey().toString()))
                    enc = encoders.get(rewrite.get(rec.getKey().toString()));
                else
                    enc = encoders.get(rec.getKey().toString());
                if (enc == null)
                    enc = encoders.get(rec.getKey().getName());

                // Listed keys that have no encoder produce nothing.
                if (enc != null) {
                    LOG.debug("Encode : " + rec);
                    byte[] buf = enc.encode(rec);
                    LOG.debug(" to : " + ByteUtils.toHexString(buf));
                    result.add(buf);
                }
            }
        }

        // Main pass in comparator order. It skips records already handled by the leading pass and
        // those reserved for the trailing pass, so no record is encoded twice.
        for (IMbusRecord rec : recList) {
            // Uses the same key-or-name test as the leading pass, keeping the two passes disjoint.
            if (preKeys.contains(keyStr(rec.getKey())) || preKeys.contains(rec.getKey().getName()))
                continue;
            // Only the five-part key is checked here, not the bare name.
            if (postKeys.contains(keyStr(rec.getKey())))
                continue;

            enc = null;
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
        // Trailing pass, encoded after all other records, with the same matching and encoder
        // lookup as the leading pass.
        for (String key : postKeys) {
            for (IMbusRecord rec : recList) {
                if (!key.equals(keyStr(rec.getKey())) && !key.equals(rec.getKey().getName()))
                    continue;
                enc = null;
                if (rewrite.containsKey(rec.getKey().toString()))
                    enc = encoders.get(rewrite.get(rec.getKey().toString()));
                else
                    enc = encoders.get(rec.getKey().toString());
                if (enc == null)
                    enc = encoders.get(rec.getKey().getName());

                if (enc != null) {
                    byte[] buf = enc.encode(rec);
                    LOG.debug("Encode : " + rec +
                            " to : " + ByteUtils.toHexString(buf));
                    // Logs the four numeric key parts in the same order keyStr uses.
                    LOG.debug("Storage : " + rec.getKey().getSubunit() + "-" + rec.getKey().getTariff() + "-" + rec.getKey().getStorage() + "-" + rec.getKey().getFunction());
                    result.add(buf);
                }
            }
        }

        // Returns the order in which the three passes appended the buffers.
        return result;
    }

    /**
     * Returns false for every record, whatever value it holds.
     */
    private boolean checkDatalog(IMbusRecord record) {
        if (record.getValueAsObject() instanceof DataLogConfiguration) {
            DataLogConfiguration newdlc = (DataLogConfiguration) record.getValueAsObject();
            DataLogConfiguration valueAsObject = (DataLogConfiguration) record.getValueAsObject();
        }
        return false;
    }

    /**
     * Builds name-subunit-tariff-storage-function; for example name Volume with storage 1 and the
     * rest 0 gives "Volume-0-0-1-0". The leading and trailing key lists are compared against this
     * form.
     */
    private String keyStr(IMbusKey key) {
        return key.getName() + "-" + key.getSubunit() + "-" + key.getTariff() + "-" + key.getStorage() + "-" + key.getFunction();
    }

    /**
     * Package-private and filled by the constructor; yieldRaws reads it by full key string and by
     * bare name.
     */
    Map<String, RecordEncoder> encoders = new HashMap<>();
    /**
     * Holds the profile key patterns added by the constructor.
     */
    private ArrayList<String> multiKeys = new ArrayList<>();

    @Override
    public Collection<String> getProfileKeys() {
        return multiKeys;
    }

}
