package com.prividex.mbuscodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.EnergyMbusRecord;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusFrame;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.TemperatureMbusRecord;
import com.prividex.mbuscodec.decoding.VolumeMbusRecord;
import com.prividex.mbuscodec.decoding.body.drh.vib.dao.VifOverride;
import com.prividex.mbusutils.ByteUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Decodes the user data of a wired RSP_UD long frame (C field to the last data record, as the link
 * layer hands it on).
 */
class MbusFrameDecodeTest {

	/** C = RSP_UD, A = 1, CI = 0x72, then the 12 byte fixed header of meter 12345678, SON. */
	static byte[] header(final int signature) {
		byte[] man = new CodecManufacturer().code("SON", 2);
		return new byte[] { 0x08, 0x01, 0x72, 0x78, 0x56, 0x34, 0x12, man[0], man[1], 0x10, 0x08, 0x2A, 0x00,
				(byte) signature, (byte) (signature >> 8) };
	}

	static final byte[] RECORDS = ByteUtils.fromHexString(
			"0c0678563412" // Energy, BCD 8 digits, 1 kWh
			+ "041339300000" // Volume, int32 12345, 0.001 m3
			+ "426c1f35" // Date, storage 1
			+ "84101388130000" // Volume, tariff 1, 5000 * 0.001 m3
			+ "82405b4100" // FlowTemperature, subunit 1, 65 °C
			+ "02fd500a00" // Current (VIFE 0x50), int16 10, 1e-12 A
			+ "05ff2d0000c03f"); // manufacturer specific (SON): Coefficient, real 1.5

	static Map<String, IMbusRecord> byKey(final DecodingResult r) {
		Map<String, IMbusRecord> m = new HashMap<>();
		for (IMbusRecord rec : r.getDecoded()) {
			m.put(rec.getKey().toString(), rec);
		}
		return m;
	}

	@Test
	void decodesLongFrameIntoRecordsWithUnitStorageTariffSubunit() {
		DecodingResult r = new MbusFrame().yieldResult(ByteUtils.concat(header(0), RECORDS));
		Map<String, IMbusRecord> m = byKey(r);

		assertEquals(0, r.getEncoded().length);
		assertEquals("12345678", m.get("IdentificationNumber-0-0-0-0").getValueAsString());
		assertEquals("SON", m.get("Manufacturer-0-0-0-0").getValueAsString());
		assertEquals(42, m.get("AccessNumber-0-0-0-0").getValueAsLong());

		IMbusRecord energy = m.get("Energy-0-0-0-0");
		assertTrue(energy instanceof EnergyMbusRecord);
		assertEquals(12345678L, energy.getValueAsLong());
		assertEquals("kWh", energy.getUnit());

		IMbusRecord volume = m.get("Volume-0-0-0-0");
		assertTrue(volume instanceof VolumeMbusRecord);
		assertEquals(12.345, volume.getValueAsDouble(), 1e-9);
		assertEquals("m3", volume.getUnit());

		assertEquals(5.0, m.get("Volume-0-1-0-0").getValueAsDouble(), 1e-9);

		IMbusRecord date = m.get("Date-0-0-1-0");
		assertEquals("2024-05-31", date.getValueAsString());

		IMbusRecord flow = m.get("FlowTemperature-1-0-0-0");
		assertTrue(flow instanceof TemperatureMbusRecord);
		assertEquals(65, flow.getValueAsLong());
		assertEquals("°C", flow.getUnit());

		IMbusRecord current = m.get("Current-0-0-0-0");
		assertEquals(10e-12, current.getValueAsDouble(), 1e-24);
		assertEquals("A", current.getUnit());

		assertEquals(1.5, m.get("Coefficient-0-0-0-0").getValueAsDouble(), 1e-9);
		assertEquals(new MbusKey("Coefficient", 0, 0, 0L, 0), m.get("Coefficient-0-0-0-0").getKey());
	}

	@Test
	void truncatedFrameKeepsDecodedRecordsAndHandsBackTheRest() {
		byte[] full = ByteUtils.concat(header(0), RECORDS);
		// cut inside the value of the last record
		byte[] cut = ByteUtils.extract(full, 0, full.length - 2);
		DecodingResult r = new MbusFrame().yieldResult(cut);
		Map<String, IMbusRecord> m = byKey(r);

		assertTrue(m.containsKey("FlowTemperature-1-0-0-0"));
		assertTrue(!m.containsKey("Coefficient-0-0-0-0"));
		assertEquals("05ff2d0000", ByteUtils.toHexString(r.getEncoded()));
	}

	@Test
	void frameCutInsideAHeaderHandsBackWhatIsThere() {
		// AFL header announcing 15 more bytes, cut after 2 of them
		DecodingResult r = new MbusFrame().yieldResult(ByteUtils.fromHexString("0801900f0000"));
		assertEquals(15, byKey(r).get("AFL_LengthField-0-2-0-0").getValueAsLong());
		assertEquals(0, r.getEncoded().length);
	}

	@Test
	void compactProfilesDecodeBcdValuesAndProfilesWithoutBaseValue() {
		// 4 digit BCD values (spacing control 0x0A) after their base value, keyed by function
		Map<String, IMbusRecord> m = byKey(new MbusFrame().yieldResult(ByteUtils.concat(header(0),
				ByteUtils.fromHexString("0c1378563412" + "0d931f060a0134127856"))));
		assertEquals(1.234, m.get("Volume-0-0-0-100").getValueAsDouble(), 1e-9);
		assertEquals(5.678, m.get("Volume-0-0-0-200").getValueAsDouble(), 1e-9);
		// absolute int16 values with a base date but no base value
		m = byKey(new MbusFrame().yieldResult(ByteUtils.concat(header(0),
				ByteUtils.fromHexString("026c1f35" + "0d931e0822010a000b000c00"))));
		assertEquals(0.012, m.get("Volume-0-0-2-0").getValueAsDouble(), 1e-9);
	}

	@Test
	void dateVifWithFourByteIntegerDecodesAsDateTime() {
		// VIF 0x6C with a 32 bit integer DIF carries a type F datetime: 2024-05-31 12:34
		Map<String, IMbusRecord> m = byKey(new MbusFrame().yieldResult(ByteUtils.concat(header(0),
				ByteUtils.fromHexString("046c220c1f35"))));
		assertEquals("2024-05-31T12:34", m.get("Date-0-0-0-0").getValueAsString());
	}

	@Test
	void overridesOfAnotherManufacturerAreApplied() {
		VifOverride.registerOverride(new String[] { "ZZZ" }, new VifOverride.OverrideDef(
				"Code;Name;Multiplier;Unit;Codec\n19;DeviceSpecificValue0;1;;\n", new byte[] {}, new String[] {}));
		byte[] frame = header(0);
		byte[] man = new CodecManufacturer().code("ZZZ", 2);
		frame[7] = man[0];
		frame[8] = man[1];
		Map<String, IMbusRecord> m = byKey(new MbusFrame().yieldResult(ByteUtils.concat(frame,
				ByteUtils.fromHexString("041339300000"))));
		assertEquals(12345, m.get("DeviceSpecificValue0-0-0-0-0").getValueAsLong());
	}

	@Test
	void plainTextUnitIsNotReadAsTheValue() {
		// VIF 0x7C, unit text of 3 bytes, BCD 12345678; then a volume record
		Map<String, IMbusRecord> m = byKey(new MbusFrame().yieldResult(ByteUtils.concat(header(0),
				ByteUtils.fromHexString("0c7c03684b4178563412" + "041339300000"))));
		assertEquals(12345678L, m.get("PlainTextVif-0-0-0-0").getValueAsLong());
		assertEquals(12.345, m.get("Volume-0-0-0-0").getValueAsDouble(), 1e-9);
	}

	@Test
	void unknownControlFieldIsRejected() {
		byte[] frame = ByteUtils.concat(header(0), RECORDS);
		frame[0] = 0x53;
		assertThrows(CodecException.class, () -> new MbusFrame().yieldResult(frame));
	}
}
