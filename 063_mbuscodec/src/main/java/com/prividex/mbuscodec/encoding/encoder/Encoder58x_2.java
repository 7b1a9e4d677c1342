/*
 * Turns a set of records into an ordered list of raw byte blocks for a configuration write. Each
 * known key present in the set yields one block: fixed header bytes followed by the value encoded
 * by one of the codecs. Only the first record under each key is used. Blocks are appended in the
 * numbered step order. Volume-style values are first scaled by a fixed unit coefficient and
 * rounded. A fixed closing block is always appended last, so the result is never empty, even for
 * an empty record set.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Unit541;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public final class Encoder58x_2 implements Encodable  {

	// Fixed unit used to normalize the totalizer values
	private final Unit541 totUnit = Unit541.UC_0001_M3;
	
	// Fixed unit used to normalize the pulse factor
	private final Unit541 pulseUnit = Unit541.UF_0001_LP;
	
	/**
	 * Each codec instance is shared by every call to yieldRaws; codecA serves the password, the
	 * identification and all scaled totalizer values.
	 */
	private final CodecA codecA = new CodecA();
	private final CodecB codecB = new CodecB();
	private final CodecC codecC = new CodecC();
	private final CodecG codecG = new CodecG();
	private final CodecHexString codecHex = new CodecHexString();
	
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		
		// A fresh list per call, filled in step order below, so its order follows the code and not
		// the set's iteration order.
		List<byte[]> result = new ArrayList<byte[]>();
		
		// 1. Write the installer password 
		if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_58x.getKey())) {
			// Any further records under the same key are ignored; the password string is packed by
			// codecA into 4 bytes after the 3 header bytes.
			IMbusRecord record = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_58x.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x0C, (byte) 0xFD, 0x13 }, 
					codecA.code(record.getValueAsString(), 4)));
		}
		
		// 2. Write the identification 
		if (records.containsKey(MetadataRecord.IDENTIFICATION_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.IDENTIFICATION_58x.getKey());
			result.add(ByteUtils.concat(
					new byte[] { 0x0C, 0x79 }, 
					codecA.code(record.getValueAsString(), 4)));
		}
		
		// 3. Write the medium code 
		if (records.containsKey(MetadataRecord.MEDIUM_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.MEDIUM_58x.getKey());
			// The medium value is cast straight to one byte, keeping only its low 8 bits: 9 stays
			// 9, while 300 becomes 44.
			result.add(ByteUtils.concat(
					new byte[][] { { 0x01, (byte) 0xFD, 0x09, (byte) record.getValueAsLong() } }));
		}
		
		// 4. Write the totalizer (normalized to the totalizer unit)
		if (records.containsKey(MetadataRecord.TOTALIZER_58x.getKey())) {
			IMbusRecord totalizer = records.getFirst(MetadataRecord.TOTALIZER_58x.getKey());
			// Rounds half up after dividing by the unit coefficient: a quotient of 12.5 gives
			// floor(13.0) = 13, and 12.49 gives 12. The rounded count is then written as a decimal
			// string into 4 bytes by codecA.
			long normalizedTotalizer = (long) Math.floor(totalizer.getValueAsDouble() / totUnit.getCoeff() + 0.5);
			byte[] normalizedTotalizerAsBytes = codecA.code(String.valueOf(normalizedTotalizer), 4);
			result.add(ByteUtils.concat(new byte[] { 0x0C, 0x13 }, normalizedTotalizerAsBytes));
		}
		
		// 5. Write the pulse factor (normalized to the pulse unit)
		if (records.containsKey(MetadataRecord.PULSE_FACTOR_58x.getKey())) {
			IMbusRecord pulseFactor = records.getFirst(MetadataRecord.PULSE_FACTOR_58x.getKey());
			// Same rounding as the totalizer but against the pulse unit, and the result is packed
			// into only 2 bytes, a narrower width than the 4-byte totalizers.
			long normalizedPulse = (long) Math.floor(pulseFactor.getValueAsDouble() / pulseUnit.getCoeff() + 0.5);
			byte[] normalizedPulseAsBytes = codecA.code(String.valueOf(normalizedPulse), 2);
			result.add(ByteUtils.concat(new byte[] { 0x0A, (byte) 0x90, 0x28 }, normalizedPulseAsBytes));
		}
		
		// 6. Write the set day
		if (records.containsKey(MetadataRecord.SET_DAY_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.SET_DAY_58x.getKey());
			// Only the date part of the record is used, packed by codecG into 2 bytes.
			result.add(ByteUtils.concat(
					new byte[] { 0x42, 0x6C }, 
					codecG.code(record.getValueAsDate(), 2)));
		}
		
		// 7. Write the set day totalizer
		if (records.containsKey(MetadataRecord.SET_DAY_TOTALIZER_58x.getKey())) {
			IMbusRecord totalizer = records.getFirst(MetadataRecord.SET_DAY_TOTALIZER_58x.getKey());
			// Same scaling, rounding and 4-byte width as the current totalizer in step 4; only the
			// header bytes differ, and both use totUnit.
			long normalizedTotalizer = (long) Math.floor(totalizer.getValueAsDouble() / totUnit.getCoeff() + 0.5);
			byte[] normalizedTotalizerAsBytes = codecA.code(String.valueOf(normalizedTotalizer), 4);
			result.add(ByteUtils.concat(new byte[] { 0x4C, 0x13 }, normalizedTotalizerAsBytes));
		}
		
		// 8. Write the monthly values
		if (records.containsKey(MetadataRecord.MONTHLY_VALUES_58x.getKey())) {
			IMbusRecord totalizer = records.getFirst(MetadataRecord.MONTHLY_VALUES_58x.getKey());
			long normalizedTotalizer = (long) Math.floor(totalizer.getValueAsDouble() / totUnit.getCoeff() + 0.5);
			byte[] normalizedTotalizerAsBytes = codecA.code(String.valueOf(normalizedTotalizer), 4);
			result.add(ByteUtils.concat(new byte[] { (byte) 0x8C, 0x04, 0x13 }, normalizedTotalizerAsBytes));
		}
		
		// 9. Write the fraud duration
		if (records.containsKey(MetadataRecord.FRAUD_DURATION_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.FRAUD_DURATION_58x.getKey());
			// The duration is read as a long and packed by codecB into 3 bytes behind a 4-byte
			// header.
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x83, 0x10, (byte) 0xFD, 0x31 }, 
					codecB.code(record.getValueAsLong(), 3)));
		}
		
		// 10. Write the last fraud date
		if (records.containsKey(MetadataRecord.LAST_FRAUD_DATE_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.LAST_FRAUD_DATE_58x.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x82, 0x10, 0x6C }, 
					codecG.code(record.getValueAsDate(), 2)));
		}
		
		// 11. Write the encryption code
		if (records.containsKey(MetadataRecord.ENCRYPTION_582.getKey())) {
			// The presence test and the value read both use ENCRYPTION_582.
			IMbusRecord record = records.getFirst(MetadataRecord.ENCRYPTION_582.getKey());
			// The value is packed into a single byte by codecC.
			result.add(ByteUtils.concat(
					new byte[] { 0x01, (byte) 0xFF, (byte) 0xFF, 0x39 }, 
					codecC.code(record.getValueAsLong(), 1)));
		}
				
		// 12. Write the AES 128 bit key
		if (records.containsKey(MetadataRecord.AES128_KEY_582.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.AES128_KEY_582.getKey());
			// The key is read as a hex string and codecHex packs it into 16 bytes.
			result.add(ByteUtils.concat(
					new byte[] { 0x0D, (byte) 0xFD, 0x19, (byte) 0xF0 }, 
					codecHex.code(record.getValueAsString(), 16)));
		}
		
		// 13. Write a final dummy (write the installer password as dummy)
		result.add(ByteUtils.concat(new byte[][] { { 0x0C, (byte) 0xFD, 0x13, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF } }));
		
		return result;
	}
	
}
