/*
 * Turns a set of M-Bus records into a list of encoded byte arrays, one per record that has a
 * matching encoder. The constructor fills the `encoders` map, keyed by
 * "name-subunit-tariff-storage-function" strings or bare names. It also records patterns for the
 * key groups registered through `ProfileEncoder`, and `getProfileKeys` exposes them. `yieldRaws`
 * first swaps clock-related records for a `DateAndTime` record based on the current time, changing
 * the caller's set in place. It then sorts the records by key and encodes the access-code records
 * before all others.
 */
package com.prividex.tasks.sq1;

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
import com.prividex.mbuscodec.encoding.CodecHEncoder;
import com.prividex.mbuscodec.encoding.CodecLvarHexStrEncoder;
import com.prividex.mbuscodec.encoding.CodecMfgEncoder;
import com.prividex.mbuscodec.encoding.CodecTextLvarHexStrEncoder;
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
 * Encoder for a parameter-records required by an instruction like SEND_PARAM.
 */
public final class SQ1Encoder implements Encodable, SQ1EncoderConstants, ProfileKeyProvider {

	/**
	 * Used only for debug output, which shows each record and the hex form of the bytes it was
	 * encoded to.
	 */
	protected static final Logger LOG = LoggerFactory.getLogger(SQ1Encoder.class);

    private final CodecA codecA;
    private final CodecB codecB;
    private final CodecC codecC;
    private final CodecD codecD;
    private final CodecF codecF;
    private final CodecG codecG;
    private final CodecH codecH;
    private final CodecHexString codecHex;
    
    /**
     * Set from the constructor argument; it stays null when the no-argument constructor is used.
     */
    private ParametrizedSupplier<IMbusRecord, String> recordSupplier;
    

    /**
     * Delegates with a null supplier, so the encoder table is built the same way as in the other
     * constructor.
     */
    public SQ1Encoder() {
    	this(null);
    }
    
    public SQ1Encoder(ParametrizedSupplier<IMbusRecord, String> conn) {
        
    	// Each put adds one entry to the lookup table used by `yieldRaws`. Keys are full key
    	// strings such as "Volume-0-0-0-0", or bare names such as "Manufacturer" that serve as the
    	// fallback lookup. Because `encoders` is a `HashMap`, a later put with the same key
    	// replaces the earlier encoder.
    	encoders.put("Volume-0-0-0-0", new NumericCodecAEncoder(new byte[] {0x13}, (byte)4));
        encoders.put("Date-0-0-1-0", new CodecGEncoder(new byte[] {0x6C}));

        encoders.put("Volume-0-0-1-0", new NumericCodecAEncoder(new byte[] {0x13}, (byte)4));
        encoders.put("Date-0-0-8-0", new CodecGEncoder(new byte[] {0x6C}));

        encoders.put("Volume-0-0-8-0", new NumericCodecAEncoder(new byte[] {0x13}, (byte)4));

        encoders.put("DateAndTime-0-0-0-0", new CodecFEncoder(new byte[] {0x6D}));

    	encoders.put("DeviceType-0-0-0-0", new CodecDEncoder(new byte[] {(byte)0xfd, 0x09}, (byte)1));
    	// Registered under the bare name, so any `Manufacturer` record whose full-key lookup
    	// misses is still encoded by this entry, whatever its subunit, tariff, storage or
    	// function.
    	encoders.put("Manufacturer", new CodecMfgEncoder(new byte[] { (byte)0xfd, 0x0a }, (byte)2));

    	
        // Groups the fourteen volume keys with storage 9 through 22. Only the first entry gets a
        // non-empty byte array; the other thirteen get empty ones. The group reaches the shared
        // map through `registerToEncoderMap` rather than direct puts.
        ProfileEncoder volumeStoredEncoder = new ProfileEncoder();
        volumeStoredEncoder.put("Volume-0-0-9-0", new CodecAEncoder(new byte[]{(byte)0x93, 0x1e, 0x3a, 0x3c, (byte)0xfe}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-10-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-11-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-12-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-13-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-14-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-15-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-16-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-17-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-18-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-19-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-20-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-21-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.put("Volume-0-0-22-0", new CodecAEncoder(new byte[]{}, (byte)4));
        volumeStoredEncoder.registerToEncoderMap(encoders);
        // The pattern's storage part (9|1[0-9]|2[0-2]) matches exactly 9 to 22, the keys
        // registered above. A key added outside that range, such as storage 23, needs the pattern
        // widened too.
        multiKeys.add( "Volume-0-0-(9|1[0-9]|2[0-2])-0" ) ;
        
        encoders.put("EncryptionEnabled-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xff, (byte) 0xff, 0x39}, (byte)1));

        encoders.put("Volume_PerInputPulseOnChannel0-0-0-0-0", new CodecHEncoder(new byte[] {(byte) 0x90, 0x28}));
        
        encoders.put("DeviceSpecificValue22-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xff, 0x56}, (byte)1));
        encoders.put("DeviceSpecificValue23-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xff, 0x57}, (byte)1));
        encoders.put("DeviceSpecificValue25-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xff, 0x59}, (byte)1));
        encoders.put("DeviceSpecificValue24-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xff, 0x58}, (byte)1));
        encoders.put("DeviceSpecificValue26-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xff, 0x5A}, (byte)1));
        
        encoders.put("OperatingTime-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0x27}, (byte)2));
        encoders.put("DeviceSpecificDuration0-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xff, (byte)0xfe, 0x66}, (byte)2));
        
        encoders.put("VolumeFlow_AccumulationOfAbsIfNegative_UpperLimitOf-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xbb, (byte)0xbc, 0x48}, (byte)2));
        encoders.put("Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0x96, (byte)0xbc, 0x5c}, (byte)1));

        encoders.put("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xbb, (byte)0xe9, 0x40}, (byte)2));
        encoders.put("VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0xbb, (byte)0xe9, 0x48}, (byte)2));
        encoders.put("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0", new CodecCEncoder(new byte[]{(byte)0x96, (byte)0xe9, 0x56}, (byte)2));
        encoders.put("Volume_AccumulationOfAbsIfNegative-0-0-0-0", new NumericCodecAEncoder(new byte[]{(byte) 0x93, 0x3C}, (byte) 4));

        // Shares its name with the tariff-2 entry further down, but uses a different encoder class
        // and length. Records are told apart only by the full key string, and the bare name is not
        // registered, so there is no name fallback for either.
        encoders.put("DataContainerForManufacturerProtocol-0-0-0-0", new CodecTextLvarHexStrEncoder(new byte[]{(byte)0xFD, (byte)0x76}, (short)32));

        encoders.put("DeviceSpecificValue28-0-0-0-0", new CodecCEncoder(new byte[] {(byte)0xFF, (byte)0x5C}, (byte)1));
        encoders.put("DeviceSpecificValue1-0-0-0-0", new CodecCEncoder(new byte[] {(byte)0xFF, (byte)0x41}, (byte)1));
        encoders.put("RadioCommunicationMode-0-0-0-0", new CodecCEncoder(new byte[] {(byte)0xFF, (byte)0xff, (byte)0x3A}, (byte)1));
        encoders.put("DataContainerForManufacturerProtocol-0-2-0-0", new CodecLvarHexStrEncoder(new byte[]{(byte) 0xFD, (byte) 0x76}, (byte) 7));
        encoders.put("PeriodOfNominalDataTransmissions-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3c}, (byte) 2));
        encoders.put("DeviceSpecificValue27-0-0-0-0", new CodecCEncoder(new byte[] {(byte)0xFF, (byte)0x5B}, (byte)1));
        encoders.put("SecurityKey-0-0-0-0", new CodecLvarHexStrEncoder(new byte[] {(byte)0xfd, 0x19}, (byte)16));
        // The three access-code encoders are keyed by bare name. This matches the `preKeys` list
        // in `yieldRaws`, which also matches on bare names.
        encoders.put("AccessCodeOperator", new CodecAEncoder(new byte[]{(byte)0xfd, 0x13}, (byte) 4));
        encoders.put("AccessCodeSystemOperator", new CodecAEncoder(new byte[]{(byte)0xfd, 0x14}, (byte) 4));
        encoders.put("AccessCodeDeveloper", new CodecAEncoder(new byte[]{(byte)0xfd, 0x15}, (byte)4));
        
        encoders.put("StartProcess-0-0-0-0", new CodecCEncoder(new byte[]{(byte) 0xff, 0x24}, (byte) 1));
        encoders.put("DeviceSpecificValue8-0-0-0-0", new CodecDEncoder(new byte[]{(byte)0xff, 0x48}, (byte) 2));

        encoders.put("LoraJoinEUI-0-0-0-0", new CodecBBigEndianEncoder(new byte[] {(byte) 0x0d, (byte) 0xFF, (byte) 0xFF, 0x25, (byte)0xE8}, (byte)8, false, true));

        encoders.put("SecurityKey-1-0-0-0", new CodecLvarHexStrEncoder(new byte[] {(byte)0xfd, 0x19}, (byte)16));
        
        
        // Sixteen keys with tariff 1 and storage 0 to 15. As in the volume group, only the first
        // carries a non-empty byte array. All of them pass true as the third constructor argument.
        ProfileEncoder shortFrameEncoder = new ProfileEncoder();
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-0-0", new CodecCEncoder(new byte[] { (byte) 0xff, (byte) 0xc4, (byte) 0x1e, 0x22, 0x02, 0x00 }, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-1-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-2-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-3-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-4-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-5-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-6-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-7-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-8-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-9-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-10-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-11-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-12-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-13-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-14-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.put("DeviceSpecificValue4-0-1-15-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        shortFrameEncoder.registerToEncoderMap(encoders);
        // "[0-9]*" matches any run of digits, including none, so this pattern covers storages
        // beyond 15 as well as the sixteen registered here.
        multiKeys.add( "DeviceSpecificValue4-0-1-[0-9]*-0" );
        
        
        // Same layout as the tariff-1 group but with tariff 2 and storage 0 to 31, giving
        // thirty-two keys. Its first byte array differs from the tariff-1 group's in one position.
        ProfileEncoder longFrameEncoder = new ProfileEncoder();
        longFrameEncoder.put("DeviceSpecificValue4-0-2-0-0", new CodecCEncoder(new byte[] { (byte) 0xff, (byte) 0xc4, (byte) 0x1e, 0x42, 0x02, 0x00 }, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-1-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-2-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-3-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-4-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-5-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-6-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-7-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-8-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-9-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-10-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-11-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-12-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-13-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-14-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-15-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-16-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-17-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-18-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-19-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-20-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-21-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-22-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-23-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-24-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-25-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-26-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-27-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-28-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-29-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-30-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.put("DeviceSpecificValue4-0-2-31-0", new CodecCEncoder(new byte[] {}, (byte) 2, true));
        longFrameEncoder.registerToEncoderMap(encoders);
        // Covers the tariff-2 storages the same way the tariff-1 pattern covers its own; the
        // tariff digit keeps the two patterns from overlapping.
        multiKeys.add( "DeviceSpecificValue4-0-2-[0-9]*-0" );
        
        // Tariffs 1 through 6 share identical constructor arguments. Tariff 7 below uses a
        // different second byte and a length of 1.
        encoders.put("PeriodOfNominalDataTransmissions-0-1-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte) 2));
        encoders.put("PeriodOfNominalDataTransmissions-0-2-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte) 2));
        encoders.put("PeriodOfNominalDataTransmissions-0-3-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte) 2));
        encoders.put("PeriodOfNominalDataTransmissions-0-4-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte) 2));
        encoders.put("PeriodOfNominalDataTransmissions-0-5-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte) 2));
        encoders.put("PeriodOfNominalDataTransmissions-0-6-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3d}, (byte) 2));

        encoders.put("PeriodOfNominalDataTransmissions-0-7-0-0", new CodecCEncoder(new byte[]{(byte) 0xfd, 0x3f}, (byte) 1));
        encoders.put("TimeZone-0-0-0-0", new CodecBEncoder(new byte[]{(byte)0xff, 0x1f}, (byte) 1));
        encoders.put("FlowCompensationMethod-0-0-0-0", new CodecCEncoder(new byte[] {(byte)0xff, (byte)0xff, (byte)0x14}, (byte)1));
        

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
	 * Checked only when the `_APP_WRITE_DATE_TIME_WITH_OFFSET` key is absent from the records.
	 */
	final static IMbusKey ADJUST_CLOCK_KEY = new MbusKey("AdjustDeviceClock-0-0-0-0");
        
    @Override
    public Iterable<byte[]> yieldRaws(final RecordHashSet records) {
    	List<byte[]> result = new ArrayList<byte[]>();
    	
    	// Changes are collected first and applied after the branch, so the set is not modified
    	// while records are being read from it.
    	Set<IMbusRecord> recordsToRemove = new HashSet<IMbusRecord>();
    	Set<IMbusRecord> recordsToAdd    = new HashSet<IMbusRecord>();
    	
        // The replacement key for every branch; the new record always carries this key, whichever
        // key triggered it.
        MbusKey currentDateTimeKey = new MbusKey( "DateAndTime-0-0-0-0" );
        MbusKey writeDateTimeKey =  new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0");

        // replace clock-related records by a DateAndTime record derived from the current time
        if (records.containsKey( writeDateTimeKey )) {
    		IMbusRecord rec = records.getFirst( writeDateTimeKey );
			// A blank or whitespace-only value means "use the current time". The old record is
			// dropped and a `DateAndTime` record with `MbusDateTime.now()` takes its place.
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
		    	IMbusRecord dateTimeRecord = new MbusRecord( currentDateTimeKey, MbusDateTime.now() );
		    	recordsToAdd.add(dateTimeRecord);
	    	} else if (rec.getValueAsString().trim().matches("^-?[0-9]+$")) {
	    		long offset = Long.parseLong(rec.getValueAsString().trim());
				recordsToRemove.add(rec);
		    	IMbusRecord dateTimeRecord = new MbusRecord( currentDateTimeKey, new MbusDateTime(MbusDateTime.now().getTime() + offset) );
		    	recordsToAdd.add(dateTimeRecord);
	    	}
        } else if (records.containsKey( ADJUST_CLOCK_KEY )) {
    		IMbusRecord rec = records.getFirst( ADJUST_CLOCK_KEY );
			// Only a blank value is replaced; a non-blank `AdjustDeviceClock` value leaves the
			// record as it is.
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
		    	IMbusRecord dateTimeRecord = new MbusRecord( currentDateTimeKey, MbusDateTime.now() );
		    	recordsToAdd.add(dateTimeRecord);
	    	}
        } else if (records.containsKey( currentDateTimeKey )) {
    		IMbusRecord rec = records.getFirst( currentDateTimeKey );
			// A blank `DateAndTime` value is replaced by the current time, just as in the branches
			// above.
			if (rec.getValueAsString().trim().equals("")) {
				recordsToRemove.add(rec);
		    	IMbusRecord dateTimeRecord = new MbusRecord( currentDateTimeKey, MbusDateTime.now() );
		    	recordsToAdd.add(dateTimeRecord);
			}
			else {
				// A non-blank value is parsed as a timestamp, and only its hours are copied onto
				// the current time. For example, an old value at 14:xx with the current time at
				// 09:37 yields today's date with hour 14 and the current minutes.
				MbusDateTime oldTs = new MbusDateTime( rec.getValueAsString().trim() );
				MbusDateTime currentTs = MbusDateTime.now();
				
				// set hours only
				currentTs.setHours(oldTs.getHours());
				
				recordsToRemove.add(rec);
		    	IMbusRecord dateTimeRecord = new MbusRecord( currentDateTimeKey, currentTs );
		    	recordsToAdd.add(dateTimeRecord);
			}
        }
        
        // The caller's `RecordHashSet` is changed here, not a copy. Removal runs before addition
        // so that the records just built are not caught by the removal.
        records.removeAll(recordsToRemove);
        records.addAll(recordsToAdd);
        
    	// Orders by name, then subunit, tariff, storage and function, each compared numerically.
    	// So "Volume-0-0-9-0" sorts before "Volume-0-0-10-0", although "10" would come first as a
    	// string.
    	Comparator<IMbusRecord> comparator = new Comparator<IMbusRecord>() {
			@Override
			public int compare(IMbusRecord o1, IMbusRecord o2) {
				IMbusKey k1 = o1.getKey();
				IMbusKey k2 = o2.getKey();

				int rv = 0;
				rv = k1.getName().compareTo(k2.getName());
				if (rv == 0) rv = (Integer.valueOf(k1.getSubunit())).compareTo(Integer.valueOf(k2.getSubunit()));
				if (rv == 0) rv = (Integer.valueOf(k1.getTariff())).compareTo(Integer.valueOf(k2.getTariff()));
				if (rv == 0) rv = (Long.valueOf(k1.getStorage())).compareTo(Long.valueOf(k2.getStorage()));
				if (rv == 0) rv = (Integer.valueOf(k1.getFunction())).compareTo(Integer.valueOf(k2.getFunction()));
				return rv;
			}
    	};

    	// Maps a record's key string to a different encoder key; when it has an entry, that entry
    	// decides which encoder is used.
    	Map<String,String> rewrite = new HashMap<String, String>();
		// Records matching these names are emitted before everything else, in this list's order
		// rather than in sorted order: operator, then system operator, then developer.
		List<String> preKeys = new ArrayList<String>();
	 	preKeys.add("AccessCodeOperator");
	 	preKeys.add("AccessCodeSystemOperator");
	 	preKeys.add("AccessCodeDeveloper");
	 	
		// Holds keys in the `keyStr` format whose records are emitted after all the others.
		List<String> postKeys = new ArrayList<String>();

	  	// `Collections.sort` is stable, so records with fully equal keys keep the order in which
	  	// the set iterated them.
	  	List<IMbusRecord> recList = new ArrayList<IMbusRecord>(records);
    	Collections.sort(recList, comparator);

	    // The outer loop runs over `preKeys`, so the order of that list, not the comparator,
	    // decides the order among the access-code groups. Within one group, matching records
	    // follow the sorted order.
	    for (String key : preKeys) {
	    	for (IMbusRecord rec : recList) {
		 		// Matches either the full `keyStr` form or the bare name. Every subunit, tariff or
		 		// storage variant of an access code therefore falls into this loop.
		 		if (key.equals(keyStr(rec.getKey())) || key.equals(rec.getKey().getName())) {
			 		RecordEncoder enc = null;
			 		// Encoder lookup order: the `rewrite` target if the key string has one, else
			 		// the full key string, else the bare name. A record with no hit in any of
			 		// these is skipped and adds nothing to the result.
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
			 			byte[] buf = enc.encode( rec );
			 			LOG.debug(" to : " + ByteUtils.toHexString(buf));
			 			result.add(buf);
			 		}
		 		}
    	    }
    	}

    	// Encodes every record not taken by the `preKeys` loop or by the `postKeys` loop, using
    	// the same three-step lookup and the same sorted order.
    	for (IMbusRecord rec : recList) {
	 		// A `preKeys` record is excluded by full key or bare name, the same two tests its own
	 		// loop uses, so it is never emitted twice.
	 		if (!preKeys.contains(keyStr(rec.getKey())) && !preKeys.contains(rec.getKey().getName()) && !postKeys.contains(keyStr(rec.getKey()))) {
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
		 			byte[] buf = enc.encode( rec );
		 			LOG.debug(" to : " + ByteUtils.toHexString(buf));
		 			result.add(buf);
		 		}
		 	}
    	}

    	// Runs after the main loop so these records come last, again grouped by list order.
    	// Matching uses the same full-key or bare-name test as the `preKeys` loop.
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
			 			byte[] buf = enc.encode( rec );
			 			LOG.debug("Encode : " + rec + " to : " + ByteUtils.toHexString(buf));
			 			// Logs the numeric key parts separately from the record, so the storage
			 			// and tariff of each trailing record can be checked in the debug output.
			 			LOG.debug("Storage : " + rec.getKey().getSubunit() + "-" + rec.getKey().getTariff() + "-" + rec.getKey().getStorage() + "-" + rec.getKey().getFunction());
			 			result.add(buf);
			 		}
		 		}
    	    }
		}

		// Holds one byte array per encoded record: access codes first, then the remaining records
		// in key order, then the `postKeys` records. An empty input set, or one with no matching
		// encoders, yields an empty list.
		return result;
		
    }
    
    /**
     * Builds "name-subunit-tariff-storage-function", the format used by postKeys; for example
     * "AccessCodeOperator-0-0-0-0".
     */
    private String keyStr(IMbusKey key) {
    	return  key.getName() + "-" + key.getSubunit() + "-" + key.getTariff() + "-" + key.getStorage() + "-" + key.getFunction();
    }

    /**
     * Instance field initializers run before the constructor body, so this map exists when the
     * constructor fills it even though it is declared below. It is package-private, so code in the
     * same package can read or change the table.
     */
    Map<String, RecordEncoder> encoders = new HashMap<String, RecordEncoder>();

    /**
     * Pattern strings, one per `ProfileEncoder` group, each added right after that group is
     * registered.
     */
    private ArrayList<String> multiKeys = new ArrayList<String>();

    
    @Override
    public Collection<String> getProfileKeys() {
    	// Returns the live list, not a copy, so a caller that modifies it changes the patterns
    	// this encoder reports from then on.
    	return multiKeys;
    }
    
}
