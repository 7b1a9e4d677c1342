/*
 * Turns a set of records into a list of encoded byte arrays, after first rewriting the request
 * against stored device records. The constructor fills two maps: encoders, keyed by bare record
 * name or by full key string, and multiKeys, which maps regex patterns to ProfileEncoder groups.
 * yieldRaws works in phases that queue changes in two shared sets, recordsToAdd and
 * recordsToRemove, and addAndRemoveRecords applies them to the caller's RecordHashSet between
 * phases. The phases complete profile groups, merge parameter activation flags, read the current
 * units from stored VIB bytes, apply requested unit changes, convert values, copy the security key
 * and resolve the date-time request. The result is sorted and encoded with preKeys first;
 * setCopyMode, called beforehand, switches the unit source and disables conversion.
 */
package com.prividex.tasks.supercomp;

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
import com.prividex.mbuscodec.decoding.RawVibProvider;
import com.prividex.mbuscodec.encoding.CodecAEncoder;
import com.prividex.mbuscodec.encoding.CodecBBigEndianEncoder;
import com.prividex.mbuscodec.encoding.CodecBEncoder;
import com.prividex.mbuscodec.encoding.CodecCEncoder;
import com.prividex.mbuscodec.encoding.CodecDEncoder;
import com.prividex.mbuscodec.encoding.CodecFEncoder;
import com.prividex.mbuscodec.encoding.CodecGEncoder;
import com.prividex.mbuscodec.encoding.CodecHEncoder;
import com.prividex.mbuscodec.encoding.CodecLvarHexStrEncoder;
import com.prividex.mbuscodec.encoding.CodecSoftwareAEncoder;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.ProfileKeyProvider;
import com.prividex.mbuscodec.encoding.RecordEncoder;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.VibProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.util.encoding.ProfileEncoder;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyPerPulseUnit;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.MassPerPulseUnit;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.Masses;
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
 * Serves Encodable through yieldRaws and ProfileKeyProvider through getProfileKeys. yieldRaws
 * changes the RecordHashSet it is given in place, so the caller sees the rewritten record set
 * afterwards. The encoder maps are built once per instance in the constructor and are only read
 * after that. configCopy is the only field set after construction.
 */
public final class SupercomPEncoder implements Encodable, SupercomPEncoderConstants, ProfileKeyProvider {


    protected static final Logger LOG = LoggerFactory.getLogger(SupercomPEncoder.class);
    private final CodecA codecA;
    private final CodecB codecB;
    private final CodecC codecC;
    private final CodecD codecD;
    private final CodecF codecF;
    private final CodecG codecG;
    private final CodecH codecH;
    private final CodecHexString codecHex;
    /**
     * Source of stored records. It supplies the units when copy mode is off, and updateCounterUnit
     * and updateCounterPulseFactorUnit read the stored counter and pulse factor values from it.
     */
    private ParametrizedSupplier<IMbusRecord, String> recordSupplier;
    /**
     * False by default. When true, yieldRaws takes units from targetRecordSupplier and passes
     * counter and pulse factor values through unconverted, re-tagging them with the unit instead.
     */
    private boolean configCopy = false;
    /**
     * Unit source used in copy mode; the one- and two-collection constructors set it equal to or
     * alongside recordSupplier.
     */
    private ParametrizedSupplier<IMbusRecord, String> targetRecordSupplier;


    /**
     * With no supplier, yieldRaws skips the whole unit-handling block. Only the security key copy,
     * the date-time replacement, sorting and encoding take place.
     */
    public SupercomPEncoder() {
        this((ParametrizedSupplier<IMbusRecord, String>) null);
    }

    /**
     * The same supplier serves both roles, so copy mode reads units from the same storage as
     * normal mode.
     */
    public SupercomPEncoder(ParametrizedSupplier<IMbusRecord, String> conn){
        this(conn,conn);
    }

    /**
     * The field initializers of encoders and multiKeys run before this body, so both maps exist
     * when the puts below execute. An entry keyed by a bare name such as "Energy" serves every key
     * with that name that has no full-key entry of its own; see findRecordEncoder for the lookup
     * order.
     */
    public SupercomPEncoder(ParametrizedSupplier<IMbusRecord, String> conn, ParametrizedSupplier<IMbusRecord, String> target){
	encoders.put("DateAndTime", new CodecFEncoder(new byte[]{0x6d}));
	encoders.put("Volume", new CodecBEncoder(new byte[]{}, (byte)4, false, false, true));
	encoders.put("Energy", new CodecBEncoder(new byte[]{0x03}, (byte)4, false,false, true));
	encoders.put("Mass", new CodecBEncoder(new byte[]{0x1b}, (byte)4, false,false, true));
	encoders.put("Date", new CodecGEncoder(new byte[]{0x6c}));
	encoders.put("DeviceType", new CodecDEncoder(new byte[]{(byte) 0xfd,0x09}, (byte)1));
	encoders.put("IdentificationNumber", new CodecAEncoder(new byte[]{0x79}, (byte)4));
	// A CodecBEncoder given only a prefix and a length uses the constructor form with fewer flags.
	// The counter entries above pass three extra booleans instead.
	encoders.put("DurationOfTariff", new CodecBEncoder(new byte[]{(byte) 0xfd, 0x32}, (byte)2));

        //Calibr Mode
	encoders.put("Energy_PerInputPulseOnChannel0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Volume_PerInputPulseOnChannel0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Mass_PerInputPulseOnChannel0", new CodecHEncoder(new byte[]{}, false,false, true));

	// The full key (tariff 6 in keyStr's field order) gets a 1-byte encoder with its own prefix.
	// All other PeriodOfNominalDataTransmissions keys fall back to the 2-byte bare-name entry
	// below.
	encoders.put("PeriodOfNominalDataTransmissions-0-6-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3f}, (byte)1));
	encoders.put("PeriodOfNominalDataTransmissions", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte)2));
	encoders.put("SecurityKey", new CodecLvarHexStrEncoder(new byte[]{(byte) 0xfd, 0x19}, (byte)16));
        // The JoinEUI entry uses the big-endian variant, while LoraDevEUI-0-0-0-0 below uses the
        // plain CodecBEncoder with the same length. The two keys are encoded with different byte
        // orders handling.
        encoders.put("LoraJoinEUI-0-0-0-0", new CodecBBigEndianEncoder(new byte[]{0x0d,(byte)0xff,(byte)0xff,0x25,(byte)0xe8}, (byte)8, false, true));
	encoders.put("DeviceSpecificValue8-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xff, 0x48}, (byte)2));
        encoders.put("TimeZone", new CodecBEncoder(new byte[]{(byte) 0xff, 0x1f}, (byte)1));
        encoders.put("Timeout", new CodecCEncoder(new byte[]{(byte) 0xff, 0x13}, (byte)1));

        encoders.put("LoraDevEUI-0-0-0-0", new CodecBEncoder(new byte[]{0x0d,(byte)0xff,(byte)0xff,0x24,(byte)0xe8}, (byte)8, false, true));
	// Bare-name entry for FabricationNumber. FabricationNumber-1-0-0-0 is overridden by the
	// full-key CodecCEncoder on the next line, because findRecordEncoder tries the full key first.
	encoders.put("FabricationNumber", new CodecAEncoder(new byte[]{0x78}, (byte)4));
	encoders.put("FabricationNumber-1-0-0-0", new CodecCEncoder(new byte[]{0x78}, (byte)4));
	encoders.put("OperatingTimeBattery", new CodecBEncoder(new byte[]{(byte) 0xfd, 0x6c}, (byte)4));
	encoders.put("NumberOfTimesTheMeterWasStopped", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x75}, (byte)1));
        encoders.put("OtherSoftwareVersion", new CodecSoftwareAEncoder(new byte[]{(byte) 0xfd, 0x0f}, (byte)4));
        encoders.put("DeviceSpecificValue0", new CodecCEncoder(new byte[]{(byte) 0xff, 0x40}, (byte)2));
        encoders.put("OpticalScanPeriod", new CodecCEncoder(new byte[]{(byte) 0xff, (byte) 0xff, 0x1C}, (byte)1));
	// The two StateOfParameterActivation entries receive the merged subunit-0 records that
	// yieldRaws builds from the subunit 1 and 2 requests.
	encoders.put("StateOfParameterActivation_OR", new CodecCEncoder(new byte[]{(byte) 0xfd, (byte) 0xe6, 0x3}, (byte)4));
	encoders.put("StateOfParameterActivation_AND_NOT", new CodecCEncoder(new byte[]{(byte) 0xfd, (byte) 0xe6, 0x6}, (byte)4));

        // Each ProfileEncoder holds one group of keys that share name, subunit and tariff and
        // differ only in storage. registerToEncoderMap adds the group's keys to encoders, and the
        // multiKeys pattern lets yieldRaws complete a partial request for the group from storage.
        ProfileEncoder shortFrameEncoder = new ProfileEncoder();

	// Only storage 0 of each group carries the six-byte prefix; the following entries have an
	// empty prefix. The storage-0 entry therefore leads the group's frame, which the sort in
	// yieldRaws keeps first because it orders by storage number.
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,(byte) 0xc4,0x1e,0x22, 2, 0}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-1-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-2-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-3-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-4-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-5-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-6-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-7-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-8-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-9-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-10-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-11-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-12-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-13-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-14-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	shortFrameEncoder.put("DeviceSpecificValue4-0-1-15-0", new CodecCEncoder(new byte[]{}, (byte)2, true));

	shortFrameEncoder.registerToEncoderMap(encoders);
	// The pattern accepts any storage digits, for example DeviceSpecificValue4-0-1-7-0 or
	// DeviceSpecificValue4-0-1-40-0. Only storages 0 to 15 have encoders in this group, so keys
	// outside that range match the pattern but find no full-key encoder.
	multiKeys.put("DeviceSpecificValue4-0-1-[0-9]*-0", shortFrameEncoder);

        ProfileEncoder slave1ShortFrameEncoder = new ProfileEncoder();

	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,(byte) 0xc4,0x1e,0x22, 2, 0}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-1-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-2-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-3-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-4-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-5-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-6-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-7-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-8-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-9-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-10-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-11-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-12-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-13-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-14-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1ShortFrameEncoder.put("DeviceSpecificValue4-0-2-15-0", new CodecCEncoder(new byte[]{}, (byte)2, true));

	slave1ShortFrameEncoder.registerToEncoderMap(encoders);
	multiKeys.put("DeviceSpecificValue4-0-2-[0-9]*-0", slave1ShortFrameEncoder);

        ProfileEncoder slave2ShortFrameEncoder = new ProfileEncoder();

	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,(byte) 0xc4,0x1e,0x22, 2, 0}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-1-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-2-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-3-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-4-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-5-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-6-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-7-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-8-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-9-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-10-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-11-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-12-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-13-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-14-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2ShortFrameEncoder.put("DeviceSpecificValue4-0-3-15-0", new CodecCEncoder(new byte[]{}, (byte)2, true));

	slave2ShortFrameEncoder.registerToEncoderMap(encoders);
	multiKeys.put("DeviceSpecificValue4-0-3-[0-9]*-0", slave2ShortFrameEncoder);


        // The groups for tariffs 4 to 6 have 32 entries (storage 0 to 31), against 16 for tariffs
        // 1 to 3. Their storage-0 prefix differs from the shorter groups only in the fourth byte.
        ProfileEncoder longFrameEncoder = new ProfileEncoder();

	longFrameEncoder.put("DeviceSpecificValue4-0-4-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,(byte) 0xc4,0x1e,0x42, 2, 0}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-1-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-2-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-3-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-4-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-5-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-6-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-7-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-8-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-9-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-10-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-11-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-12-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-13-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-14-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-15-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-16-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-17-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-18-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-19-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-20-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-21-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-22-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-23-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-24-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-25-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-26-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-27-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-28-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-29-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-30-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	longFrameEncoder.put("DeviceSpecificValue4-0-4-31-0", new CodecCEncoder(new byte[]{}, (byte)2, true));

	longFrameEncoder.registerToEncoderMap(encoders);
	multiKeys.put("DeviceSpecificValue4-0-4-[0-9]*-0", longFrameEncoder);

        ProfileEncoder slave1LongFrameEncoder = new ProfileEncoder();

	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,(byte) 0xc4,0x1e,0x42, 2, 0}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-1-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-2-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-3-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-4-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-5-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-6-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-7-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-8-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-9-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-10-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-11-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-12-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-13-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-14-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-15-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-16-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-17-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-18-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-19-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-20-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-21-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-22-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-23-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-24-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-25-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-26-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-27-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-28-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-29-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-30-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave1LongFrameEncoder.put("DeviceSpecificValue4-0-5-31-0", new CodecCEncoder(new byte[]{}, (byte)2, true));

	slave1LongFrameEncoder.registerToEncoderMap(encoders);
	multiKeys.put("DeviceSpecificValue4-0-5-[0-9]*-0", slave1LongFrameEncoder);

        ProfileEncoder slave2LongFrameEncoder = new ProfileEncoder();

	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,(byte) 0xc4,0x1e,0x42, 2, 0}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-1-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-2-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-3-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-4-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-5-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-6-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-7-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-8-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-9-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-10-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-11-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-12-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-13-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-14-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-15-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-16-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-17-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-18-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-19-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-20-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-21-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-22-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-23-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-24-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-25-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-26-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-27-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-28-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-29-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-30-0", new CodecCEncoder(new byte[]{}, (byte)2, true));
	slave2LongFrameEncoder.put("DeviceSpecificValue4-0-6-31-0", new CodecCEncoder(new byte[]{}, (byte)2, true));

	slave2LongFrameEncoder.registerToEncoderMap(encoders);
	multiKeys.put("DeviceSpecificValue4-0-6-[0-9]*-0", slave2LongFrameEncoder);


	// Tariff 3 and tariff 4 keys at subunits 1 and 2 get their own encoders. These are the
	// remainder and reversal-remainder keys that updateCounterUnit writes as zero, and the
	// conversion loop in yieldRaws does not match them.
	encoders.put("Energy-1-3-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Energy-2-3-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Volume-1-3-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Volume-2-3-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Mass-1-3-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Mass-2-3-0-0", new CodecHEncoder(new byte[]{}, false,false, true));

	encoders.put("Energy-1-4-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Energy-2-4-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Volume-1-4-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Volume-2-4-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Mass-1-4-0-0", new CodecHEncoder(new byte[]{}, false,false, true));
	encoders.put("Mass-2-4-0-0", new CodecHEncoder(new byte[]{}, false,false, true));

	// The access codes are listed in preKeys, so yieldRaws encodes them ahead of every other
	// record.
	encoders.put("AccessCodeOperator", new CodecAEncoder(new byte[]{(byte) 0xfd,0x13}, (byte)4));
	encoders.put("AccessCodeDeveloper", new CodecAEncoder(new byte[]{(byte) 0xfd,0x15}, (byte)4));
	encoders.put("StartProcess-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xff,0x24}, (byte)1));

	codecA = new CodecA();
	codecB = new CodecB();
	codecC = new CodecC();
	codecD = new CodecD();
	codecF = new CodecF();
	codecG = new CodecG();
	codecH = new CodecH();
	codecHex = new CodecHexString();
        // Either supplier may be null. yieldRaws checks only the one selected by configCopy.
        recordSupplier = conn;
        targetRecordSupplier = target;
    }

    /**
     * Wraps the collection so that lookups are made by key string; both roles are served by the
     * same records.
     */
    public SupercomPEncoder(Collection<IMbusRecord> records){
        this(records,records);
    }

    /**
     * Map-backed supplier built from a record collection. It lets yieldRaws look stored records up
     * by key string, as it does with any ParametrizedSupplier.
     */
    private static class ParamSupplier implements ParametrizedSupplier<IMbusRecord,String>{
	private HashMap<String,IMbusRecord> myMap;
	public ParamSupplier(Collection<IMbusRecord> r){
		myMap = new HashMap<String,IMbusRecord>();
		for (IMbusRecord rec:r){
			// Indexed by the key's toString. If two records share a key, the later one in
			// iteration order replaces the earlier.
			myMap.put(rec.getKey().toString(),rec);
		}
	}
	/**
	 * Returns null for a key that is not in the collection. yieldRaws and the update helpers treat
	 * null as "not stored".
	 */
	@Override public IMbusRecord get(String param){
		return myMap.get(param);
	}
    }

    /**
     * Each collection gets its own map, so the records used in copy mode can differ from the
     * stored records.
     */
    public SupercomPEncoder(Collection<IMbusRecord> records, Collection<IMbusRecord> target){
        this(new ParamSupplier(records), new ParamSupplier(target));
    }

    /**
     * Read at the start of each yieldRaws call and by the update helpers, so it must be set before
     * yieldRaws is called.
     */
    public void setCopyMode(boolean copy){
        this.configCopy = copy;
    }

    /**
     * Encodes all records contained by given HashSet.
     *
     * @param records HashSet containing records
     * @return list of encoded records
     */
    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records){
        // The two sets hold the queued edits of each phase. They are reused from phase to phase
        // and emptied by addAndRemoveRecords, so edits are never applied twice.
        final List<byte[]> result = new ArrayList<>();
        Set<IMbusRecord> recordsToRemove = new HashSet<IMbusRecord>();
        Set<IMbusRecord> recordsToAdd = new HashSet<IMbusRecord>();
	LOG.debug("I"+(recordSupplier!=null ? "" : " don't")+" have recordSupplier");
        // In copy mode units come from the target storage, otherwise from recordSupplier. If the
        // chosen supplier is null, everything up to the security-key step is skipped and the
        // records are encoded as given.
        ParametrizedSupplier<IMbusRecord, String> unitRecordProvider = this.configCopy ? this.targetRecordSupplier : this.recordSupplier;
        if (unitRecordProvider != null) {
            int flags_set = 0;
            int flags_clear = 0;
            //Firstly, see if we are configuration profiles,
            //and if so, find out the keys to fill in
            for (IMbusRecord rec:records){
                // Keys are matched as strings. Reading them in keyStr's field order gives
                // name-subunit-tariff-storage-function.
                String s = rec.getKey().toString();
                for (String mk:multiKeys.keySet()) {
                    // Profile completion: if the request holds, for example,
                    // DeviceSpecificValue4-0-1-3-0, every other key of that group that is stored
                    // but not requested is queued. The whole group is then encoded together. Adds
                    // are deferred because records is being iterated here.
                    if (s.matches(mk)) {
                        for (String k:multiKeys.get(mk).getKeyList())
                            if (!records.containsKey(new MbusKey(k)) && unitRecordProvider.get(k)!=null)
                                recordsToAdd.add(unitRecordProvider.get(k)); //Add record from storage to this request
                    }
                }


                //StateOfParameterActivation -- we need to work out from the StateOfParameterActivation_OR and AND_NOT
                if (s.matches("StateOfParameterActivation_OR-[12]-0-0-0")) {
                    // Values from subunits 1 and 2 are ORed together. For example, OR-1 with value
                    // 1 and OR-2 with value 4 give flags_set 5, which becomes a single
                    // StateOfParameterActivation_OR-0-0-0-0 record with value 5.
                    flags_set |= rec.getValueAsInteger();
                    recordsToRemove.add(rec);
                } else if (s.matches("StateOfParameterActivation_AND_NOT-[12]-0-0-0")) {
                    flags_clear |= rec.getValueAsInteger();
                    recordsToRemove.add(rec);
                }
            }
            // If the combined flags are 0, no merged record is added. The subunit 1 and 2
            // originals are still removed, so nothing is encoded for them.
            if (flags_set!=0) {
                recordsToAdd.add(new MbusRecord(new MbusKey("StateOfParameterActivation_OR-0-0-0-0"),flags_set));
            }
            if (flags_clear!=0) {
                recordsToAdd.add(new MbusRecord(new MbusKey("StateOfParameterActivation_AND_NOT-0-0-0-0"),flags_clear));
            }
            // Applies the profile and flag edits before units are read, so the record set seen by
            // the later phases already includes them.
            addAndRemoveRecords(records, recordsToRemove, recordsToAdd);
            // Index 0 holds the unit of subunit 1 and index 1 the unit of subunit 2. A null entry
            // means no unit is known for that subunit.
            SupercomPInputUnit inUnit[] = new SupercomPInputUnit[2];
            SupercomPInputPulseFactorDisplayUnit inPfUnit[] = new SupercomPInputPulseFactorDisplayUnit[2];
            byte[] tmpVib;
            // Debug logging only. The instanceof checks keep the casts from running on records
            // that are missing or carry no VIB.
            if (unitRecordProvider.get("Energy-1-0-0-0")instanceof VibProvider) {
                LOG.debug("Energy vib data is {}", ByteUtils.toHexString(((VibProvider) unitRecordProvider.get("Energy-1-0-0-0")).getVibValue()));

            }
            if (unitRecordProvider.get("Volume-1-0-0-0")instanceof VibProvider) {
                LOG.debug("Volume vib data is {}", ByteUtils.toHexString(((VibProvider) unitRecordProvider.get("Volume-1-0-0-0")).getVibValue()));

            }
            if (unitRecordProvider.get("Mass-1-0-0-0")instanceof VibProvider) {
                LOG.debug("Mass vib data is {}", ByteUtils.toHexString(((VibProvider) unitRecordProvider.get("Mass-1-0-0-0")).getVibValue()));

            }
            // The stored counter records are tried in the order Energy, Volume, Mass, and the
            // first non-empty raw VIB gives the unit code in its first byte. The byte is
            // sign-extended by the int cast, so 0x85 arrives as -123.
            if ((tmpVib = findVib(unitRecordProvider, "Energy-1-0-0-0", "Volume-1-0-0-0", "Mass-1-0-0-0")) != null) {
                inUnit[0] = SupercomPInputUnit.fromIntegerValue((int) tmpVib[0]);
            } else {
                inUnit[0] = null;
            }
            if ((tmpVib = findVib(unitRecordProvider, "Energy-2-0-0-0", "Volume-2-0-0-0", "Mass-2-0-0-0")) != null) {
                inUnit[1] = SupercomPInputUnit.fromIntegerValue((int) tmpVib[0]);
            } else {
                inUnit[1] = null;
            }
            LOG.debug("In unit 1 {}, 2 {}", inUnit[0], inUnit[1]);

            if ((tmpVib = findVib(unitRecordProvider, "Energy_PerInputPulseOnChannel0-1-0-0-0", "Volume_PerInputPulseOnChannel0-1-0-0-0", "Mass_PerInputPulseOnChannel0-1-0-0-0")) != null) {
                // The pulse factor display unit code is read as a 16-bit value from the start of
                // the stored pulse factor record's raw VIB.
                inPfUnit[0] = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue((int) ByteUtils.getShort(false, tmpVib, 0));
            }else{
                inPfUnit[0] = null;
            }
            if ((tmpVib = findVib(unitRecordProvider, "Energy_PerInputPulseOnChannel0-2-0-0-0", "Volume_PerInputPulseOnChannel0-2-0-0-0", "Mass_PerInputPulseOnChannel0-2-0-0-0")) != null) {
                inPfUnit[1] = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue((int) ByteUtils.getShort(false, tmpVib, 0));
            }else{
                inPfUnit[1] = null;
            }
            LOG.debug("In pulse factor unit 1 {}, 2 {}", inPfUnit[0], inPfUnit[1]);

            //extract this input unit from the command
            //and reencode the register
            SupercomPInputPulseFactorDisplayUnit newInPfUnit1 = null;
            // These remain null unless the request carries the matching _APP_ record. The stored
            // units then stay in effect.
            SupercomPInputPulseFactorDisplayUnit newInPfUnit2 = null;
            SupercomPInputUnit newInUnit1 = null;
            SupercomPInputUnit newInUnit2 = null;
            // The _APP_ records carry the requested unit code as an integer. They are not removed
            // here and are encoded later only if an encoder is registered under their name.
            if (records.containsKey(new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0"))){
                newInPfUnit1 = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(records.getFirst(new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0")).getValueAsInteger());
                // The pulse factor change is queued before the counter unit change. inPfUnit keeps
                // the stored value, so the pulse factor conversion loop below uses the stored
                // display unit.
                updateCounterPulseFactorUnit(1, records, recordsToRemove, recordsToAdd, inPfUnit[0], newInPfUnit1, configCopy);
            }
            if (records.containsKey(new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0"))) {
                newInPfUnit2 = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(records.getFirst(new MbusKey("_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0")).getValueAsInteger());
                updateCounterPulseFactorUnit(2, records, recordsToRemove, recordsToAdd, inPfUnit[1], newInPfUnit2, configCopy);
            }
            if (records.containsKey(new MbusKey("_APP_COUNTER_UNIT-1-0-0-0"))) {
                newInUnit1 = SupercomPInputUnit.fromIntegerValue(records.getFirst(new MbusKey("_APP_COUNTER_UNIT-1-0-0-0")).getValueAsInteger());
                LOG.debug("New in unit 1 {}", newInUnit1);
                // Queues the counter records rewritten in the new unit. The edits take effect only
                // at the next addAndRemoveRecords call.
                updateCounterUnit(1,records,recordsToRemove,recordsToAdd,newInUnit1);
            }
            if (records.containsKey(new MbusKey("_APP_COUNTER_UNIT-2-0-0-0"))) {
                newInUnit2 = SupercomPInputUnit.fromIntegerValue(records.getFirst(new MbusKey("_APP_COUNTER_UNIT-2-0-0-0")).getValueAsInteger());
                updateCounterUnit(2,records,recordsToRemove,recordsToAdd,newInUnit2);
            }
            // From here on inUnit holds the requested unit where one was given. The init-history
            // rename and the counter conversion therefore write in the new unit.
            if (newInUnit1!=null) {
                inUnit[0] = newInUnit1;
            }
            if (newInUnit2!=null) {
                inUnit[1] = newInUnit2;
            }

            //so now the unit and pulse factor unit should be bootstrapped.

            for (IMbusRecord rec : records) {
                // An initial-history request is renamed to the counter name of the active unit
                // while keeping the key suffix. For example, with prefix "Volume",
                // "_APP_INIT_HISTORY-1-0-1-0" becomes "Volume-1-0-1-0". If no unit is known for
                // the subunit, either stored or requested, the request is left as is and not encoded.
                if (inUnit[0] != null && rec.getKey().toString().matches("_APP_INIT_HISTORY-1-[01]-1-0")) {
                    recordsToRemove.add(rec);
		    LOG.debug("new key is {}", inUnit[0].getRecordNamePrefix() + "-" + rec.getKey().toString().split("-", 2)[1]);
                    recordsToAdd.add(inUnit[0].getWriteRecord(new MbusKey(inUnit[0].getRecordNamePrefix() + "-" + rec.getKey().toString().split("-", 2)[1]), rec.getValueAsDouble()));
                }
                if (inUnit[1] != null && rec.getKey().toString().matches("_APP_INIT_HISTORY-2-[01]-1-0")) {
                    recordsToRemove.add(rec);
		    LOG.debug("new key is {}", inUnit[1].getRecordNamePrefix() + "-" + rec.getKey().toString().split("-", 2)[1]);
                    recordsToAdd.add(inUnit[1].getWriteRecord(new MbusKey(inUnit[1].getRecordNamePrefix() + "-" + rec.getKey().toString().split("-", 2)[1]), rec.getValueAsDouble()));
                }
            }

            // Applies the unit-change and init-history edits together. The conversion loop below
            // then sees the renamed history records and the rewritten counters.
            addAndRemoveRecords(records, recordsToRemove, recordsToAdd);
            for (IMbusRecord rec : records) {
                // Matches subunit 1 or 2, tariff 0 or 1, storage 0 or 20, function 0. For example,
                // Volume-2-1-20-0 matches but Volume-1-3-0-0 and Volume-1-0-1-0 do not. Records
                // that already implement VibProvider are passed on unchanged.
                if (rec.getKey().toString().matches("^Volume-[12]-[0-1]-2?0-0$") && !(rec instanceof VibProvider)) {
                    // A plain record's value is taken to be in cubic meters. A record that is
                    // itself a Volume brings its own unit.
                    PhysicalQuantity quantity = Volumes.CUBIC_METER;
                    if (rec instanceof Volume) {
                        quantity = (Volume) rec;
                    }
                    recordsToRemove.add(rec);
                    // The patterns allow only subunits 1 and 2, so subunit 1 selects index 0 and
                    // subunit 2 selects index 1.
                    SupercomPInputUnit myUnit = rec.getKey().getSubunit() == 1 ? inUnit[0] : inUnit[1];
                    if (myUnit == null) {
                        LOG.debug("myUnit is null for record " + rec.getKey() + " with inUnit[0] = " + inUnit[0] + " with inUnit[1] = " + inUnit[1]);
                        // With no stored or requested unit, the record is written in UNIT_1_M3
                        // rather than being dropped.
                        myUnit = SupercomPInputUnit.UNIT_1_M3;
                    }
                    IMbusRecord volumeRec;
                    if (configCopy) {
                        //When copying we copy the record with whatever unit it has.
                        volumeRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()),rec.getValueAsDouble());
                    } else {
                        // Converts through BigDecimal from the record's quantity to the device
                        // unit. getWriteRecord then rebuilds the record under the same key in that
                        // unit.
                        volumeRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()), UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()), quantity, myUnit).doubleValue());
                    }
                    recordsToAdd.add(volumeRec);
                }
                if (rec.getKey().toString().matches("^Energy-[12]-[0-1]-2?0-0$") && !(rec instanceof VibProvider)) {
                    // Same handling as the volume branch, with kilowatt-hours as the default
                    // source quantity and UNIT_1_kWh as the fallback device unit.
                    PhysicalQuantity quantity = EnergyUnit.KILO_WATT_HOUR;
                    if (rec instanceof Energy) {
                        quantity = (Energy) rec;
                    }
                    recordsToRemove.add(rec);
                    SupercomPInputUnit myUnit = rec.getKey().getSubunit() == 1 ? inUnit[0] : inUnit[1];
                    if (myUnit == null) {
                        LOG.debug("myUnit is null for record " + rec.getKey() + " with inUnit[0] = " + inUnit[0] + " with inUnit[1] = " + inUnit[1]);
                        myUnit = SupercomPInputUnit.UNIT_1_kWh;
                    }
                    IMbusRecord energyRec;
                    if (configCopy) {
                        //When copying we copy the record with whatever unit it has.
                        energyRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()),rec.getValueAsDouble());
                    } else {
                        energyRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()), UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()), quantity, myUnit).doubleValue());
                    }
                    recordsToAdd.add(energyRec);
                }
                if (rec.getKey().toString().matches("^Mass-[12]-[0-1]-2?0-0$") && !(rec instanceof VibProvider)) {
                    // Same handling again, with kilograms as the default source quantity and
                    // UNIT_1_KG as the fallback.
                    PhysicalQuantity quantity = Masses.KILOGRAMS;
                    if (rec instanceof Mass) {
                        quantity = (Mass) rec;
                    }
                    recordsToRemove.add(rec);
                    SupercomPInputUnit myUnit = rec.getKey().getSubunit() == 1 ? inUnit[0] : inUnit[1];
                    if (myUnit == null) {
                        LOG.debug("myUnit is null for record " + rec.getKey() + " with inUnit[0] = " + inUnit[0] + " with inUnit[1] = " + inUnit[1]);
                        myUnit = SupercomPInputUnit.UNIT_1_KG;
                    }
                    IMbusRecord massRec;
                    if (configCopy) {
                        //When copying we copy the record with whatever unit it has.
                        massRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()),rec.getValueAsDouble());
                    } else {
                        massRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()), UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()), quantity, myUnit).doubleValue());
                    }
                    recordsToAdd.add(massRec);
                }
                // Pulse factor records at subunit 1 or 2 with any tariff, storage and function
                // digits. The display unit comes from inPfUnit rather than inUnit.
                if (rec.getKey().toString().matches("^Volume_PerInputPulseOnChannel0-[12]-[0-9]*-[0-9]*-[0-9]*") && !(rec instanceof VibProvider)) {
                    PhysicalQuantity quantity = VolumePerPulseUnit.M3_PER_PULSE;
                    if (rec instanceof VolumePulseFactor) {
                        quantity = (VolumePulseFactor) rec;
                    }
                    recordsToRemove.add(rec);
                    SupercomPInputPulseFactorDisplayUnit myUnit = rec.getKey().getSubunit() == 1 ? inPfUnit[0] : inPfUnit[1];
                    if (myUnit == null) {
                        LOG.debug("myUnit is null for record " + rec.getKey() + " with inUnit[0] = " + inUnit[0] + " with inUnit[1] = " + inUnit[1]);
                        myUnit = SupercomPInputPulseFactorDisplayUnit.PF_1_0_M3_PER_PULSE;
                    }
                    // The record was already queued for removal. If the display unit is not a
                    // volume pulse factor, for instance a mass-per-pulse unit, nothing replaces it
                    // and the record is not encoded.
                    if (myUnit.get() instanceof VolumePulseFactor) {
                        IMbusRecord volumePfRec;
                        if (configCopy) {
                            //When copying we copy the record with whatever unit it has.
                            volumePfRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()),rec.getValueAsDouble());
                        } else {
                            volumePfRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()), UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()), quantity, (VolumePulseFactor) myUnit.get()).doubleValue());
                        }
                        recordsToAdd.add(volumePfRec);
                    }
                }
                if (rec.getKey().toString().matches("^Energy_PerInputPulseOnChannel0-[12]-[0-9]*-[0-9]*-[0-9]*") && !(rec instanceof VibProvider)) {
                    // Energy pulse factors default to megajoules per pulse as the source quantity
                    // and to PF_1_0_MEGA_JOULE_PER_PULSE as the display unit.
                    PhysicalQuantity quantity = EnergyPerPulseUnit.MJ_PER_PULSE;
                    if (rec instanceof EnergyPulseFactor) {
                        quantity = (EnergyPulseFactor) rec;
                    }
                    recordsToRemove.add(rec);
                    SupercomPInputPulseFactorDisplayUnit myUnit = rec.getKey().getSubunit() == 1 ? inPfUnit[0] : inPfUnit[1];
                    if (myUnit == null) {
                        LOG.debug("myUnit is null for record " + rec.getKey() + " with inUnit[0] = " + inUnit[0] + " with inUnit[1] = " + inUnit[1]);
                        myUnit = SupercomPInputPulseFactorDisplayUnit.PF_1_0_MEGA_JOULE_PER_PULSE;
                    }
                    if (myUnit.get() instanceof EnergyPulseFactor) {
                        IMbusRecord energyPfRec;
                        if (configCopy) {
                            //When copying we copy the record with whatever unit it has.
                            energyPfRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()),rec.getValueAsDouble());
                        } else {
                            energyPfRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()), UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()), quantity, (EnergyPulseFactor) myUnit.get()).doubleValue());
                        }
                        recordsToAdd.add(energyPfRec);
                    }
                }
                if (rec.getKey().toString().matches("^Mass_PerInputPulseOnChannel0-[12]-[0-9]*-[0-9]*-[0-9]*") && !(rec instanceof VibProvider)) {
                    // Mass pulse factors default to kilograms per pulse. As with the other kinds,
                    // a display unit of another kind drops the record.
                    PhysicalQuantity quantity = MassPerPulseUnit.KILOGRAMS_PER_PULSE;
                    if (rec instanceof MassPulseFactor) {
                        quantity = (MassPulseFactor) rec;
                    }
                    recordsToRemove.add(rec);
                    SupercomPInputPulseFactorDisplayUnit myUnit = rec.getKey().getSubunit() == 1 ? inPfUnit[0] : inPfUnit[1];
                    if (myUnit == null) {
                        LOG.debug("myUnit is null for record " + rec.getKey() + " with inUnit[0] = " + inUnit[0] + " with inUnit[1] = " + inUnit[1]);
                        myUnit = SupercomPInputPulseFactorDisplayUnit.PF_1_0_KG_PER_PULSE;
                    }
                    if (myUnit.get() instanceof MassPulseFactor) {
                        IMbusRecord massPfRec;
                        if (configCopy) {
                            massPfRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()),rec.getValueAsDouble());
                        } else {
                            massPfRec = myUnit.getWriteRecord(new MbusKey(rec.getKey().toString()), UnitConverter.convert(BigDecimal.valueOf(rec.getValueAsDouble()), quantity, (MassPulseFactor) myUnit.get()).doubleValue());
                        }
                        recordsToAdd.add(massPfRec);
                    }
                }
            }
        }
        //Copy the application security key to the network security key
        MbusKey nwKey = new MbusKey("SecurityKey-0-0-0-0");
        MbusKey appKey = new MbusKey("SecurityKey-1-0-0-0");
        if (records.containsKey(appKey)) {
        	IMbusRecord rec = records.getFirst(appKey);
                IMbusRecord netKeyRecord = new MbusRecord(nwKey, rec.getValueAsObject());
                recordsToAdd.add(netKeyRecord);
        }

        //Replace _APP_WRITE_DATE_TIME_WITH_OFFSET by DateAndTime-0-0-0-0
        MbusKey currentDateTimeKey = new MbusKey("DateAndTime-0-0-0-0");
        // The pseudo-record is replaced by a DateAndTime-0-0-0-0 record. A blank value means the
        // current time.
        MbusKey writeDateTimeKey = new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");
        if (records.containsKey(writeDateTimeKey)) {
            IMbusRecord rec = records.getFirst(writeDateTimeKey);
            if (rec.getValueAsString().trim().equals("")) {
            	recordsToRemove.add(rec);
                IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, MbusDateTime.now());
                recordsToAdd.add(dateTimeRecord);
            } else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
		long offset = Long.parseLong(rec.getValueAsString().trim());
            	recordsToRemove.add(rec);
                IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, new MbusDateTime(MbusDateTime.now().getTime() + offset));
                recordsToAdd.add(dateTimeRecord);
	    }
        }

        // Applies the edits from the conversion loop, the security key step and the date-time
        // step. After this the set is no longer changed.
        addAndRemoveRecords(records, recordsToRemove, recordsToAdd);

        // Orders records by name, then subunit, tariff, storage and function. For example,
        // Energy-1-0-0-0 comes before Volume-1-0-0-0, and Volume-1-0-1-0 comes before
        // Volume-1-0-20-0 because storage is compared as a number.
        Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
            @Override
            public int compare(IMbusRecord left, IMbusRecord right) {
                IMbusKey leftKey = left.getKey();
                IMbusKey rightKey = right.getKey();
                int rv = leftKey.getName().compareTo(rightKey.getName());
                if (rv == 0) {
                    rv = Integer.valueOf(leftKey.getSubunit()).compareTo(rightKey.getSubunit());
                }
                if (rv == 0) {
                    rv = Integer.valueOf(leftKey.getTariff()).compareTo(rightKey.getTariff());
                }
                if (rv == 0) {
                    // Storage is compared as a long, so values that do not fit an int still order
                    // correctly.
                    rv = Long.valueOf(leftKey.getStorage()).compareTo(Long.valueOf(rightKey.getStorage()));
                }
                if (rv == 0) {
                    rv = Integer.valueOf(leftKey.getFunction()).compareTo(rightKey.getFunction());
                }
                return rv;
            }
        };

        //pre and post keys may be needed if some supporting keys have to be sent in in certain order
        List<String> preKeys = new ArrayList<String>();
        preKeys.add("AccessCodeOperator-0-0-0-0");
        preKeys.add("AccessCodeSystemOperator-0-0-0-0");
        preKeys.add("AccessCodeDeveloper-0-0-0-0");
        preKeys.add("InputType");
	preKeys.add("DeviceSpecificValue0");

        List<String> postKeys = new ArrayList<String>();

        // The sort works on a copy of the set. The sorted order decides the output order within
        // each of the three passes.
        List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
        Collections.sort(recList, comparator);

        // The outer loop follows preKeys order, so all AccessCodeOperator records are encoded
        // before AccessCodeSystemOperator ones, whatever the sort placed first.
        for (String key:preKeys)
            for (IMbusRecord rec:recList)
                if (key.equals(keyStr(rec.getKey())) || key.equals(rec.getKey().getName())) {
                    RecordEncoder enc = null;
                    enc = findRecordEncoder(rec);
                    // A record with no registered encoder is skipped without error and produces no
                    // output.
                    if (enc != null) {
                        LOG.debug("Encode : " + rec.toString());
                        final byte[] buf = enc.encode(rec);
                        LOG.debug(" to : " + ByteUtils.toHexString(buf));
                        result.add(buf);
                    }
                }
        for (IMbusRecord rec:recList) {
            // Skips records already handled by the pre pass, which matched by full key or by name.
            // postKeys is checked here by full key string only.
            if (!preKeys.contains(keyStr(rec.getKey())) && !preKeys.contains(rec.getKey().getName()) && !postKeys.contains(keyStr(rec.getKey()))) {
                RecordEncoder enc = null;
                enc = findRecordEncoder(rec);
                if (enc != null) {
                    LOG.debug("Encode : {} with {} ({})", rec, enc, enc.getClass());
                    final byte[] buf = enc.encode(rec);
                    LOG.debug(" to : " + ByteUtils.toHexString(buf));
                    result.add(buf);
                }
            }
        }
        // Keys in postKeys are encoded after all others, in list order, and match by full key or
        // name as in the pre pass.
        for (String key:postKeys)
            for (IMbusRecord rec:recList)
                if (key.equals(keyStr(rec.getKey())) || key.equals(rec.getKey().getName())) {
                    RecordEncoder enc = null;
                    enc = findRecordEncoder(rec);
                    if (enc != null) {
                        final byte[] buf = enc.encode(rec);
                        LOG.debug("Encode : " + rec.toString() + " to : " + ByteUtils.toHexString(buf));
                        LOG.debug("Storage : " + rec.getKey().getSubunit() + "-" + rec.getKey().getTariff() + "-" + rec.getKey().getStorage() + "-" + rec.getKey().getFunction());
                        result.add(buf);
                    }
                }

        // One byte array per encoded record, in pre, main and post order. Records that had no
        // encoder leave no gap.
        return result;
    }

    /**
     * Maps a full key string to the name of another encoders entry. It is consulted before the
     * direct lookup and is shared by all instances.
     */
    private static Map<String, String> rewrite = new HashMap<String, String>();

    /**
     * Lookup order: a rewrite target, else the full key string, else the bare name. For example,
     * Energy-1-3-0-0 finds its own CodecH entry, while Energy-1-0-0-0 has no full-key entry and
     * falls back to the "Energy" CodecB entry. It returns null when none of these exist.
     */
    public RecordEncoder findRecordEncoder(final IMbusRecord rec) {
        RecordEncoder enc;
        if (rewrite.containsKey(rec.getKey().toString())) {
            enc = encoders.get(rewrite.get(rec.getKey().toString()));
        } else {
            enc = encoders.get(rec.getKey().toString());
        }
        if (enc == null) {
            enc = encoders.get(rec.getKey().getName());
        }
        return enc;
    }

    /**
     * Removal runs before addition, so a record that is both removed and re-added (an equal
     * replacement) ends up present. Null entries are only logged and then passed on to removeAll
     * and addAll.
     */
    protected void addAndRemoveRecords(RecordHashSet records, Set<IMbusRecord> recordsToRemove, Set<IMbusRecord> recordsToAdd) {
        LOG.debug("Remove");
        for (IMbusRecord r: recordsToRemove) {
                LOG.debug(r == null ? "null" : r.toString());
        }
        records.removeAll(recordsToRemove);
        // Clearing lets the caller reuse the same sets for the next phase. Without it, edits from
        // earlier phases would be applied again.
        recordsToRemove.clear();
        LOG.debug("Add");
        for (IMbusRecord r: recordsToAdd) {
            LOG.debug(r == null ? "null" : r.toString());
        }
        records.addAll(recordsToAdd);
        recordsToAdd.clear();
    }

    /**
     * Returns the first non-empty raw VIB among the keys, in the order given, or null if none of
     * the keys has one. An empty VIB is treated like a missing record.
     */
    private byte[] findVib(ParametrizedSupplier<IMbusRecord, String> rs, String... keys)  {
        for(String key: keys){
            byte[] vib = getRawVib(rs,key);
            if(vib != null && vib.length > 0){
                return vib;
            }
        }
        return null;
    }

    private byte[] getRawVib(ParametrizedSupplier<IMbusRecord, String> recordSupplier, String key) {
        // Any stored record found under the key must implement RawVibProvider, or the cast throws
        // ClassCastException. The supplier is queried twice.
        return recordSupplier.get(key) == null ? null : ((RawVibProvider) recordSupplier.get(key)).getRawVib();
    }

    /**
     * Rewrites one subunit's counters for a new input unit. The four accumulated registers
     * (history, reversal history, remainder and reversal remainder) are queued as zero in the new
     * unit, and the counter and set-day values are carried over.
     */
    private void updateCounterUnit(int index, RecordHashSet records, Set<IMbusRecord> recordsToRemove, Set<IMbusRecord> recordsToAdd, SupercomPInputUnit newInUnit) {
        // Suffixes in keyStr order for index 1: counter -1-0-0-0, set day -1-0-20-0, history
        // -1-0-1-0, remainder -1-3-0-0. The reversal versions use tariff 1, and the reversal
        // remainder uses tariff 4.
        String counterIndex = String.format("-%d-0-0-0", index);
        String setdayIndex = String.format("-%d-0-20-0", index);
        String historyIndex = String.format("-%d-0-1-0", index);
        String remainderIndex = String.format("-%d-3-0-0", index);
        String reversalCounterIndex = String.format("-%d-1-0-0", index);
        String reversalSetdayIndex = String.format("-%d-1-20-0", index);
        String reversalHistoryIndex = String.format("-%d-1-1-0", index);
        String reversalRemainderIndex = String.format("-%d-4-0-0", index);
        // The record name follows the new unit's quantity kind. A unit that is none of Volume or
        // Mass is treated as Energy.
        String recordName = "Energy";
        if(newInUnit.get() instanceof Volume){
            recordName = "Volume";
        } else if (newInUnit.get() instanceof Mass){
            recordName = "Mass";
        }
        IMbusKey[] keys = new IMbusKey[]{
            new MbusKey(recordName+counterIndex),new MbusKey(recordName+setdayIndex),
        	new MbusKey(recordName+reversalCounterIndex),new MbusKey(recordName+reversalSetdayIndex)
        };

        recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(recordName+historyIndex), new Double(0.0)));
        recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(recordName+reversalHistoryIndex), new Double(0.0)));
        recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(recordName+remainderIndex), new Double(0.0)));
        recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(recordName+reversalRemainderIndex), new Double(0.0)));
        // Outside copy mode, unitRecordProvider equals recordSupplier and yieldRaws only reaches
        // this helper when it is non-null, so the lookups below have a supplier.
        if (!configCopy) {
            for (IMbusKey k : keys) {
                IMbusRecord or = recordSupplier.get(k.toString());
                if (or != null) {
                    // The stored record is queued for removal only if the request holds the same
                    // key. The re-tagged stored value is added either way.
                    if (records.containsKey(k)) {
                        recordsToRemove.add(or);
                    }
                    if ((newInUnit.get() instanceof Energy && or.getKey().getName().startsWith("Energy")) || (newInUnit.get() instanceof Volume && or.getKey().getName().startsWith("Volume")) || (newInUnit.get() instanceof Mass && or.getKey().getName().startsWith("Mass"))) {
                        // The stored value is passed to getWriteRecord as it is, with no
                        // conversion here. Only the unit of the record changes.
                        recordsToAdd.add(newInUnit.getWriteRecord(or.getKey(), or.getValueAsDouble()));
                    }
                } else {
                    LOG.debug("Did not find {}", k.toString());
                }
            }
        }else{
            // In copy mode only the requested counter itself is re-tagged with the new unit,
            // keeping its value. The set-day and reversal registers are left as requested.
            MbusKey key = new MbusKey(recordName+counterIndex);
            if(records.containsKey(key)){
                recordsToRemove.add(records.getFirst(key));
                double  value = records.getFirst(key).getValueAsDouble();
                LOG.debug("Add record for {} with value {}",key.toString(), value);
                recordsToAdd.add(newInUnit.getWriteRecord(key, value));
            }
        }
    }

    /**
     * For each request record equal to the counter key, or to the reversal counter key, queues a
     * zero set-day record for removal and queues zero set-day, history and remainder records in
     * the new unit. The reversal case uses the reversal suffixes.
     */
    private void clearHistoricalValues(int index, RecordHashSet records, Set<IMbusRecord> recordsToRemove, Set<IMbusRecord> recordsToAdd, String counterName, SupercomPInputUnit newInUnit) {
        String counterIndex = String.format("-%d-0-0-0", index);
        String setdayIndex = String.format("-%d-0-20-0", index);
        String historyIndex = String.format("-%d-0-1-0", index);
        String remainderIndex = String.format("-%d-3-0-0", index);
        String reversalCounterIndex = String.format("-%d-1-0-0", index);
        String reversalSetdayIndex = String.format("-%d-1-20-0", index);
        String reversalHistoryIndex = String.format("-%d-1-1-0", index);
        String reversalRemainderIndex = String.format("-%d-4-0-0", index);

        for(IMbusRecord rec:records){
            if(rec.getKey().equals(new MbusKey(counterName+counterIndex))){
                recordsToRemove.add(newInUnit.getWriteRecord(new MbusKey(counterName+setdayIndex),new Double(0.0  )));
                recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(counterName+setdayIndex), new Double(0.0)));
                recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(counterName+historyIndex), new Double(0.0)));
                recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(counterName+remainderIndex), new Double(0.0)));
            }
            if(rec.getKey().equals(new MbusKey(counterName+reversalCounterIndex))){
                recordsToRemove.add(newInUnit.getWriteRecord(new MbusKey(counterName+reversalSetdayIndex),new Double(0.0)));
                recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(counterName+reversalSetdayIndex), new Double(0.0)));
                recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(counterName+reversalHistoryIndex), new Double(0.0)));
                recordsToAdd.add(newInUnit.getWriteRecord(new MbusKey(counterName+reversalRemainderIndex), new Double(0.0)));
            }
        }
    }

    /**
     * Rewrites one subunit's pulse factor when the requested display unit differs from the stored
     * one. The stored value found first is converted and written under the key of the new unit's
     * kind.
     */
    private void updateCounterPulseFactorUnit(int index, RecordHashSet records, Set<IMbusRecord> recordsToRemove, Set<IMbusRecord> recordsToAdd, SupercomPInputPulseFactorDisplayUnit currentPulseFactorUnit, SupercomPInputPulseFactorDisplayUnit newPulseFactorUnit, boolean copy) {
        LOG.debug("New in{} pf unit {}", index, newPulseFactorUnit);
        // Nothing happens outside copy mode when the new unit is null or equal to the current one.
        // A null current unit counts as different.
        if (!copy && newPulseFactorUnit != null && !newPulseFactorUnit.equals(currentPulseFactorUnit)) {
            String pfBase = "_PerInputPulseOnChannel0"+String.format("-%d-0-0-0",index);
            LOG.debug("Pulse factor changed, going to rewrite the value");
            // The stored records are tried in the order Energy, Volume, Mass. Each one found is
            // queued for removal if requested, but only the first found supplies the value.
            MbusKey[] keys = new MbusKey[]{new MbusKey("Energy"+pfBase), new MbusKey("Volume"+pfBase), new MbusKey("Mass"+pfBase)};
            MbusKey key = null;
            if (newPulseFactorUnit.get() instanceof EnergyPulseFactor) {
                key = new MbusKey("Energy"+pfBase);
            } else if (newPulseFactorUnit.get() instanceof VolumePulseFactor) {
                key = new MbusKey("Volume"+pfBase);
            } else if (newPulseFactorUnit.get() instanceof MassPulseFactor) {
                key = new MbusKey("Mass"+pfBase);
            }
            boolean need2add = true;
            for (IMbusKey k: keys) {

                IMbusRecord or = recordSupplier.get(k.toString());
                if (or != null) {

                    if (records.containsKey(k)) {
                        recordsToRemove.add(or);
                    }
                    if (need2add && key != null) {
                        double value = 0.0d;
                        value = or.getValueAsDouble();
                        LOG.debug("Value for {} is {}", k.toString(), value);
                        // Same kind on both sides converts from the current unit to the new one.
                        // Otherwise volume and energy convert from the 1.0-per-pulse default, and
                        // a mass unit with no matching current unit keeps the raw stored value.
                        if (currentPulseFactorUnit != null && (currentPulseFactorUnit.get() instanceof EnergyPulseFactor && newPulseFactorUnit.get() instanceof EnergyPulseFactor || currentPulseFactorUnit.get() instanceof VolumePulseFactor && newPulseFactorUnit.get() instanceof VolumePulseFactor || currentPulseFactorUnit.get() instanceof MassPulseFactor && newPulseFactorUnit.get() instanceof MassPulseFactor)) {
                            value = UnitConverter.convert(BigDecimal.valueOf(or.getValueAsDouble()), currentPulseFactorUnit.get(), newPulseFactorUnit.get()).doubleValue();
                        } else if (newPulseFactorUnit.get() instanceof VolumePulseFactor) {
                            value = UnitConverter.convert(BigDecimal.valueOf(or.getValueAsDouble()), SupercomPInputPulseFactorDisplayUnit.PF_1_0_M3_PER_PULSE.get(), newPulseFactorUnit.get()).doubleValue();
                        } else if (newPulseFactorUnit.get() instanceof EnergyPulseFactor) {
                            value = UnitConverter.convert(BigDecimal.valueOf(or.getValueAsDouble()), SupercomPInputPulseFactorDisplayUnit.PF_1_0_MEGA_JOULE_PER_PULSE.get(), newPulseFactorUnit.get()).doubleValue();
                        }
                        LOG.debug("Add record for {} with value {}", k.toString(), value);
                        // The record is written under the key of the new unit's kind, which may
                        // differ from the stored record's kind. need2add then stops any further
                        // records from being added.
                        recordsToAdd.add(newPulseFactorUnit.getWriteRecord(key, value));
                        need2add = false;
                    }
                } else {
                    LOG.debug("Did not find {}", k.toString());
                }
            }
        }else if(copy){
            // In copy mode the requested pulse factor record of the new unit's kind keeps its
            // value and is re-tagged with the new unit. If the kind is none of the three, key
            // stays null and nothing is queued.
            String pfBase = "_PerInputPulseOnChannel0"+String.format("-%d-0-0-0",index);
            MbusKey key = null;
            if (newPulseFactorUnit.get() instanceof EnergyPulseFactor) {
                key = new MbusKey("Energy"+pfBase);
            } else if (newPulseFactorUnit.get() instanceof VolumePulseFactor) {
                key = new MbusKey("Volume"+pfBase);
            } else if (newPulseFactorUnit.get() instanceof MassPulseFactor) {
                key = new MbusKey("Mass"+pfBase);
            }
            if(records.containsKey(key)){
                IMbusRecord old = records.getFirst(key);
                recordsToRemove.add(old);
                double value = old.getValueAsDouble();
                LOG.debug("Add record for {} with value {}", key.toString(), value);
                recordsToAdd.add(newPulseFactorUnit.getWriteRecord(key, value));
            }
        }
    }

    /**
     * Builds name-subunit-tariff-storage-function. The pre and post passes compare preKeys and
     * postKeys against this string.
     */
    private String keyStr(IMbusKey key) {
        return key.getName() + "-" + key.getSubunit() + "-" + key.getTariff() + "-" + key.getStorage() + "-" + key.getFunction();
    }

    /**
     * Package-visible map keyed by bare name or full key string. It is filled by the constructor
     * and by each ProfileEncoder's registerToEncoderMap.
     */
    Map<String,RecordEncoder> encoders = new HashMap<>();
    /**
     * Maps a regex over full key strings to its profile group. yieldRaws uses it to add a group's
     * stored keys when any key of the group is requested.
     */
    private Map<String, ProfileEncoder> multiKeys = new HashMap<String, ProfileEncoder>();

    /**
     * @see com.prividex.mbuscodec.encoding.ProfileKeyProvider#getProfileKeys()
     */
    public Collection<String> getProfileKeys(){ return multiKeys.keySet(); }



}
