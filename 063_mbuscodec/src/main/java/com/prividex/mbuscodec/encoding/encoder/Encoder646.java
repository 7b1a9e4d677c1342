/*
 * Builds the ordered list of byte blocks for a configuration write: password, current date and
 * time, time zone, five reading dates, five reading periods, five reading option sets and two
 * radio time-slot values. Each block is emitted only when its key is present, using the first
 * record under that key. Blocks are appended in the order of the checks below. The five numbered
 * dates, periods and options each share one value layout and differ only in their leading header
 * bytes. Unlike the 58x encoders, no closing block is appended, so an empty set yields an empty
 * list.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for writing the 646 parameters
 */
public final class Encoder646 implements Encodable {

	/**
	 * Shared by every call: codecF handles all date-time fields, codecC the periods and radio
	 * slots, and codecD the option flags.
	 */
	private final CodecA codecA = new CodecA();
	private final CodecB codecB = new CodecB();
	private final CodecC codecC = new CodecC();
	private final CodecD codecD = new CodecD();
	private final CodecF codecF = new CodecF();
	
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		
		// A fresh list per call; its order is fixed by the sequence of checks, not by the record
		// set.
		List<byte[]> result = new ArrayList<byte[]>();
		
		if (records.containsKey(MetadataRecord.ENTER_PASSWORD_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.ENTER_PASSWORD_646.getKey());
			// The password is read as a long and turned into its decimal string before codecA
			// packs it into 4 bytes, unlike the 58x password, which is read as a string.
			result.add(ByteUtils.concat(new byte[] { 0x0C, (byte) 0xFD, 0x16 }, 
					codecA.code(String.valueOf(record.getValueAsLong()), 4)));
		}
		
		if (records.containsKey(MetadataRecord.CURRENT_DATETIME_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.CURRENT_DATETIME_646.getKey());
			// Writes the date and time carried in the record, packed into 4 bytes by codecF,
			// rather than the clock at encoding time.
			result.add(ByteUtils.concat(new byte[] { 0x04, 0x6D }, 
					codecF.code(record.getValueAsDateTime(), 4)));
		}
		if (records.containsKey(MetadataRecord.TIMEZONE_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.TIMEZONE_646.getKey());
			// The time zone value is packed into one byte by codecB.
			result.add(ByteUtils.concat(new byte[] { 0x01, (byte) 0xFF, 0x1F }, 
					codecB.code(record.getValueAsLong(), 1)));
		}
		if (records.containsKey(MetadataRecord.READING_DATE_1_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_DATE_1_646.getKey());
			// Reading dates 1 to 5 all end in the same header byte and carry a 4-byte codecF
			// date-time. Only the bytes before it change with the index, and dates 2 to 5 use one
			// more header byte than date 1.
			result.add(ByteUtils.concat(new byte[] { 0x44, 0x6D }, 
					codecF.code(record.getValueAsDateTime(), 4)));
		}		
		if (records.containsKey(MetadataRecord.READING_DATE_2_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_DATE_2_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, 0x01, 0x6D }, 
					codecF.code(record.getValueAsDateTime(), 4)));
		}		
		if (records.containsKey(MetadataRecord.READING_DATE_3_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_DATE_3_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC4, 0x01, 0x6D }, 
					codecF.code(record.getValueAsDateTime(), 4)));
		}
		if (records.containsKey(MetadataRecord.READING_DATE_4_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_DATE_4_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x84, 0x02, 0x6D }, 
					codecF.code(record.getValueAsDateTime(), 4)));
		}		
		if (records.containsKey(MetadataRecord.READING_DATE_5_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_DATE_5_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC4, 0x02, 0x6D }, 
					codecF.code(record.getValueAsDateTime(), 4)));
		}		
		
		if (records.containsKey(MetadataRecord.READING_PERIOD_1_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_PERIOD_1_646.getKey());
			// Periods 1 to 5 follow the same header pattern as the dates, with the period value
			// packed into 2 bytes by codecC.
			result.add(ByteUtils.concat(new byte[] { 0x41, (byte) 0xFD }, 
					codecC.code(record.getValueAsLong(), 2)));
		}		
		if (records.containsKey(MetadataRecord.READING_PERIOD_2_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_PERIOD_2_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, 0x01, (byte) 0xFD }, 
					codecC.code(record.getValueAsLong(), 2)));
		}
		if (records.containsKey(MetadataRecord.READING_PERIOD_3_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_PERIOD_3_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC1, 0x01, (byte) 0xFD }, 
					codecC.code(record.getValueAsLong(), 2)));
		}		
		if (records.containsKey(MetadataRecord.READING_PERIOD_4_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_PERIOD_4_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, 0x02, (byte) 0xFD }, 
					codecC.code(record.getValueAsLong(), 2)));
		}		
		if (records.containsKey(MetadataRecord.READING_PERIOD_5_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_PERIOD_5_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC1, 0x02, (byte) 0xFD }, 
					codecC.code(record.getValueAsLong(), 2)));
		}		
		
		if (records.containsKey(MetadataRecord.READING_OPTIONS_1_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_OPTIONS_1_646.getKey());
			// Options 1 to 5 add one header byte after the matching period headers and carry a
			// single codecD byte.
			result.add(ByteUtils.concat(new byte[] { 0x41, (byte) 0xFD, 0x66 }, 
					codecD.code(record.getValueAsLong(), 1)));
		}		
		if (records.containsKey(MetadataRecord.READING_OPTIONS_2_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_OPTIONS_2_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, 0x01, (byte) 0xFD, 0x66 }, 
					codecD.code(record.getValueAsLong(), 1)));
		}
		if (records.containsKey(MetadataRecord.READING_OPTIONS_3_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_OPTIONS_3_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC1, 0x01, (byte) 0xFD, 0x66 }, 
					codecD.code(record.getValueAsLong(), 1)));
		}		
		if (records.containsKey(MetadataRecord.READING_OPTIONS_4_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_OPTIONS_4_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, 0x02, (byte) 0xFD, 0x66 }, 
					codecD.code(record.getValueAsLong(), 1)));
		}		
		if (records.containsKey(MetadataRecord.READING_OPTIONS_5_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.READING_OPTIONS_5_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0xC1, 0x02, (byte) 0xFD, 0x66 }, 
					codecD.code(record.getValueAsLong(), 1)));
		}
		
		if (records.containsKey(MetadataRecord.START_DELAY_RADIO_TIME_SLOT_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.START_DELAY_RADIO_TIME_SLOT_646.getKey());
			// The two radio time-slot blocks share a 5-byte header that differs only in its second
			// byte, and each carries one codecC byte.
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, (byte) 0x90, 0x30, (byte) 0xFF, 0x13 }, 
					codecC.code(record.getValueAsLong(), 1)));
		}
		
		if (records.containsKey(MetadataRecord.END_AHEAD_RADIO_TIME_SLOT_646.getKey())) {
			IMbusRecord record = records.getFirst(MetadataRecord.END_AHEAD_RADIO_TIME_SLOT_646.getKey());
			result.add(ByteUtils.concat(new byte[] { (byte) 0x81, (byte) 0xA0, 0x30, (byte) 0xFF, 0x13 }, 
					codecC.code(record.getValueAsLong(), 1)));
		}
		return result;
	}
	
}
