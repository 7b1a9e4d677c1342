package com.prividex.mbuscodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.body.PlainBody;
import com.prividex.mbuscodec.encoding.CodecAEncoder;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.mbuscodec.encoding.encoder.EncoderK2;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;

import org.junit.jupiter.api.Test;

class EncodeSndUdTest {

	/** SND_UD long frame to address 1, CI 0x51, with checksum and stop byte. */
	static byte[] sndUd(final byte[] data) {
		byte[] user = ByteUtils.concat(new byte[] { 0x53, 0x01, 0x51 }, data);
		return ByteUtils.concat(new byte[] { 0x68, (byte) user.length, (byte) user.length, 0x68 }, user,
				new byte[] { ByteUtils.checkSum(user), 0x16 });
	}

	/** What the link layer hands on: the records after C, A and CI. */
	static DecodingResult decodeRecords(final byte[] frame) {
		DecodingContext.remove();
		DecodingContext.get().setManufacturerId("SON");
		return new PlainBody().yieldResult(ByteUtils.extract(frame, 7, frame.length - 9));
	}

	@Test
	void heatCostAllocatorRecordsEncodeAndDecodeToTheSameValues() {
		RecordHashSet in = new RecordHashSet(
				new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_K2.getKey(), "12345678"),
				new MbusRecord(MetadataRecord.SET_DAY_K2.getKey(), new MbusDate("2024-12-31")),
				new MbusRecord(MetadataRecord.TOTALIZER_K2.getKey(), 4321L),
				new MbusRecord(MetadataRecord.RADIATOR_COEFFICIENT_K2.getKey(), 0.25),
				new MbusRecord(MetadataRecord.RADIO_SCAN_COUNTER_K2.getKey(), 77L),
				new MbusRecord(MetadataRecord.OPTICAL_PERIOD_K2.getKey(), 3L));
		byte[] data = new byte[0];
		for (byte[] raw : new EncoderK2().yieldRaws(in)) {
			data = ByteUtils.concat(data, raw);
		}
		byte[] frame = sndUd(data);
		DecodingResult out = decodeRecords(frame);

		assertEquals(0, out.getEncoded().length);
		assertEquals(in.size(), out.getDecoded().size());
		RecordHashSet decoded = new RecordHashSet(out.getDecoded());
		for (IMbusRecord r : in) {
			IMbusRecord d = decoded.getFirst(r.getKey());
			assertNotNull(d, r.getKey().toString());
			assertEquals(r.getValueAsString(), d.getValueAsString(), r.getKey().toString());
		}
	}

	@Test
	void bcdRecordKeepsItsFunctionField() {
		// a maximum value (function 1), BCD 8 digits
		byte[] raw = new CodecAEncoder(new byte[] { 0x13 }, (byte) 4)
				.encode(new MbusRecord(new MbusKey("Volume", 0, 0, 0L, 1), "12345678"));
		IMbusRecord d = decodeRecords(sndUd(raw)).getDecoded().iterator().next();
		assertEquals("Volume-0-0-0-1", d.getKey().toString());
	}

	@Test
	void omsInitializationLengthCountsBytesNotHexDigits() {
		Iterable<byte[]> raws = new Encoder739().yieldRaws(new RecordHashSet(
				new MbusRecord(MetadataRecord.OMS_INITIALIZATION_739.getKey(), "a1b2c3")));
		assertEquals("0dfd7603a1b2c3", ByteUtils.toHexString(raws.iterator().next()));
	}
}
