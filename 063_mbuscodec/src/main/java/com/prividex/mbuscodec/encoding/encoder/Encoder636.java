/*
 * Encodes one record at a time into a raw byte block, for the four keys registered in KNOWN_KEYS
 * and passed to the base class. yieldRaw compares the record's key against each known key in turn.
 * On a match it returns header bytes followed by the encoded value; a key matching none of them
 * ends in a CodecException.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecString;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for writing the 636 package parameters
 */
public final class Encoder636 extends AbstractEncoder {

	/**
	 * Filled once in the static block; a key added here without a matching branch in yieldRaw
	 * would reach the exception at its end.
	 */
	private final static Set<IMbusKey> KNOWN_KEYS = new HashSet<IMbusKey>(); 
	
	static {
		KNOWN_KEYS.add(MetadataRecord.ADJUST_CLOCK_636.getKey());
		KNOWN_KEYS.add(MetadataRecord.ADD_ENTRY_636.getKey());
		KNOWN_KEYS.add(MetadataRecord.PARAMETER_FLAGS_636.getKey());
		KNOWN_KEYS.add(MetadataRecord.START_PROCESS_636.getKey());
	}
	
	private final CodecB codecB = new CodecB();
	private final CodecD codecD = new CodecD();
	private final CodecF codecF = new CodecF();
	private final CodecString codecString = new CodecString();
	
	public Encoder636() {
		super(KNOWN_KEYS);
	}
	
	@Override
	public byte[] yieldRaw(IMbusRecord record) {
		
		if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_636.getKey())) {
			// The record's value is ignored; the current time at encoding is packed into 4 bytes
			// by codecF.
			byte[] now = codecF.code(MbusDateTime.now(), 4);
			return ByteUtils.concat(new byte[] { 0x04, 0x6D }, now);
		}
		
		if (record.getKey().equals(MetadataRecord.ADD_ENTRY_636.getKey())) {
			// The fourth header byte carries the length of the encoded array as actually returned,
			// not the requested 18.
			byte[] encoded = codecString.code(record.getValueAsString(), 18);	
			return ByteUtils.concat(
					new byte[] { 
							0x0D, // String
							(byte) 0xFF, 0x16,
							(byte) encoded.length }, 
					encoded);
		}
		
		if (record.getKey().equals(MetadataRecord.PARAMETER_FLAGS_636.getKey())) {
			return ByteUtils.concat(
					new byte[] { 0x01, (byte) 0xFD, 0x66 }, 
					codecD.code(record.getValueAsLong(), 1));
		}
				
		if (record.getKey().equals(MetadataRecord.START_PROCESS_636.getKey())) {
			return ByteUtils.concat(
					new byte[] { 0x01, (byte) 0xFF, 0x24 }, 
					codecB.code(record.getValueAsLong(), 1));
		}
		
		// Reached only when the key matches none of the four branches above; the message includes
		// the record's string form.
		throw new CodecException("Unknown record " + record);
	}
	
}
