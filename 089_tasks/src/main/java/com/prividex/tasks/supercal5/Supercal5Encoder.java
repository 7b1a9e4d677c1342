/*
 * Turns a set of meter configuration records into the raw byte blocks to write, one byte array per
 * record that finds an encoder. The constructor fills a table that maps full key strings or bare
 * record names to RecordEncoder instances. It also registers regex-keyed ProfileEncoder bundles
 * for indexed record groups. yieldRaws changes the caller's RecordHashSet in place: it adds
 * missing bundle members, zero set-day companions and unit-dependent totals from the suppliers,
 * converts energy, volume and per-subunit records, drops hidden tariffs and subunits, queues
 * data-log configurations and settles the device clock. It then sorts the records and encodes them
 * in three passes.
 */
package com.prividex.tasks.supercal5;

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
import com.prividex.mbuscodec.encoding.CodecHEncoder;
import com.prividex.mbuscodec.encoding.CodecLvarHexStrEncoder;
import com.prividex.mbuscodec.encoding.CodecLvarStrEncoder;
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
 * Provides yieldRaws for Encodable and getProfileKeys for ProfileKeyProvider. Each instance holds
 * the encoder table, the bundle patterns, two record suppliers and the copy-mode flag. The static
 * setDayRecords and unitRecords maps are shared by every instance.
 */
public final class Supercal5Encoder implements Encodable, Supercal5EncoderConstants, ProfileKeyProvider {

	protected static final Logger LOG = LoggerFactory.getLogger(Supercal5Encoder.class);

	private final CodecA codecA;
	private final CodecB codecB;
	private final CodecC codecC;
	private final CodecD codecD;
	private final CodecF codecF;
	private final CodecG codecG;
	private final CodecH codecH;
	private final CodecHexString codecHex;

	/**
	 * Source of current meter values. In non-copy mode it also supplies bundle members, units and
	 * the visibility mask. In either mode it supplies unit-dependent totals, data-log
	 * configurations and the lookups during subunit renaming. When it is null, those lookups are
	 * skipped.
	 */
	private ParametrizedSupplier<IMbusRecord,String> recordSupplier;
	/**
	 * False by default and changed only through setCopyMode; when true, yieldRaws reads units,
	 * visibility and bundle members from targetRecordSupplier.
	 */
	private boolean configCopy = false;
	/**
	 * Consulted instead of recordSupplier for units, visibility and bundle members when configCopy
	 * is set. Every constructor except the two-supplier one gives both fields the same supplier,
	 * so copy mode then changes nothing.
	 */
	private ParametrizedSupplier<IMbusRecord,String> targetRecordSupplier; 

	/**
	 * With no suppliers at all, yieldRaws skips the whole unit and tariff stage and only handles
	 * the clock, ordering and encoding.
	 */
	public Supercal5Encoder() {
		// The cast selects the supplier overload; a bare null would fit both this constructor and
		// the Collection one and would not compile.
		this((ParametrizedSupplier<IMbusRecord, String>)null);
	}

	/**
	 * One supplier serves both for current values and as the copy-mode target.
	 */
	public Supercal5Encoder(ParametrizedSupplier<IMbusRecord,String> conn) {
		this(conn,conn);
	}

	/**
	 * Builds the tables that yieldRaws relies on. yieldRaws looks up the full key string first and
	 * the bare name second, so a full-key entry overrides the name entry for that one record. The
	 * encoders and multiKeys fields are declared further down, but they are instance initialisers,
	 * so they exist before this body runs.
	 */
	public Supercal5Encoder(ParametrizedSupplier<IMbusRecord,String> conn,ParametrizedSupplier<IMbusRecord,String> target) {

		// A bare-name entry such as this serves every subunit, tariff, storage and function of the
		// name that has no full-key entry of its own; for example, OnTime-0-0-0-0 and
		// OnTime-1-0-0-0 both reach it.
		encoders.put("OnTime",new CodecBEncoder(new byte[]{0x22},(byte)0x03));
		encoders.put("DateAndTime",new CodecFEncoder(new byte[]{0x6d}));
		encoders.put("FirmwareCheckCode",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x1b},(byte)2));
		encoders.put("EnergyMeterType",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x10},(byte)1));
		encoders.put("TemperatureLimit",new CodecHEncoder(new byte[]{(byte)0xfb,0x77}));
		encoders.put("SpecialSupplierInformation",new CodecLvarStrEncoder(new byte[]{(byte)0xfd,0x67},(byte)0x10));

		// yieldRaws also reads DeviceSpecificValue39-0-0-0-0 from the supplier as its visibility
		// mask. A record of this name that is being written still goes through this encoder
		// unchanged.
		encoders.put("DeviceSpecificValue39",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x27},(byte)2));

		// Full-key entries match only the exact string. InterfaceType-0-0-0-0 is encodable, while
		// InterfaceType-1-0-0-0 has no entry under either lookup and is left out of the output.
		encoders.put("InterfaceType-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x0f},(byte)1));
		// yieldRaws reads the DeviceSpecificValue0 and DeviceSpecificValue1 records at subunit 0
		// to choose the energy and volume units. DeviceSpecificValue0 is also a bare-name pre-key,
		// so all its records are encoded ahead of the main pass.
		encoders.put("DeviceSpecificValue0",new CodecCEncoder(new byte[]{(byte)0xff,0x40},(byte)2));
		encoders.put("DeviceSpecificValue1",new CodecCEncoder(new byte[]{(byte)0xff,0x41},(byte)2));
		encoders.put("FlowmeterPosition-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x06},(byte)1));
		encoders.put("DeviceSpecificValue12-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x4c},(byte)1));
		// These three pulse entries are bare names. The per-subunit renaming in yieldRaws builds
		// names ending in _PerInputPulseOnChannel0, and those reach one of these entries only when
		// the unit prefix is Volume, Energy or Dimensionless.
		encoders.put("Volume_PerInputPulseOnChannel0",new CodecHEncoder(new byte[]{(byte)0x96,0x28}));
		encoders.put("Energy_PerInputPulseOnChannel0",new CodecHEncoder(new byte[]{(byte)0x88,0x28}));
		encoders.put("Dimensionless_PerInputPulseOnChannel0",new CodecHEncoder(new byte[]{(byte)0xfd,(byte)0xba,0x28}));
		// InputType is a bare-name pre-key, so every InputType record is encoded before the main
		// pass.
		encoders.put("InputType",new CodecCEncoder(new byte[]{(byte)0xff,0x0c},(byte)1));
		encoders.put("OutputType",new CodecCEncoder(new byte[]{(byte)0xff,0x0d},(byte)1));
		encoders.put("TotalizationOutputSource",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x17},(byte)1));
		encoders.put("DeviceSpecificValue6",new CodecHEncoder(new byte[]{(byte)0xff,0x46}));
		encoders.put("DeviceSpecificValue32-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x20},(byte)1));
		encoders.put("DeviceSpecificValue44-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x2c},(byte)1));
		encoders.put("DeviceSpecificValue33-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x21},(byte)1));
		encoders.put("DeviceSpecificValue34-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x22},(byte)1));
		// The full-key entry and the bare-name entry below for DeviceSpecificValue35 are built
		// from the same arguments, so either lookup gives the same bytes.
		encoders.put("DeviceSpecificValue35-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x23},(byte)1));
		encoders.put("DeviceSpecificValue35",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x23},(byte)1));
		encoders.put("DeviceSpecificValue36",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x24},(byte)1));
		encoders.put("DeviceSpecificValue37",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x25},(byte)1));

		//custom display position
		ProfileEncoder customDisplayPosEncoder = new ProfileEncoder();
		// Sixteen indexed entries, held in the storage field. Only index 0 gets a non-empty byte
		// array and the extra flag; indexes 1 to 15 get empty arrays. yieldRaws sorts storage
		// numerically, so index 0 is encoded first and 10 comes after 9 rather than after 1.
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,(byte)0xa6,0x1e,0x12,0x01,0x00},(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-1-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-2-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-3-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-4-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-5-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-6-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-7-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-8-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-9-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-10-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-11-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-12-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-13-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-14-0",new CodecCEncoder(new byte[0],(byte)1,true));
		customDisplayPosEncoder.put("DeviceSpecificValue38-0-0-15-0",new CodecCEncoder(new byte[0],(byte)1,true));
		// registerToEncoderMap is handed the shared encoders map. The bundle is then listed in
		// multiKeys under a pattern that covers all sixteen keys. When any member appears in
		// records, yieldRaws fetches the missing members from the supplier so the group is encoded
		// together.
		customDisplayPosEncoder.registerToEncoderMap(encoders);
		// String.matches needs the whole key to fit, and [0-9]* accepts any number of digits. For
		// example, DeviceSpecificValue38-0-0-12-0 matches, but DeviceSpecificValue38-0-0-12-1 does
		// not.
		multiKeys.put("DeviceSpecificValue38-0-0-[0-9]*-0", customDisplayPosEncoder);

		encoders.put("HiddenTotalizers",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x11},(byte)1));
		encoders.put("DeviceSpecificResistance0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x11}));
		encoders.put("DeviceSpecificValue5",new CodecCEncoder(new byte[]{(byte)0xff,0x45},(byte)1));

		// Three-entry coefficient bundle: the first CodecHEncoder gets a non-empty array and the
		// true flag, and the others get empty arrays.
		ProfileEncoder PlatinumTempHotEncoder = new ProfileEncoder();
		PlatinumTempHotEncoder.put("Coefficient-0-57-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,0x0e,0x05,0x00},true));
		PlatinumTempHotEncoder.put("Coefficient-0-57-1-0",new CodecHEncoder(new byte[0]));
		PlatinumTempHotEncoder.put("Coefficient-0-57-2-0",new CodecHEncoder(new byte[0]));
		PlatinumTempHotEncoder.registerToEncoderMap(encoders);
		// [0-9] without a star matches one digit. That covers indexes 0 to 2 here, but a two-digit
		// index would not trigger bundle completion.
		multiKeys.put("Coefficient-0-57-[0-9]-0", PlatinumTempHotEncoder);

		ProfileEncoder PlatinumTempColdEncoder = new ProfileEncoder();
		PlatinumTempColdEncoder.put("Coefficient-0-58-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,0x0e,0x05,0x00},true));
		PlatinumTempColdEncoder.put("Coefficient-0-58-1-0",new CodecHEncoder(new byte[0]));
		PlatinumTempColdEncoder.put("Coefficient-0-58-2-0",new CodecHEncoder(new byte[0]));
		PlatinumTempColdEncoder.registerToEncoderMap(encoders);
		multiKeys.put("Coefficient-0-58-[0-9]-0", PlatinumTempColdEncoder);

		// Both keys have full-key entries only, so other subunits or tariffs of these names find
		// no encoder.
		encoders.put("DeviceSpecificValue41-0-0-0-0",new CodecAEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x29},(byte)6));
		encoders.put("DeviceSpecificValue42-0-0-0-0",new CodecAEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x2a},(byte)6));
		encoders.put("VolumeFlow_LowerLimitOf",new CodecHEncoder(new byte[]{(byte)0xbe,0x40}));
		encoders.put("VolumeFlow_UpperLimitOf",new CodecHEncoder(new byte[]{(byte)0xbe,0x48}));
		encoders.put("FlowCompensationMethod",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x14},(byte)1));
		encoders.put("DeviceSpecificValue13",new CodecCEncoder(new byte[]{(byte)0xff,0x4d},(byte)4));
		// FlowTemperature and ReturnTemperature are bare names and serve every key of those names.
		encoders.put("FlowTemperature",new CodecHEncoder(new byte[]{0x5b}));
		encoders.put("ReturnTemperature",new CodecHEncoder(new byte[]{0x5f}));

		ProfileEncoder flowDeviationEncoder = new ProfileEncoder();
		// Thirty-two entries, indexes 0 to 31, under the pattern Coefficient-0-60-[0-9]*-0. The
		// two-digit indexes depend on the star in that pattern.
		flowDeviationEncoder.put("Coefficient-0-60-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,(byte)0x82,0x05,0x00},true));
		flowDeviationEncoder.put("Coefficient-0-60-1-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-2-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-3-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-4-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-5-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-6-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-7-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-8-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-9-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-10-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-11-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-12-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-13-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-14-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-15-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-16-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-17-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-18-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-19-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-20-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-21-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-22-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-23-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-24-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-25-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-26-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-27-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-28-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-29-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-30-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.put("Coefficient-0-60-31-0",new CodecHEncoder(new byte[0]));
		flowDeviationEncoder.registerToEncoderMap(encoders);
		multiKeys.put("Coefficient-0-60-[0-9]*-0", flowDeviationEncoder);

		// Name-keyed scalar settings; yieldRaws applies no conversion to them, so their values
		// reach the encoder as given.
		encoders.put("DeviceSpecificDuration0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x63},(byte)1));
		encoders.put("MinPulsesToStartMeasure",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x16},(byte)2));

		encoders.put("SpecialFluidType-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x2e},(byte)2));
		encoders.put("SpecialFluidConcentration-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x2f},(byte)1));
		encoders.put("DeviceSpecificValue2-0-0-0-0",new CodecLvarStrEncoder(new byte[]{(byte)0xff,0x42},(byte)0x10));
		encoders.put("DeviceSpecificTemperature0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x43}));

		ProfileEncoder mediumInterpolationEncoder = new ProfileEncoder();
		// Bundles 63, 62 and 61 are built with identical arguments. They differ only in the tariff
		// field of their keys, which keeps them apart in the encoder table and in multiKeys.
		mediumInterpolationEncoder.put("Coefficient-0-63-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,0x1a,0x05,0x00},true));
		mediumInterpolationEncoder.put("Coefficient-0-63-1-0",new CodecHEncoder(new byte[0]));
		mediumInterpolationEncoder.put("Coefficient-0-63-2-0",new CodecHEncoder(new byte[0]));
		mediumInterpolationEncoder.put("Coefficient-0-63-3-0",new CodecHEncoder(new byte[0]));
		mediumInterpolationEncoder.put("Coefficient-0-63-4-0",new CodecHEncoder(new byte[0]));
		mediumInterpolationEncoder.put("Coefficient-0-63-5-0",new CodecHEncoder(new byte[0]));
		mediumInterpolationEncoder.registerToEncoderMap(encoders);
		multiKeys.put("Coefficient-0-63-[0-9]*-0", mediumInterpolationEncoder);

		ProfileEncoder mediumRho_cpEncoder = new ProfileEncoder();
		mediumRho_cpEncoder.put("Coefficient-0-62-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,0x1a,0x05,0x00},true));
		mediumRho_cpEncoder.put("Coefficient-0-62-1-0",new CodecHEncoder(new byte[0]));
		mediumRho_cpEncoder.put("Coefficient-0-62-2-0",new CodecHEncoder(new byte[0]));
		mediumRho_cpEncoder.put("Coefficient-0-62-3-0",new CodecHEncoder(new byte[0]));
		mediumRho_cpEncoder.put("Coefficient-0-62-4-0",new CodecHEncoder(new byte[0]));
		mediumRho_cpEncoder.put("Coefficient-0-62-5-0",new CodecHEncoder(new byte[0]));
		mediumRho_cpEncoder.registerToEncoderMap(encoders);
		multiKeys.put("Coefficient-0-62-[0-9]*-0", mediumRho_cpEncoder);

		ProfileEncoder mediumV_cpEncoder = new ProfileEncoder();
		mediumV_cpEncoder.put("Coefficient-0-61-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,0x1a,0x05,0x00},true));
		mediumV_cpEncoder.put("Coefficient-0-61-1-0",new CodecHEncoder(new byte[0]));
		mediumV_cpEncoder.put("Coefficient-0-61-2-0",new CodecHEncoder(new byte[0]));
		mediumV_cpEncoder.put("Coefficient-0-61-3-0",new CodecHEncoder(new byte[0]));
		mediumV_cpEncoder.put("Coefficient-0-61-4-0",new CodecHEncoder(new byte[0]));
		mediumV_cpEncoder.put("Coefficient-0-61-5-0",new CodecHEncoder(new byte[0]));
		mediumV_cpEncoder.registerToEncoderMap(encoders);
		multiKeys.put("Coefficient-0-61-[0-9]*-0", mediumV_cpEncoder);

		encoders.put("DeviceSpecificValue43",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x2b},(byte)1));
		encoders.put("DeviceSpecificValue14",new CodecCEncoder(new byte[]{(byte)0xff,0x4e},(byte)4));

		// IdentificationNumber is a bare name. yieldRaws removes IdentificationNumber records of
		// subunits hidden by the visibility mask before they get here.
		encoders.put("IdentificationNumber", new CodecAEncoder(new byte[]{0x79},(byte)4));
		encoders.put("Address",new CodecCEncoder(new byte[]{0x7a},(byte)1));
		encoders.put("EncryptionEnabled",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x39},(byte)1));
		encoders.put("BaudRate",new CodecCEncoder(new byte[]{(byte)0xfd,0x1c},(byte)1));
		encoders.put("ByteFormat",new CodecCEncoder(new byte[]{(byte)0xff,0x0f},(byte)1));
		encoders.put("Timeout",new CodecCEncoder(new byte[]{(byte)0xff,0x10},(byte)2));
		encoders.put("PeriodOfNominalDataTransmissions",new CodecCEncoder(new byte[]{(byte)0xfd,0x3c},(byte)2));

		encoders.put("RadioCommunicationMode-7-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xff,0x3a},(byte)1));

		// A full-key entry for subunit 6 only; the two trailing flags differ from the plain
		// CodecCEncoder calls around it.
		encoders.put("DataContainerForManufacturerProtocol-6-0-0-0",new CodecCEncoder(new byte[]{(byte)0x8d,(byte)0x80,(byte)0xc0,0x40,(byte)0xfd,0x76,(byte)0xe7},(byte)7, false, true));
		ProfileEncoder customFrame1Encoder = new ProfileEncoder();
		// Four 32-entry bundles follow, with tariffs 1 to 4 and two-byte values. Here multiKeys is
		// filled before registerToEncoderMap, the reverse of the other bundles; the order is
		// harmless because neither map is read before yieldRaws.
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xc4,0x1e,0x42,0x02,0x00},(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-1-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-2-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-3-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-4-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-5-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-6-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-7-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-8-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-9-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-10-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-11-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-12-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-13-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-14-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-15-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-16-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-17-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-18-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-19-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-20-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-21-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-22-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-23-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-24-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-25-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-26-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-27-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-28-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-29-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-30-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame1Encoder.put("DeviceSpecificValue4-0-1-31-0",new CodecCEncoder(new byte[0],(byte)2,true));
		multiKeys.put("DeviceSpecificValue4-0-1-[0-9]*-0", customFrame1Encoder);
		customFrame1Encoder.registerToEncoderMap(encoders);

		ProfileEncoder customFrame2Encoder = new ProfileEncoder();
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xc4,0x1e,0x42,0x02,0x00},(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-1-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-2-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-3-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-4-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-5-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-6-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-7-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-8-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-9-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-10-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-11-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-12-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-13-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-14-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-15-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-16-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-17-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-18-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-19-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-20-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-21-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-22-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-23-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-24-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-25-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-26-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-27-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-28-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-29-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-30-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame2Encoder.put("DeviceSpecificValue4-0-2-31-0",new CodecCEncoder(new byte[0],(byte)2,true));
		multiKeys.put("DeviceSpecificValue4-0-2-[0-9]*-0", customFrame2Encoder);
		customFrame2Encoder.registerToEncoderMap(encoders);

		ProfileEncoder customFrame3Encoder = new ProfileEncoder();
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xc4,0x1e,0x42,0x02,0x00},(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-1-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-2-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-3-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-4-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-5-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-6-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-7-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-8-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-9-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-10-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-11-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-12-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-13-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-14-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-15-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-16-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-17-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-18-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-19-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-20-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-21-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-22-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-23-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-24-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-25-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-26-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-27-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-28-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-29-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-30-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame3Encoder.put("DeviceSpecificValue4-0-3-31-0",new CodecCEncoder(new byte[0],(byte)2,true));
		multiKeys.put("DeviceSpecificValue4-0-3-[0-9]*-0", customFrame3Encoder);
		customFrame3Encoder.registerToEncoderMap(encoders);

		ProfileEncoder customFrame4Encoder = new ProfileEncoder();
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xc4,0x1e,0x42,0x02,0x00},(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-1-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-2-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-3-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-4-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-5-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-6-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-7-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-8-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-9-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-10-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-11-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-12-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-13-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-14-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-15-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-16-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-17-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-18-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-19-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-20-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-21-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-22-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-23-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-24-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-25-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-26-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-27-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-28-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-29-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-30-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.put("DeviceSpecificValue4-0-4-31-0",new CodecCEncoder(new byte[0],(byte)2,true));
		customFrame4Encoder.registerToEncoderMap(encoders);
		multiKeys.put("DeviceSpecificValue4-0-4-[0-9]*-0", customFrame4Encoder);

		ProfileEncoder plaInputSelectorEncoder = new ProfileEncoder();
		// Sixteen-entry bundle at tariff 0, with one-byte values. Only index 0 carries bytes and
		// the flag.
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xd8,0x1e,0x12,0x01,0x00},(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-1-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-2-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-3-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-4-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-5-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-6-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-7-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-8-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-9-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-10-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-11-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-12-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-13-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-14-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.put("DeviceSpecificValue24-0-0-15-0",new CodecCEncoder(new byte[0],(byte)1,true));
		plaInputSelectorEncoder.registerToEncoderMap(encoders);
		multiKeys.put("DeviceSpecificValue24-0-0-[0-9]*-0", plaInputSelectorEncoder);


		ProfileEncoder plaInputParameterEncoder = new ProfileEncoder();
		// Same layout at tariff 1, with four-byte values.
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xd8,0x1e,0x42,0x04,0x00},(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-1-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-2-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-3-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-4-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-5-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-6-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-7-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-8-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-9-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-10-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-11-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-12-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-13-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-14-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.put("DeviceSpecificValue24-0-1-15-0",new CodecCEncoder(new byte[0],(byte)4,true));
		plaInputParameterEncoder.registerToEncoderMap(encoders);
		multiKeys.put("DeviceSpecificValue24-0-1-[0-9]*-0", plaInputParameterEncoder);

		// The bare DeviceSpecificValue4 entry serves any DeviceSpecificValue4 key outside the four
		// bundles, such as DeviceSpecificValue4-0-0-0-0.
		encoders.put("DeviceSpecificValue4",new CodecCEncoder(new byte[]{(byte)0xff,0x44},(byte)2));
		// DeviceSpecificValue24-0-2-0-0 and -0-5-0-0 share arguments and match none of the
		// DeviceSpecificValue24 bundle patterns. yieldRaws therefore adds no sibling records for
		// them.
		encoders.put("DeviceSpecificValue24-0-2-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x58},(byte)2));
		encoders.put("DeviceSpecificValue24-0-5-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x58},(byte)2));

		ProfileEncoder plaAndGateEncoder = new ProfileEncoder();
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xd8,0x1e,0x22,0x02,0x00},(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-1-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-2-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-3-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-4-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-5-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-6-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-7-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-8-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-9-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-10-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-11-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-12-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-13-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-14-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.put("DeviceSpecificValue24-0-3-15-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaAndGateEncoder.registerToEncoderMap(encoders);
		multiKeys.put("DeviceSpecificValue24-0-3-[0-9]*-0", plaAndGateEncoder);


		ProfileEncoder plaOrGateEncoder = new ProfileEncoder();
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xd8,0x1e,0x22,0x02,0x00},(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-1-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-2-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-3-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-4-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-5-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-6-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-7-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-8-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-9-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-10-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-11-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-12-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-13-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-14-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.put("DeviceSpecificValue24-0-4-15-0",new CodecCEncoder(new byte[0],(byte)2,true));
		plaOrGateEncoder.registerToEncoderMap(encoders);
		multiKeys.put("DeviceSpecificValue24-0-4-[0-9]*-0", plaOrGateEncoder);

		encoders.put("DeviceSpecificValue7-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x47},(byte)1));
		encoders.put("VolumeFlow",new CodecHEncoder(new byte[]{0x3e}));
		encoders.put("DeviceSpecificValue8-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x48},(byte)1));
		encoders.put("Pressure",new CodecBEncoder(new byte[]{0x6b},(byte)1));
		// These two full keys differ only in the function field and are built identically.
		encoders.put("DeviceSpecificTemperature1-0-0-0-2",new CodecBEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x4b},(byte)2));
		encoders.put("DeviceSpecificTemperature1-0-0-0-1",new CodecBEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x4b},(byte)2));
		encoders.put("DeviceSpecificValue9-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x49},(byte)2));
		encoders.put("DeviceSpecificValue10-0-0-0-0",new CodecAEncoder(new byte[]{(byte)0xff,0x4a},(byte)6));
		encoders.put("DeviceSpecificValue11-0-0-0-0",new CodecLvarStrEncoder(new byte[]{(byte)0xff,0x4b},(byte)0x10));
		encoders.put("DeviceSpecificValue45-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x2d},(byte)1));
		encoders.put("DeviceSpecificValue46-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x2e},(byte)1));
		// Seven full keys, tariffs 47 to 53. yieldRaws re-queues the configurations at tariffs 47
		// to 50 when history must be cleared, and they are encoded through these entries.
		encoders.put("DeviceSpecificValue16-0-47-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue16-0-48-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue16-0-49-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue16-0-50-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue16-0-51-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue16-0-52-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue16-0-53-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x50},(byte)0x0c));
		encoders.put("DeviceSpecificValue23-0-0-0-0",new CodecDEncoder(new byte[]{(byte)0xff,0x57},(byte)8));
		encoders.put("DeviceSpecificValue19-3-0-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x53},(byte)0x30));
		encoders.put("DeviceSpecificValue19-5-0-0-0",new CodecLvarHexStrEncoder(new byte[]{(byte)0xff,0x53},(byte)0x30));

		// The three access-code names are pre-keys in full-key form. Only their -0-0-0-0 records
		// move to the front, in the order Operator, SystemOperator, Developer; other subunits go
		// out in the main pass.
		encoders.put("AccessCodeDeveloper",new CodecAEncoder(new byte[]{(byte)0xfd,0x15},(byte)4));

		encoders.put("AccessCodeSystemOperator",new CodecAEncoder(new byte[]{(byte)0xfd,0x14},(byte)4));
		encoders.put("AccessCodeOperator",new CodecAEncoder(new byte[]{(byte)0xfd,0x13},(byte)4));
		encoders.put("Volume_PerInputPulseOnChannel0-0-0-0-0",new CodecHEncoder(new byte[]{(byte)0x96,0x28}));

		// yieldRaws first looks up _SecurityKey-0-0-0-0 under its alias SecurityKey-0-0-0-0. No
		// such full key is registered, so the lookup falls back to the name _SecurityKey, whose
		// entry has the same arguments as SecurityKey.
		encoders.put("SecurityKey",new CodecLvarHexStrEncoder(new byte[]{(byte)0xfd,0x19},(byte)0x10));
		encoders.put("_SecurityKey",new CodecLvarHexStrEncoder(new byte[]{(byte)0xfd,0x19},(byte)0x10));

		// Date is written by name; DateAndTime, registered earlier, is the key that the clock
		// handling in yieldRaws fills in.
		encoders.put("Date",new CodecGEncoder(new byte[]{0x6c}));
		encoders.put("DeviceType",new CodecDEncoder(new byte[]{(byte)0xfd,0x09},(byte)1));
		// FabricationNumber has full-key entries only: -1-0-0-0 here, -0-0-1-0 and -0-0-0-0
		// further down.
		encoders.put("FabricationNumber-1-0-0-0",new CodecAEncoder(new byte[]{0x78},(byte)4));

		encoders.put("DeviceSpecificValue49-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x31},(byte)2));
		encoders.put("DeviceSpecificSignedValue1-6-0-0-0",new CodecBEncoder(new byte[]{(byte)0xff,0x39},(byte)2));
		encoders.put("DeviceSpecificValue15-6-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x4f},(byte)1));
		encoders.put("DeviceSpecificSignedValue3-6-0-0-0",new CodecBEncoder(new byte[]{(byte)0xff,0x3b},(byte)4));


		// DeviceSpecificResistance0 has a name entry and two full-key entries, all built from the
		// same arguments, so every key of that name gives the same bytes.
		encoders.put("DeviceSpecificResistance0-0-0-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x11}));
		encoders.put("DeviceSpecificResistance0-0-1-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x11}));

		encoders.put("DeviceSpecificValue5-0-56-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x45},(byte)1));

		ProfileEncoder ohmeterPolynomeEncoder = new ProfileEncoder();
		// Coefficient bundle at tariff 56, built the same way as the 57 and 58 bundles.
		ohmeterPolynomeEncoder.put("Coefficient-0-56-0-0",new CodecHEncoder(new byte[]{(byte)0xff,(byte)0xad,0x1e,0x0e,0x05,0x00},true));
		ohmeterPolynomeEncoder.put("Coefficient-0-56-1-0",new CodecHEncoder(new byte[0]));
		ohmeterPolynomeEncoder.put("Coefficient-0-56-2-0",new CodecHEncoder(new byte[0]));
		ohmeterPolynomeEncoder.registerToEncoderMap(encoders);
		multiKeys.put("Coefficient-0-56-[0-9]-0", ohmeterPolynomeEncoder);


		// The five cumulation counters share arguments but are separate full keys. Storages other
		// than 0 to 4 at tariff 46 find no encoder.
		encoders.put("CumulationCounter-0-46-0-0",new CodecCEncoder(new byte[]{(byte)0xfd,0x61},(byte)4));
		encoders.put("CumulationCounter-0-46-1-0",new CodecCEncoder(new byte[]{(byte)0xfd,0x61},(byte)4));
		encoders.put("CumulationCounter-0-46-2-0",new CodecCEncoder(new byte[]{(byte)0xfd,0x61},(byte)4));
		encoders.put("CumulationCounter-0-46-3-0",new CodecCEncoder(new byte[]{(byte)0xfd,0x61},(byte)4));
		encoders.put("CumulationCounter-0-46-4-0",new CodecCEncoder(new byte[]{(byte)0xfd,0x61},(byte)4));
		encoders.put("NumberOfTimesTheMeterWasStopped-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xfd,0x75},(byte)2));
		encoders.put("FabricationNumber-0-0-1-0",new CodecAEncoder(new byte[]{0x78},(byte)4));
		encoders.put("DeviceSpecificValue48-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x30},(byte)1));
		encoders.put("DeviceSpecificValue50-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,(byte)0xfe,0x32},(byte)2));
		// StartProcess-0-0-0-0 is the only post-key, so its bytes come last in the result.
		encoders.put("StartProcess-0-0-0-0",new CodecCEncoder(new byte[]{(byte)0xff,0x24},(byte)1));

		// Empty-array entries for the tariff 4 to 6 totals. yieldRaws adds a 0.0 record at tariff
		// t+4 beside every converted tariff-t energy or volume value, and these entries encode
		// them; for example, tariff 0 gives Energy-0-4-0-0.
		encoders.put("Energy-0-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-0-5-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-0-6-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-0-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-0-5-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-0-6-0-0",new CodecHEncoder(new byte[0]));

		// Per-subunit tariff-4 entries. yieldRaws adds Dimensionless-s-4-0-0 with 0.0 beside each
		// renamed subunit record; for example, subunit 3 gives Dimensionless-3-4-0-0.
		encoders.put("Energy-1-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-2-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-3-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-4-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-5-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Energy-6-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-1-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-2-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-3-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-4-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-5-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Volume-6-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Dimensionless-1-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Dimensionless-2-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Dimensionless-3-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Dimensionless-4-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Dimensionless-5-4-0-0",new CodecHEncoder(new byte[0]));
		encoders.put("Dimensionless-6-4-0-0",new CodecHEncoder(new byte[0]));


		// Name fallbacks for Energy, Volume and Dimensionless keys without a full-key entry, such
		// as Energy-0-1-0-0 after unit conversion. Energy and Volume pass three extra flags that
		// Dimensionless does not.
		encoders.put("Energy",new CodecBEncoder(new byte[0],(byte)4,false,false,true));
		encoders.put("Volume",new CodecBEncoder(new byte[0],(byte)4,false,false,true));
		encoders.put("Dimensionless",new CodecBEncoder(new byte[0],(byte)4));

		encoders.put("FabricationNumber-0-0-0-0",new CodecAEncoder(new byte[]{0x78},(byte)4));

		codecA = new CodecA();
		codecB = new CodecB();
		codecC = new CodecC();
		codecD = new CodecD();
		codecF = new CodecF();
		codecG = new CodecG();
		codecH = new CodecH();
		codecHex = new CodecHexString();
		// Stored for yieldRaws; either may be null, which disables the lookups that depend on it.
		recordSupplier = conn;
		targetRecordSupplier = target;
	}

	/**
	 * Lets the encoder work from a fixed collection by wrapping it in a map-backed supplier keyed
	 * by key string. A later record with the same key string replaces an earlier one. get returns
	 * null for keys the collection lacks, and a null collection fails inside addRecords.
	 */
	public Supercal5Encoder(Collection<IMbusRecord> records) {
		this(new ParametrizedSupplier<IMbusRecord,String>(){
			// Null until addRecords runs; the chained call below runs it before the supplier
			// reaches the constructor.
			private HashMap<String,IMbusRecord> myMap;
			@Override
			public IMbusRecord get(String param) {
				return myMap.get(param);
			}
			// This method is not part of ParametrizedSupplier. It is callable only because it is
			// invoked on the anonymous-class expression itself, and it returns this so the filled
			// supplier can be passed straight to this(...).
			public ParametrizedSupplier<IMbusRecord, String> addRecords(Collection<IMbusRecord> r) {
				myMap = new HashMap<>();
				for(IMbusRecord rec : r) {
					myMap.put(rec.getKey().toString(),rec);
				}
				return this;
			}
		}.addRecords(records));
	}

	/**
	 * Affects later yieldRaws calls: true takes units, visibility and bundle members from
	 * targetRecordSupplier. Every other supplier lookup keeps using recordSupplier.
	 */
	public void setCopyMode(boolean copy){
		configCopy = copy;
	}

	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		List<byte[]> result = new ArrayList<>();
		// Both sets gather changes during iteration and are applied between loops, so records is
		// never changed while it is being iterated. recordsToAdd is flushed and cleared twice
		// early so later stages see the added records.
		Set<IMbusRecord> recordsToRemove = new HashSet<>();
		Set<IMbusRecord> recordsToAdd = new HashSet<>();
		LOG.debug("I"+((recordSupplier!=null)?"":" don't")+" have recordSupplier");
		//parameter postloading
		ParametrizedSupplier<IMbusRecord,String> unitRecordProvider = (configCopy)?targetRecordSupplier:recordSupplier;
		// Without a unit supplier, none of the bundle, set-day, unit, visibility or history
		// handling takes place.
		if(unitRecordProvider!=null){
			// Slot ix holds the unit of subunit ix+1, read from DeviceSpecificValue0-(ix+1)-0-0-0.
			// A missing record leaves the slot null, which turns off renaming for that subunit.
			Supercal5UnitEnum[] inUnit= new Supercal5UnitEnum[6];
			// A missing unit record leaves eu or vu null, which switches off the energy or volume
			// conversion below. The unit comes from the supplier, not from the records being
			// written.
			Supercal5EnergyUnit eu = (unitRecordProvider.get("DeviceSpecificValue0-0-0-0-0") == null)? null : Supercal5EnergyUnit.fromIntegerValue(unitRecordProvider.get("DeviceSpecificValue0-0-0-0-0").getValueAsInteger());
			Supercal5VolumeUnit vu = (unitRecordProvider.get("DeviceSpecificValue1-0-0-0-0") == null)? null : Supercal5VolumeUnit.fromIntegerValue(unitRecordProvider.get("DeviceSpecificValue1-0-0-0-0").getValueAsInteger());
			inUnit[0] = (unitRecordProvider.get("DeviceSpecificValue0-1-0-0-0") == null) ? null : Supercal5Helper.unitFromValue(unitRecordProvider.get("DeviceSpecificValue0-1-0-0-0").getValueAsInteger().intValue()) ;
			inUnit[1] = (unitRecordProvider.get("DeviceSpecificValue0-2-0-0-0") == null) ? null : Supercal5Helper.unitFromValue(unitRecordProvider.get("DeviceSpecificValue0-2-0-0-0").getValueAsInteger().intValue()); 
			inUnit[2] = (unitRecordProvider.get("DeviceSpecificValue0-3-0-0-0") == null) ? null : Supercal5Helper.unitFromValue(unitRecordProvider.get("DeviceSpecificValue0-3-0-0-0").getValueAsInteger().intValue()); 
			inUnit[3] = (unitRecordProvider.get("DeviceSpecificValue0-4-0-0-0") == null) ? null : Supercal5Helper.unitFromValue(unitRecordProvider.get("DeviceSpecificValue0-4-0-0-0").getValueAsInteger().intValue()); 
			inUnit[4] = (unitRecordProvider.get("DeviceSpecificValue0-5-0-0-0") == null) ? null : Supercal5Helper.unitFromValue(unitRecordProvider.get("DeviceSpecificValue0-5-0-0-0").getValueAsInteger().intValue()); 
			inUnit[5] = (unitRecordProvider.get("DeviceSpecificValue0-6-0-0-0") == null) ? null : Supercal5Helper.unitFromValue(unitRecordProvider.get("DeviceSpecificValue0-6-0-0-0").getValueAsInteger().intValue()); 
			// A missing mask defaults to 0xFF, every bit set. Bits 0 and 1 make tariffs 1 and 2
			// visible, and bits 2 to 7 make subunits 1 to 6 visible. For example, 0x06 shows
			// tariff 2 and subunit 1 only.
			int visibleData = (unitRecordProvider.get("DeviceSpecificValue39-0-0-0-0") == null)? 0xFF:unitRecordProvider.get("DeviceSpecificValue39-0-0-0-0").getValueAsInteger().intValue();

			// Bundle completion: a record that belongs to any profile bundle makes its missing
			// siblings come from the unit supplier, so the whole group is encoded together.
			for(IMbusRecord rec:records){
				String s=rec.getKey().toString();

				for(String mk: multiKeys.keySet()){
					// The whole key must fit the pattern: Coefficient-0-60-17-0 matches
					// Coefficient-0-60-[0-9]*-0, while Coefficient-0-60-17-1 does not.
					if(s.matches(mk)){
						//add keyss as bundle
						for(String k:multiKeys.get(mk).getKeyList()){
							// Members already in records keep the given values. Only missing ones
							// are fetched, and a member the supplier lacks is left out.
							if(!records.containsKey(new MbusKey(k))){
								if(unitRecordProvider.get(k)!=null){
									recordsToAdd.add(unitRecordProvider.get(k));
								}
							}
						}
					}
				}
			}
			//get default values for setday
			for(IMbusRecord rec:records){
				// Set-day defaults are triggered by key equality with a setDayRecords key, not by
				// a pattern. Each missing companion gets a new MbusRecord holding 0.0.
				for(Map.Entry<IMbusKey, IMbusKey[]> e:setDayRecords.entrySet()){
					if(rec.getKey().equals(e.getKey()) ){
						for(IMbusKey k : e.getValue()){
							if(!records.containsKey(k)){
								// For example, records holding only Volume-0-1-0-0 gain
								// Volume-0-1-1-0 and Volume-0-1-2-0, both 0.0.
								recordsToAdd.add(new MbusRecord(new MbusKey(k.toString()),new Double(0)));
							}								
						}
					}
				}
			}
			// Merging here lets the unit stage below see these additions in records, so it does
			// not fetch the same keys again.
			records.addAll(recordsToAdd);
			recordsToAdd.clear();

			// Writing a unit selector such as DeviceSpecificValue0-0-0-0-0 pulls in its dependent
			// totals that records lacks. They then go through the conversion below in the same
			// call.
			for(IMbusRecord rec:records){
				for(Map.Entry<IMbusKey, IMbusKey[]> e:unitRecords.entrySet()){
					if(rec.getKey().equals(e.getKey()) ){
						for(IMbusKey k : e.getValue()){
							if(!records.containsKey(k)){
								// This lookup uses recordSupplier even in copy mode; with no
								// recordSupplier, nothing is pulled.
								IMbusRecord r = (recordSupplier==null)?null:recordSupplier.get(k.toString());
								if(r!=null){
									recordsToAdd.add(r);
								}
							}								
						}
					}
				}
			}
			records.addAll(recordsToAdd);
			recordsToAdd.clear();

			// Per-record stage: every decision is queued in recordsToAdd or recordsToRemove and
			// applied after the loop.
			for(IMbusRecord rec:records){
				if(recordSupplier!=null && rec.getKey().toString().matches("^Energy-0-[0-2]-0-0")){
					// Storage-0 main totals map to data-log bits: Energy tariff t uses bit 2t and
					// Volume tariff t uses bit 2t+1. For example, Energy-0-1-0-0 gives mask 4 and
					// Volume-0-2-0-0 gives mask 32. Configurations 47 to 50 are checked.
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-47-0-0"),1 << ((rec.getKey().getTariff()*2)), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-48-0-0"),1 << ((rec.getKey().getTariff()*2)), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-49-0-0"),1 << ((rec.getKey().getTariff()*2)), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-50-0-0"),1 << ((rec.getKey().getTariff()*2)), recordsToAdd);
				}
				if(recordSupplier!=null && rec.getKey().toString().matches("^Volume-0-[0-2]-0-0")){
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-47-0-0"),1 << ((rec.getKey().getTariff()*2)+1), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-48-0-0"),1 << ((rec.getKey().getTariff()*2)+1), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-49-0-0"),1 << ((rec.getKey().getTariff()*2)+1), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-50-0-0"),1 << ((rec.getKey().getTariff()*2)+1), recordsToAdd);
				}
				if(recordSupplier!=null && rec.getKey().toString().matches("^Energy-[1-6]-0-0-0")){
					// Subunit totals use bit s+6 whatever their name, so Energy, Volume and
					// Dimensionless of subunit 1 all test mask 128.
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-47-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-48-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-49-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-50-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
				}
				if(recordSupplier!=null && rec.getKey().toString().matches("^Volume-[1-6]-0-0-0")){
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-47-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-48-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-49-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-50-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
				}
				if(recordSupplier!=null && rec.getKey().toString().matches("^Dimensionless-[1-6]-0-0-0")){
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-47-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-48-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-49-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
					needClearHistory(rec, recordSupplier.get("DeviceSpecificValue16-0-50-0-0"),1 << (rec.getKey().getSubunit()+6), recordsToAdd);
				}
				// Any storage and function at tariffs 0 to 2 is converted, set-day copies
				// included. VibProvider records are left as they are, and the original is always
				// removed once matched.
				if(eu!=null && rec.getKey().toString().matches("^Energy-0-[0-2]-[0-9]*-[0-9]*") && !(rec instanceof VibProvider)){
					LOG.debug("Remove:"+rec);
					recordsToRemove.add(rec);
					// A plain record's number is passed on unchanged; only PhysicalQuantity
					// records are converted.
					double finalVal = rec.getValueAsDouble();

					if(rec instanceof PhysicalQuantity){
						//conversion
						BigDecimal tmpVal = eu.fromBaseUnit(((PhysicalQuantity)rec).toBaseUnit(BigDecimal.valueOf(rec.getValueAsDouble())));
						finalVal = tmpVal.doubleValue();
					}
					// The replacement keeps the original key, so it takes the place of the record
					// removed above.
					IMbusRecord toAdd = eu.getWriteRecord(rec.getKey(), finalVal); 
					// Tariff 0 is always written; tariff t is written only when bit t-1 is set.
					// With visibleData 0x01, a tariff-2 value is removed and not replaced, so it
					// vanishes from the output.
					if(rec.getKey().getTariff() == 0 || (visibleData & (1 << (rec.getKey().getTariff()-1)))>0){
						LOG.debug("Add: {}, unit : {} ",toAdd,eu);
						recordsToAdd.add(toAdd);
						// Each written value brings a 0.0 companion at tariff t+4, storage 0,
						// function 0. For example, tariff 1 gives Energy-0-5-0-0.
						recordsToAdd.add(eu.getWriteRecord(new MbusKey("Energy",0,rec.getKey().getTariff()+4,0L,0),0.0));
					}
				} 
				// Mirrors the energy branch, using vu and the Volume-0-(t+4)-0-0 companion.
				if(vu!=null && rec.getKey().toString().matches("^Volume-0-[0-2]-[0-9]*-[0-9]*")&& !(rec instanceof VibProvider)){
					LOG.debug("Remove:"+rec);
					recordsToRemove.add(rec);
					double finalVal = rec.getValueAsDouble();

					if(rec instanceof PhysicalQuantity){
						//conversion
						BigDecimal tmpVal = vu.fromBaseUnit(((PhysicalQuantity)rec).toBaseUnit(BigDecimal.valueOf(rec.getValueAsDouble())));
						finalVal = tmpVal.doubleValue();
					}
					IMbusRecord toAdd = vu.getWriteRecord(rec.getKey(), finalVal);
					if(rec.getKey().getTariff() == 0 || (visibleData & (1 << (rec.getKey().getTariff()-1)))>0){
						LOG.debug("Add: {}, unit : {} ",toAdd, vu);
						recordsToAdd.add(toAdd);
						recordsToAdd.add(vu.getWriteRecord(new MbusKey("Volume",0,rec.getKey().getTariff()+4,0L,0),0.0));
					}
				}//END energy & volume unit
				// For each subunit, ix 0 to 5 stands for subunit ix+1, and the subunit's
				// visibility bit is ix+2.
				for(int ix=0;ix<inUnit.length;ix++){
					// DeviceType and IdentificationNumber of a hidden subunit are removed even
					// when no unit is set for it. For example, with visibleData 0x04 only subunit
					// 1 keeps them.
					if((rec.getKey().toString().matches("^DeviceType-"+(ix+1)+"-0-[0-9]*-[0-9]*") || rec.getKey().toString().matches("^IdentificationNumber-"+(ix+1)+"-0-[0-9]*-[0-9]*")) && (visibleData & (1 << (ix+2)))==0){
						LOG.debug("Remove:"+rec);
						recordsToRemove.add(rec);
					}
					// The tariff must be 0, while storage and function may be anything. Unlike the
					// main energy and volume path, VibProvider records are not excluded and no
					// unit conversion is applied.
					if( inUnit[ix] != null &&
							(rec.getKey().toString().matches("^Volume-"+(ix+1)+"-0-[0-9]*-[0-9]*")
							||rec.getKey().toString().matches("^Energy-"+(ix+1)+"-0-[0-9]*-[0-9]*")
							||rec.getKey().toString().matches("^Dimensionless-" + (ix + 1) + "-0-[0-9]*-[0-9]*"))){
						LOG.debug("Remove:"+rec);
						recordsToRemove.add(rec);
						//convert back to "our units"
						IMbusKey old = rec.getKey();
						// The key keeps subunit, tariff, storage and function but takes the unit's
						// name prefix. For example, Volume-3-0-1-0 with prefix P becomes
						// P-3-0-1-0.
						IMbusKey newKey = new MbusKey(inUnit[ix].getRecordNamePrefix(),old.getSubunit(),old.getTariff(),old.getStorage(),old.getFunction());
						IMbusRecord currVal = (recordSupplier==null)?null:recordSupplier.get(newKey.toString());
						LOG.debug("Current value :" + currVal );
						// For a hidden subunit the record is removed and nothing replaces it.
						if ((visibleData & (1 << (ix + 2))) > 0) {
							IMbusRecord toAdd = inUnit[ix].getWriteRecord(newKey, rec.getValueAsDouble());
							LOG.debug("Add: {}, unit : {} ",toAdd,inUnit[ix]);

							recordsToAdd.add(toAdd);
							// A zero Dimensionless-s-4-0-0 companion, for example
							// Dimensionless-2-4-0-0 for subunit 2.
							recordsToAdd.add(inUnit[ix].getWriteRecord(new MbusKey("Dimensionless",rec.getKey().getSubunit(),4,0L,0),0.0));
						}
					}
					// Pulse records may have any tariff. They are renamed to the prefix plus
					// _PerInputPulseOnChannel0, with the number copied into a plain MbusRecord. No
					// visibility bit is checked.
					if( inUnit[ix] != null &&
							(rec.getKey().toString().matches("^Volume_PerInputPulseOnChannel0-"+(ix+1)+"-[0-9]*-[0-9]*-[0-9]*")
							||rec.getKey().toString().matches("^Energy_PerInputPulseOnChannel0-"+(ix+1)+"-[0-9]*-[0-9]*-[0-9]*")
							||rec.getKey().toString().matches("^Dimensionless_PerInputPulseOnChannel0-"+(ix+1)+"-[0-9]*-[0-9]*-[0-9]*"))){
						//convert back to "our units"
						LOG.debug("Remove:"+rec);
						recordsToRemove.add(rec);
						IMbusKey old = rec.getKey();
						IMbusKey newKey = new MbusKey(inUnit[ix].getRecordNamePrefix()+"_PerInputPulseOnChannel0",old.getSubunit(),old.getTariff(),old.getStorage(),old.getFunction());
						IMbusRecord currVal = (recordSupplier==null)?null:recordSupplier.get(newKey.toString());
						IMbusRecord toAdd = new MbusRecord(newKey,Double.valueOf(rec.getValueAsDouble()));
						LOG.debug("Add:"+toAdd);
						recordsToAdd.add(toAdd);
					}
				}
			}//END remove irrelevant records 


		} //END unit & tariff dependent records 
		//set datetime
		MbusKey currentDateTimeKey = new MbusKey("DateAndTime-0-0-0-0");
		// This key carries a clock request rather than a value. When its text is blank or an
		// integer, the key is removed and a DateAndTime-0-0-0-0 record takes its place.
		MbusKey writeDateTimeKey = new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");
		if(records.containsKey(writeDateTimeKey)) {
			IMbusRecord rec = records.getFirst(writeDateTimeKey);
			// A blank value means the current time.
			if(rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			} else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
				// Only an optional minus sign followed by digits reaches this point. Any other
				// non-blank value leaves the record in place, and since neither its key nor its
				// name has an encoder, it produces no bytes.
				long offset = Long.parseLong(rec.getValueAsString().trim());
				recordsToRemove.add(rec);
				// The offset is added to MbusDateTime.now().getTime() in the same units that
				// getTime uses.
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, new MbusDateTime(MbusDateTime.now().getTime() + offset));
				recordsToAdd.add(dateTimeRecord);
			}
		} else if (records.containsKey(currentDateTimeKey)) {
			// Without the request key, a blank DateAndTime record becomes the current time; a
			// non-blank one is encoded as given.
			IMbusRecord rec = records.getFirst(currentDateTimeKey);
			if(rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
				IMbusRecord dateTimeRecord = new MbusRecord(currentDateTimeKey, MbusDateTime.now());
				recordsToAdd.add(dateTimeRecord);
			}
		}
		// Removal runs before addition because several replacements reuse the key of the record
		// they replace.
		records.removeAll(recordsToRemove);
		records.addAll(recordsToAdd);

		//sort records
		Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
			@Override
			public int compare(IMbusRecord left, IMbusRecord right) {
				IMbusKey leftKey = left.getKey();
				IMbusKey rightKey = right.getKey();
				// Names compare as strings; subunit, tariff, storage and function compare
				// numerically. So Coefficient-0-60-9-0 sorts before Coefficient-0-60-10-0, and
				// Energy before Volume. Collections.sort is stable, so records with equal keys
				// keep their iteration order.
				int rv = leftKey.getName().compareTo(rightKey.getName());
				if(rv==0){
					rv = Integer.valueOf(leftKey.getSubunit()).compareTo(Integer.valueOf(rightKey.getSubunit()));
				}
				if(rv==0){
					rv = Integer.valueOf(leftKey.getTariff()).compareTo(Integer.valueOf(rightKey.getTariff()));
				}
				if(rv==0){
					rv = Long.valueOf(leftKey.getStorage()).compareTo(Long.valueOf(rightKey.getStorage()));
				}
				if(rv==0){
					rv = Integer.valueOf(leftKey.getFunction()).compareTo(Integer.valueOf(rightKey.getFunction()));
				}
				return rv;
			}
		};
		// Aliases replace the full key string for the first lookup only; the name fallback still
		// uses the record's own name.
		Map<String,String> rewrite = new HashMap<>();
		rewrite.put("_SecurityKey-0-0-0-0","SecurityKey-0-0-0-0");
		// Encoded ahead of everything, in list order rather than sort order. Full-key entries
		// match one exact record, and bare names match every record of that name in sorted order.
		List<String> preKeys = new ArrayList<>();

		preKeys.add("AccessCodeOperator-0-0-0-0");
		preKeys.add("AccessCodeSystemOperator-0-0-0-0");
		preKeys.add("AccessCodeDeveloper-0-0-0-0");
		preKeys.add("InputType");
		preKeys.add("DeviceSpecificValue0");

		// Encoded after the main pass, so StartProcess-0-0-0-0 ends the result.
		List<String> postKeys = new ArrayList<>();
		postKeys.add("StartProcess-0-0-0-0");

		// Sorting a copy leaves the order of records untouched; this list fixes the order of all
		// three passes.
		List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
		Collections.sort(recList,comparator);
		// The outer loop over preKeys makes the result follow preKeys order first and sorted order
		// within one bare name.
		for(String key:preKeys){
			for(IMbusRecord rec:recList){
				// keyStr is compared with the full-key entries of preKeys, and getName with the
				// bare-name entries.
				if(key.equals(keyStr(rec.getKey())) || key.equals(rec.getKey().getName())){
					RecordEncoder enc = null;
					// Lookup order is the alias or full key string, then the bare name. A record
					// that finds neither gets no bytes and is skipped without notice.
					if(rewrite.containsKey(rec.getKey().toString())){
						enc = encoders.get(rewrite.get(rec.getKey().toString()));
					}else{
						enc = encoders.get(rec.getKey().toString());
					}
					if(enc==null){
						//second try with name
						enc = encoders.get(rec.getKey().getName());
					}
					if(enc!=null){
						LOG.debug("Encode : "+rec);
						// Each encode call gives one array, kept as its own element of the result
						// rather than joined.
						byte[] buf = enc.encode(rec);
						LOG.debug(" to : "+ByteUtils.toHexString(buf));
						result.add(buf);
					}
				}
			}
		}
		for(IMbusRecord rec:recList){
			// Skips the records the first pass encoded and the full-key records of the last pass,
			// so no record is encoded twice.
			if(!(preKeys.contains(keyStr(rec.getKey())) || preKeys.contains(rec.getKey().getName()) || postKeys.contains(keyStr(rec.getKey())))){
				RecordEncoder enc = null;
				if(rewrite.containsKey(rec.getKey().toString())){
					enc = encoders.get(rewrite.get(rec.getKey().toString()));
				}else{
					enc = encoders.get(rec.getKey().toString());
				}
				if(enc==null){
					//second try with name
					enc = encoders.get(rec.getKey().getName());
				}
				if(enc!=null){
					LOG.debug("Encode : "+rec);
					byte[] buf = enc.encode(rec);
					LOG.debug(" to : "+ByteUtils.toHexString(buf));
					result.add(buf);
				}
			}
		}

		// Last pass, using the same matching and lookup as the first.
		for(String key:postKeys){
			for(IMbusRecord rec:recList){
				if(key.equals(keyStr(rec.getKey())) ||  key.equals(rec.getKey().getName())){
					RecordEncoder enc = null;
					if(rewrite.containsKey(rec.getKey().toString())){
						enc = encoders.get(rewrite.get(rec.getKey().toString()));
					}else{
						enc = encoders.get(rec.getKey().toString());
					}
					if(enc==null){
						//second try with name
						enc = encoders.get(rec.getKey().getName());
					}
					if(enc!=null){
						byte[] buf = enc.encode(rec);
						LOG.debug("Encode : "+rec+" to : "+ByteUtils.toHexString(buf));
						LOG.debug("Storage : " + rec.getKey().getSubunit() + "-" + rec.getKey().getTariff() + "-" + rec.getKey().getStorage() + "-" + rec.getKey().getFunction());
						result.add(buf);	
					}
				}
			}
		}
		// The returned list is empty when no record found an encoder.
		return result;
	}

	/**
	 * Queues a data-log configuration to be written again when it logs the value that rec changes.
	 */
	protected void needClearHistory(IMbusRecord rec, IMbusRecord hr, int mask, Set<IMbusRecord> recordsToAdd) {
		// A missing trigger record or a configuration the supplier lacks adds nothing.
		if( !(rec==null||hr==null )){
			LOG.debug("Check history {} for {}",hr.getKey().toString(),rec.getKey().toString());
			Object o = hr.getValueAsObject();
			// Values that are not DataLogConfiguration objects are ignored.
			if(o instanceof DataLogConfiguration){
				DataLogConfiguration dlc = (DataLogConfiguration) o;
				// The mask is one bit chosen by the caller. For example, selected values 0x84 with
				// a positive storage count trigger for masks 4 (Energy-0-1-0-0) and 128 (subunit 1
				// totals); a storage count of 0 never triggers.
				if(dlc.getStorageCount()>0 && (dlc.getSelectedValues().longValue() & mask) == mask ){
					LOG.debug("Clear history {}",hr.getKey().toString());
					// The configuration record itself is queued, so yieldRaws encodes it again
					// through its DeviceSpecificValue16 full-key entry.
					recordsToAdd.add(hr);
				}
			}
		}
	}

	private boolean checkDatalog(IMbusRecord p) {
		if(p.getValueAsObject() instanceof DataLogConfiguration){
			DataLogConfiguration newdlc= (DataLogConfiguration)p.getValueAsObject();

			DataLogConfiguration valueAsObject = (DataLogConfiguration) p.getValueAsObject();

		}
		return false;
	}

	/**
	 * Builds name-subunit-tariff-storage-function from the key's parts, the form used by preKeys
	 * and postKeys; for example, StartProcess-0-0-0-0.
	 */
	private String keyStr(IMbusKey key){
		return key.getName() + "-" + key.getSubunit() + "-" + 
				key.getTariff() + "-" + key.getStorage() + "-" + key.getFunction();
	}
	/**
	 * Maps a full key string or a bare name to its encoder. It is filled only in the constructor,
	 * bundle members included, and is package-private.
	 */
	Map<String, RecordEncoder> encoders = new HashMap<>();

	/**
	 * Maps a unit selector key to the totals that depend on it; yieldRaws pulls missing totals
	 * from recordSupplier when that selector is written. It is built once in the static block and
	 * only read afterwards.
	 */
	private static Map<IMbusKey,IMbusKey[]> unitRecords= new HashMap<>();
	/**
	 * Maps a storage-0 total to the storage 1 and 2 keys that must go with it; yieldRaws adds
	 * missing companions as 0.0.
	 */
	private static Map<IMbusKey,IMbusKey[]> setDayRecords = new HashMap<>();

	static {
		// Main-unit tariffs 0 to 2: each total brings only its own storages 1 and 2.
		setDayRecords.put(new MbusKey("Energy-0-0-0-0"),new IMbusKey[]{new MbusKey("Energy-0-0-1-0"),new MbusKey("Energy-0-0-2-0")});
		setDayRecords.put(new MbusKey("Energy-0-1-0-0"),new IMbusKey[]{new MbusKey("Energy-0-1-1-0"),new MbusKey("Energy-0-1-2-0")});
		setDayRecords.put(new MbusKey("Energy-0-2-0-0"),new IMbusKey[]{new MbusKey("Energy-0-2-1-0"),new MbusKey("Energy-0-2-2-0")});
		setDayRecords.put(new MbusKey("Volume-0-0-0-0"),new IMbusKey[]{new MbusKey("Volume-0-0-1-0"),new MbusKey("Volume-0-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-0-1-0-0"),new IMbusKey[]{new MbusKey("Volume-0-1-1-0"),new MbusKey("Volume-0-1-2-0")});
		setDayRecords.put(new MbusKey("Volume-0-2-0-0"),new IMbusKey[]{new MbusKey("Volume-0-2-1-0"),new MbusKey("Volume-0-2-2-0")});
		// Subunits 1 to 6: Energy, Volume and Dimensionless of one subunit share the same six
		// companions, so writing any one of them fills storages 1 and 2 for all three names.
		setDayRecords.put(new MbusKey("Energy-1-0-0-0"),new IMbusKey[]{new MbusKey("Energy-1-0-1-0"),new MbusKey("Energy-1-0-2-0"),new MbusKey("Volume-1-0-1-0"),new MbusKey("Volume-1-0-2-0"),new MbusKey("Dimensionless-1-0-1-0"),new MbusKey("Dimensionless-1-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-1-0-0-0"),new IMbusKey[]{new MbusKey("Energy-1-0-1-0"),new MbusKey("Energy-1-0-2-0"),new MbusKey("Volume-1-0-1-0"),new MbusKey("Volume-1-0-2-0"),new MbusKey("Dimensionless-1-0-1-0"),new MbusKey("Dimensionless-1-0-2-0")});
		setDayRecords.put(new MbusKey("Dimensionless-1-0-0-0"),new IMbusKey[]{new MbusKey("Energy-1-0-1-0"),new MbusKey("Energy-1-0-2-0"),new MbusKey("Volume-1-0-1-0"),new MbusKey("Volume-1-0-2-0"),new MbusKey("Dimensionless-1-0-1-0"),new MbusKey("Dimensionless-1-0-2-0")});
		setDayRecords.put(new MbusKey("Energy-2-0-0-0"),new IMbusKey[]{new MbusKey("Energy-2-0-1-0"),new MbusKey("Energy-2-0-2-0"),new MbusKey("Volume-2-0-1-0"),new MbusKey("Volume-2-0-2-0"),new MbusKey("Dimensionless-2-0-1-0"),new MbusKey("Dimensionless-2-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-2-0-0-0"),new IMbusKey[]{new MbusKey("Energy-2-0-1-0"),new MbusKey("Energy-2-0-2-0"),new MbusKey("Volume-2-0-1-0"),new MbusKey("Volume-2-0-2-0"),new MbusKey("Dimensionless-2-0-1-0"),new MbusKey("Dimensionless-2-0-2-0")});
		setDayRecords.put(new MbusKey("Dimensionless-2-0-0-0"),new IMbusKey[]{new MbusKey("Energy-2-0-1-0"),new MbusKey("Energy-2-0-2-0"),new MbusKey("Volume-2-0-1-0"),new MbusKey("Volume-2-0-2-0"),new MbusKey("Dimensionless-2-0-1-0"),new MbusKey("Dimensionless-2-0-2-0")});
		setDayRecords.put(new MbusKey("Energy-3-0-0-0"),new IMbusKey[]{new MbusKey("Energy-3-0-1-0"),new MbusKey("Energy-3-0-2-0"),new MbusKey("Volume-3-0-1-0"),new MbusKey("Volume-3-0-2-0"),new MbusKey("Dimensionless-3-0-1-0"),new MbusKey("Dimensionless-3-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-3-0-0-0"),new IMbusKey[]{new MbusKey("Energy-3-0-1-0"),new MbusKey("Energy-3-0-2-0"),new MbusKey("Volume-3-0-1-0"),new MbusKey("Volume-3-0-2-0"),new MbusKey("Dimensionless-3-0-1-0"),new MbusKey("Dimensionless-3-0-2-0")});
		setDayRecords.put(new MbusKey("Dimensionless-3-0-0-0"),new IMbusKey[]{new MbusKey("Energy-3-0-1-0"),new MbusKey("Energy-3-0-2-0"),new MbusKey("Volume-3-0-1-0"),new MbusKey("Volume-3-0-2-0"),new MbusKey("Dimensionless-3-0-1-0"),new MbusKey("Dimensionless-3-0-2-0")});
		setDayRecords.put(new MbusKey("Energy-4-0-0-0"),new IMbusKey[]{new MbusKey("Energy-4-0-1-0"),new MbusKey("Energy-4-0-2-0"),new MbusKey("Volume-4-0-1-0"),new MbusKey("Volume-4-0-2-0"),new MbusKey("Dimensionless-4-0-1-0"),new MbusKey("Dimensionless-4-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-4-0-0-0"),new IMbusKey[]{new MbusKey("Energy-4-0-1-0"),new MbusKey("Energy-4-0-2-0"),new MbusKey("Volume-4-0-1-0"),new MbusKey("Volume-4-0-2-0"),new MbusKey("Dimensionless-4-0-1-0"),new MbusKey("Dimensionless-4-0-2-0")});
		setDayRecords.put(new MbusKey("Dimensionless-4-0-0-0"),new IMbusKey[]{new MbusKey("Energy-4-0-1-0"),new MbusKey("Energy-4-0-2-0"),new MbusKey("Volume-4-0-1-0"),new MbusKey("Volume-4-0-2-0"),new MbusKey("Dimensionless-4-0-1-0"),new MbusKey("Dimensionless-4-0-2-0")});
		setDayRecords.put(new MbusKey("Energy-5-0-0-0"),new IMbusKey[]{new MbusKey("Energy-5-0-1-0"),new MbusKey("Energy-5-0-2-0"),new MbusKey("Volume-5-0-1-0"),new MbusKey("Volume-5-0-2-0"),new MbusKey("Dimensionless-5-0-1-0"),new MbusKey("Dimensionless-5-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-5-0-0-0"),new IMbusKey[]{new MbusKey("Energy-5-0-1-0"),new MbusKey("Energy-5-0-2-0"),new MbusKey("Volume-5-0-1-0"),new MbusKey("Volume-5-0-2-0"),new MbusKey("Dimensionless-5-0-1-0"),new MbusKey("Dimensionless-5-0-2-0")});
		setDayRecords.put(new MbusKey("Dimensionless-5-0-0-0"),new IMbusKey[]{new MbusKey("Energy-5-0-1-0"),new MbusKey("Energy-5-0-2-0"),new MbusKey("Volume-5-0-1-0"),new MbusKey("Volume-5-0-2-0"),new MbusKey("Dimensionless-5-0-1-0"),new MbusKey("Dimensionless-5-0-2-0")});
		setDayRecords.put(new MbusKey("Energy-6-0-0-0"),new IMbusKey[]{new MbusKey("Energy-6-0-1-0"),new MbusKey("Energy-6-0-2-0"),new MbusKey("Volume-6-0-1-0"),new MbusKey("Volume-6-0-2-0"),new MbusKey("Dimensionless-6-0-1-0"),new MbusKey("Dimensionless-6-0-2-0")});
		setDayRecords.put(new MbusKey("Volume-6-0-0-0"),new IMbusKey[]{new MbusKey("Energy-6-0-1-0"),new MbusKey("Energy-6-0-2-0"),new MbusKey("Volume-6-0-1-0"),new MbusKey("Volume-6-0-2-0"),new MbusKey("Dimensionless-6-0-1-0"),new MbusKey("Dimensionless-6-0-2-0")});
		setDayRecords.put(new MbusKey("Dimensionless-6-0-0-0"),new IMbusKey[]{new MbusKey("Energy-6-0-1-0"),new MbusKey("Energy-6-0-2-0"),new MbusKey("Volume-6-0-1-0"),new MbusKey("Volume-6-0-2-0"),new MbusKey("Dimensionless-6-0-1-0"),new MbusKey("Dimensionless-6-0-2-0")});

		// DeviceSpecificValue0-0-0-0-0 governs the nine Energy keys for tariffs 0 to 2 and
		// storages 0 to 2, and DeviceSpecificValue1-0-0-0-0 governs the matching Volume keys.
		unitRecords.put(new MbusKey("DeviceSpecificValue0-0-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-0-0-0-0"),new MbusKey("Energy-0-0-1-0"),new MbusKey("Energy-0-0-2-0"),
				new MbusKey("Energy-0-1-0-0"),new MbusKey("Energy-0-1-1-0"),new MbusKey("Energy-0-1-2-0"),
				new MbusKey("Energy-0-2-0-0"),new MbusKey("Energy-0-2-1-0"),new MbusKey("Energy-0-2-2-0")});
		unitRecords.put(new MbusKey("DeviceSpecificValue1-0-0-0-0"),new IMbusKey[]{
				new MbusKey("Volume-0-0-0-0"),new MbusKey("Volume-0-0-1-0"),new MbusKey("Volume-0-0-2-0"),
				new MbusKey("Volume-0-1-0-0"),new MbusKey("Volume-0-1-1-0"),new MbusKey("Volume-0-1-2-0"),
				new MbusKey("Volume-0-2-0-0"),new MbusKey("Volume-0-2-1-0"),new MbusKey("Volume-0-2-2-0")});

		// DeviceSpecificValue0-s-0-0-0 governs subunit s's tariff-0 Energy, Volume and
		// Dimensionless keys for storages 0 to 2, matching inUnit slot s-1 in yieldRaws.
		unitRecords.put(new MbusKey("DeviceSpecificValue0-1-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-1-0-0-0"),new MbusKey("Energy-1-0-1-0"),new MbusKey("Energy-1-0-2-0"),
				new MbusKey("Volume-1-0-0-0"),new MbusKey("Volume-1-0-1-0"),new MbusKey("Volume-1-0-2-0"),
				new MbusKey("Dimensionless-1-0-0-0"),new MbusKey("Dimensionless-1-0-1-0"),new MbusKey("Dimensionless-1-0-2-0")});
		unitRecords.put(new MbusKey("DeviceSpecificValue0-2-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-2-0-0-0"),new MbusKey("Energy-2-0-1-0"),new MbusKey("Energy-2-0-2-0"),
				new MbusKey("Volume-2-0-0-0"),new MbusKey("Volume-2-0-1-0"),new MbusKey("Volume-2-0-2-0"),
				new MbusKey("Dimensionless-2-0-0-0"),new MbusKey("Dimensionless-2-0-1-0"),new MbusKey("Dimensionless-2-0-2-0")});
		unitRecords.put(new MbusKey("DeviceSpecificValue0-3-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-3-0-0-0"),new MbusKey("Energy-3-0-1-0"),new MbusKey("Energy-3-0-2-0"),
				new MbusKey("Volume-3-0-0-0"),new MbusKey("Volume-3-0-1-0"),new MbusKey("Volume-3-0-2-0"),
				new MbusKey("Dimensionless-3-0-0-0"),new MbusKey("Dimensionless-3-0-1-0"),new MbusKey("Dimensionless-3-0-2-0")});
		unitRecords.put(new MbusKey("DeviceSpecificValue0-4-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-4-0-0-0"),new MbusKey("Energy-4-0-1-0"),new MbusKey("Energy-4-0-2-0"),
				new MbusKey("Volume-4-0-0-0"),new MbusKey("Volume-4-0-1-0"),new MbusKey("Volume-4-0-2-0"),
				new MbusKey("Dimensionless-4-0-0-0"),new MbusKey("Dimensionless-4-0-1-0"),new MbusKey("Dimensionless-4-0-2-0")});
		unitRecords.put(new MbusKey("DeviceSpecificValue0-5-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-5-0-0-0"),new MbusKey("Energy-5-0-1-0"),new MbusKey("Energy-5-0-2-0"),
				new MbusKey("Volume-5-0-0-0"),new MbusKey("Volume-5-0-1-0"),new MbusKey("Volume-5-0-2-0"),
				new MbusKey("Dimensionless-5-0-0-0"),new MbusKey("Dimensionless-5-0-1-0"),new MbusKey("Dimensionless-5-0-2-0")});
		unitRecords.put(new MbusKey("DeviceSpecificValue0-6-0-0-0"),new IMbusKey[]{
				new MbusKey("Energy-6-0-0-0"),new MbusKey("Energy-6-0-1-0"),new MbusKey("Energy-6-0-2-0"),
				new MbusKey("Volume-6-0-0-0"),new MbusKey("Volume-6-0-1-0"),new MbusKey("Volume-6-0-2-0"),
				new MbusKey("Dimensionless-6-0-0-0"),new MbusKey("Dimensionless-6-0-1-0"),new MbusKey("Dimensionless-6-0-2-0")});
	}

	/**
	 * Maps a regex pattern to its bundle. yieldRaws tests every pattern against every record key.
	 * Each match only adds to a set, so the unspecified HashMap order does not change the outcome.
	 */
	private Map<String, ProfileEncoder> multiKeys = new HashMap<>();

	/**
	 * Returns the map's live key-set view, not a copy, so removing a pattern through it also
	 * removes that bundle from completion.
	 */
	public Collection<String> getProfileKeys() {
		return multiKeys.keySet();
	}
}
