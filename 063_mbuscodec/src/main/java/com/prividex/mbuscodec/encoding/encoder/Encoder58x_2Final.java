/*
 * Builds the ordered list of byte blocks for a follow-up configuration write. It covers an
 * optional installer password, a clock set, an operating mode and a new password, each emitted
 * only when its key is present. A fixed closing block is always appended at the end.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.List;

public final class Encoder58x_2Final implements Encodable  {

	private final CodecA codecA = new CodecA();
	private final CodecF codecF = new CodecF();
	
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		
		List<byte[]> result = new ArrayList<byte[]>();
		
		// 1. Write the installer password 
		if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_58x.getKey());
			result.add(ByteUtils.concat(
					new byte[] { (byte) 0x0C, (byte) 0xFD, 0x13 }, 
					codecA.code(record.getValueAsString(), 4)));
		}
		
		// 2. Write the clock adjustment
		if (records.containsKey(MetadataRecord.ADJUST_CLOCK_58x.getKey())) {
			// The record's value is never read; the key's presence alone triggers writing the
			// current time, taken at the moment of encoding and packed into 4 bytes by codecF.
			byte[] now = codecF.code(MbusDateTime.now(), 4);
			result.add(ByteUtils.concat(new byte[] { 0x04, 0x6D }, now));
		}
		
		// 3. Write the operating mode
		if (records.containsKey(MetadataRecord.OPERATING_MODE_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.OPERATING_MODE_58x.getKey());
			// Only modes 1 and 2 produce a block, differing just in their last byte; any other
			// value adds nothing and raises no error.
			switch ((int) record.getValueAsLong()) {
			case 1: 
				result.add(ByteUtils.concat(new byte[][] { { 0x02, (byte) 0xFD, 0x17, 0x00, 0x04 } }));
				break;
			case 2: 
				result.add(ByteUtils.concat(new byte[][] { { 0x02, (byte) 0xFD, 0x17, 0x00, 0x00 } }));
				break;
			}
		}
				
		// 4. Write the new installer password
		if (records.containsKey(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey());
			// Uses the same 4-byte codecA packing as the current password in step 1, but a
			// different first header byte, and both blocks are emitted when both keys are present.
			result.add(ByteUtils.concat(
					new byte[] { 0x4C, (byte) 0xFD, 0x13 }, 
					codecA.code(record.getValueAsString(), 4)));
		}
		
		// 5. Write a final dummy (write the installer password as dummy)
		result.add(ByteUtils.concat(new byte[][] { { 0x0C, (byte) 0xFD, 0x13, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF } }));
		
		return result;
	}
	
}
