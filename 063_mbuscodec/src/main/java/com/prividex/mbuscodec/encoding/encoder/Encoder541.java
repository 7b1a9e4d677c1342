/*
 * Turns a RecordHashSet of settings into the ordered list of raw byte payloads returned by
 * yieldRaws, checking known metadata keys in a fixed order and appending arrays only for keys that
 * are present. Text and numeric settings go through the codec instances held in the fields.
 * Several flag records are folded into two bit masks, one of bits to set and one of bits to clear,
 * which become four-byte words when nonzero. Counter unit settings pull in their companion
 * totalizer and pulse-factor records, rescale those values by unit coefficients, and look up the
 * pulse unit through UNITS_TABLE.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Unit541;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Encoder541 implements Encodable {
    /**
     * Maps each totalizer unit to the unit used for its pulse factor, and UNCHANGED maps to
     * itself; for example UC_1_M3 gives UF_0001_M3P. The unit branches below use the looked-up
     * unit's coefficient straight away, so the parsed totalizer unit must be a key here.
     */
    public static final Map<Unit541, Unit541> UNITS_TABLE = new HashMap<>();

    static {
        UNITS_TABLE.put(Unit541.UNCHANGED, Unit541.UNCHANGED);
        UNITS_TABLE.put(Unit541.UC_0001_KWH, Unit541.UF_0001_WHP);
        UNITS_TABLE.put(Unit541.UC_001_KWH, Unit541.UF_001_WHP);
        UNITS_TABLE.put(Unit541.UC_01_KWH, Unit541.UF_01_WHP);
        UNITS_TABLE.put(Unit541.UC_1_KWH, Unit541.UF_0001_KWHP);
        UNITS_TABLE.put(Unit541.UC_001_MWH, Unit541.UF_001_KWHP);
        UNITS_TABLE.put(Unit541.UC_0001_MJ, Unit541.UF_0001_KJP);
        UNITS_TABLE.put(Unit541.UC_001_MJ, Unit541.UF_001_KJP);
        UNITS_TABLE.put(Unit541.UC_01_MJ, Unit541.UF_01_KJP);
        UNITS_TABLE.put(Unit541.UC_1_MJ, Unit541.UF_0001_MJP);
        UNITS_TABLE.put(Unit541.UC_001_GJ, Unit541.UF_001_MJP);
        UNITS_TABLE.put(Unit541.UC_0001_M3, Unit541.UF_0001_LP);
        UNITS_TABLE.put(Unit541.UC_001_M3, Unit541.UF_001_LP);
        UNITS_TABLE.put(Unit541.UC_01_M3, Unit541.UF_01_LP);
        UNITS_TABLE.put(Unit541.UC_1_M3, Unit541.UF_0001_M3P);
        UNITS_TABLE.put(Unit541.UC_10_M3, Unit541.UF_001_M3P);
        UNITS_TABLE.put(Unit541.UC_1_KG, Unit541.UF_0001_KGP);
        UNITS_TABLE.put(Unit541.UC_001_T, Unit541.UF_001_KGP);
        UNITS_TABLE.put(Unit541.UC_01_T, Unit541.UF_01_KGP);
        UNITS_TABLE.put(Unit541.UC_1_T, Unit541.UF_0001_TP);
        UNITS_TABLE.put(Unit541.UC_10_T, Unit541.UF_001_TP);
    }

    /**
     * Codec instances are created once per encoder and reused across every yieldRaws call.
     */
    private final CodecA codecA = new CodecA();
    private final CodecC codecC = new CodecC();
    private final CodecF codecF = new CodecF();
    private final CodecG codecG = new CodecG();

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        // Entries are appended in the order the checks below run, so that order defines the layout
        // of the output; moving a block changes it.
        List<byte[]> result = new ArrayList<>();

        // getFirst picks one record per key; any further records under the same key are not read.
        // The password text is coded by codecA into four bytes.
        if (records.containsKey(MetadataRecord.PASSWORD_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.PASSWORD_541.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }

        if (records.containsKey(MetadataRecord.NEW_PASSWORD_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.NEW_PASSWORD_541.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }

        // setParams collects bits to turn on and clearParams bits to turn off, so a flag given as
        // 0 still produces output through clearParams.
        Long setParams = 0L;
        Long clearParams = 0L;

        if (records.containsKey(MetadataRecord.COUNTER_1_CONFIGURATION_541.getKey())) {
            long b = records.getFirst(MetadataRecord.COUNTER_1_CONFIGURATION_541.getKey()).getValueAsLong();
            setParams |= b;
            // Configuration occupies bits 0-1: a value of 1 sets bit 0 and, through the complement
            // masked with 3, clears bit 1 (~1 & 3 = 2).
            clearParams |= (~b) & 3;
        }

        if (records.containsKey(MetadataRecord.FRAUD_COUNTER_1_541.getKey())) {
            long b = records.getFirst(MetadataRecord.FRAUD_COUNTER_1_541.getKey()).getValueAsLong() << 2;
            setParams |= b;
            clearParams |= (~b) & 4;
        }

        if (records.containsKey(MetadataRecord.FRAUD_COUNTER_2_541.getKey())) {
            long b = records.getFirst(MetadataRecord.FRAUD_COUNTER_2_541.getKey()).getValueAsLong() << 3;
            setParams |= b;
            clearParams |= (~b) & 8;
            // Enabling fraud counter 2 (value 1, b = 8) also clears the reversal counter bit,
            // since (8 << 1) & 0x10 = 0x10.
            clearParams |= (b << 1) & 0x10;
        }

        if (records.containsKey(MetadataRecord.REVERSAL_COUNTER_1_541.getKey())) {
            long b = records.getFirst(MetadataRecord.REVERSAL_COUNTER_1_541.getKey()).getValueAsLong() << 4;
            setParams |= b;
            clearParams |= (~b) & 0x10;
            // Mirror of the fraud counter 2 case: value 1 gives b = 0x10, setting bit 4 and
            // clearing bit 3 because (0x10 >> 1) & 8 = 8.
            clearParams |= (b >> 1) & 8;
        }

        // State flags at bits 5-7 are only ever set; a value of 0 contributes nothing to either
        // mask.
        if (records.containsKey(MetadataRecord.FRAUD_COUNTER_1_STATE_541.getKey())) {
            setParams |= records.getFirst(MetadataRecord.FRAUD_COUNTER_1_STATE_541.getKey()).getValueAsLong() << 5;
        }

        if (records.containsKey(MetadataRecord.FRAUD_COUNTER_2_STATE_541.getKey())) {
            setParams |= records.getFirst(MetadataRecord.FRAUD_COUNTER_2_STATE_541.getKey()).getValueAsLong() << 6;
        }

        if (records.containsKey(MetadataRecord.REVERSAL_COUNTER_1_STATE_541.getKey())) {
            setParams |= records.getFirst(MetadataRecord.REVERSAL_COUNTER_1_STATE_541.getKey()).getValueAsLong() << 7;
        }

        // Radio activation sets bit 8 whenever the key is present, whatever the record's value.
        if (records.containsKey(MetadataRecord.ACTIVATE_RADIO_541.getKey())) {
            setParams |= 0x100;
        }

        if (records.containsKey(MetadataRecord.COUNTER_2_541.getKey())) {
            long b = records.getFirst(MetadataRecord.COUNTER_2_541.getKey()).getValueAsLong() << 9;
            setParams |= b;
            clearParams |= (~b) & 0x200;
            // Counter 2 sits at bit 9. With value 0, b = 0, so the complement masked gives 0x200
            // and ~(0 >> 6) & 8 = 8, clearing bits 9 and 3 together; with value 1, b >> 6 = 8 and
            // nothing is cleared at bit 3.
            clearParams |= (~(b >> 6)) & 8;
        }

        // Each mask word is emitted only when nonzero, so either may be absent and later entries
        // then move forward in the list.
        if (setParams > 0) {
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(setParams, 4)));
        }

        if (clearParams > 0) {
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(clearParams, 4)));
        }

        if (records.containsKey(MetadataRecord.IDENTIFICATION_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.IDENTIFICATION_541.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }

        // The clock value is the current time at encoding, not the record's value; only the key's
        // presence matters.
        if (records.containsKey(MetadataRecord.ADJUST_CLOCK_541.getKey())) {
            byte[] now = codecF.code(MbusDateTime.now(), 4);
            result.add(ByteUtils.concat(new byte[]{}, now));
        }

        // The day is coded by codecG into two bytes from the record's date value.
        if (records.containsKey(MetadataRecord.SET_DAY_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SET_DAY_541.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecG.code(tmp.getValueAsDate(), 2)));
        }

        // Commands with no payload add an empty array, holding a place in the list by presence
        // alone.
        if (records.containsKey(MetadataRecord.RESET_USE_DURATION_541.getKey())) {
            result.add(new byte[] {});
        }

        if (records.containsKey(MetadataRecord.IDENTIFICATION_COUNTER_1_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.IDENTIFICATION_COUNTER_1_541.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }

        if (records.containsKey(MetadataRecord.MEDIUM_COUNTER_1_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MEDIUM_COUNTER_1_541.getKey());
            // The cast keeps only the low eight bits of the medium value, so 0x107 becomes 0x07,
            // appended after a fixed four-byte prefix.
            result.add(ByteUtils.concat(new byte[][]{{(byte) 0x81, 0x40, (byte) 0xfd, 0x09, (byte) tmp.getValueAsLong()}}));
        }

        // Once a unit is given, the counter 1 totalizer and pulse-factor records are read without
        // a presence check, so they must accompany the unit record.
        if (records.containsKey(MetadataRecord.UNIT_COUNTER_1_541.getKey())) {
            IMbusRecord unit = records.getFirst(MetadataRecord.UNIT_COUNTER_1_541.getKey());
            // The unit id is the record's value text joined directly with its unit text, and must
            // match an id that Unit541.fromId knows.
            Unit541 totUnit = Unit541.fromId(unit.getValueAsString() + unit.getUnit());
            Unit541 pulseUnit = UNITS_TABLE.get(totUnit);

            IMbusRecord totalizer = records.getFirst(MetadataRecord.TOTALIZER_COUNTER_1_541.getKey());
            // Rescales to a whole count of unit steps, rounding half up with floor(x + 0.5): a
            // quotient such as 12344.9999 becomes 12345 instead of being truncated to 12344.
            long normalizedTotalizer = (long) Math.floor(totalizer.getValueAsDouble() / totUnit.getCoeff() + 0.5);
            byte[] normalizedTotalizerAsBytes = codecA.code(String.valueOf(normalizedTotalizer), 4);

            // Totalizer entry: a two-byte prefix, the unit code from codecC in one byte, then the
            // rescaled value in four bytes from codecA.
            result.add(ByteUtils.concat(new byte[][]{{(byte) 0x8c, 0x40}, codecC.code(Long.valueOf(totUnit.getValue()), 1), normalizedTotalizerAsBytes}));

            IMbusRecord pulseFactor = records.getFirst(MetadataRecord.PULSE_FACTOR_COUNTER_1_541.getKey());
            // The pulse factor is rescaled by the pulse unit from UNITS_TABLE, not by the
            // totalizer unit, and both its unit code and its value take two bytes.
            long normalizedPulse = (long) Math.floor(pulseFactor.getValueAsDouble() / pulseUnit.getCoeff() + 0.5);
            byte[] normalizedPulseAsBytes = codecA.code(String.valueOf(normalizedPulse), 2);
            result.add(ByteUtils.concat(new byte[][]{{(byte) 0x8a, 0x40}, codecC.code(Long.valueOf(pulseUnit.getValue()), 2), normalizedPulseAsBytes}));

            // The reverse totalizer is optional and reuses the forward totalizer's unit, differing
            // only in the second prefix byte (0x50 instead of 0x40).
            if (records.containsKey(MetadataRecord.REVERSAL_TOTALIZER_COUNTER_1_541.getKey())) {
                IMbusRecord reverseTotalizer = records.getFirst(MetadataRecord.REVERSAL_TOTALIZER_COUNTER_1_541.getKey());
                long reverseNormalizedTotalizer = (long) Math.floor(reverseTotalizer.getValueAsDouble() / totUnit.getCoeff() + 0.5);
                byte[] reverseNormalizedTotalizerAsBytes = codecA.code(String.valueOf(reverseNormalizedTotalizer), 4);

                result.add(ByteUtils.concat(new byte[][]{{(byte) 0x8c, 0x50}, codecC.code(Long.valueOf(totUnit.getValue()), 1), reverseNormalizedTotalizerAsBytes}));
            }
        }

        if (records.containsKey(MetadataRecord.RESET_FRAUD_COUNTER_1_541.getKey())) {
            result.add(new byte[] {});
        }

        if (records.containsKey(MetadataRecord.IDENTIFICATION_COUNTER_2_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.IDENTIFICATION_COUNTER_2_541.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }

        if (records.containsKey(MetadataRecord.MEDIUM_COUNTER_2_541.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MEDIUM_COUNTER_2_541.getKey());
            result.add(ByteUtils.concat(new byte[][]{}));
        }

        // Same steps as the counter 1 unit block, with an extra 0x80 byte in each prefix and no
        // reverse totalizer; the counter 2 totalizer and pulse-factor records must likewise be
        // present.
        if (records.containsKey(MetadataRecord.UNIT_COUNTER_2_541.getKey())) {
            IMbusRecord unit = records.getFirst(MetadataRecord.UNIT_COUNTER_2_541.getKey());
            Unit541 totUnit = Unit541.fromId(unit.getValueAsString() + unit.getUnit());
            Unit541 pulseUnit = UNITS_TABLE.get(totUnit);

            IMbusRecord totalizer = records.getFirst(MetadataRecord.TOTALIZER_COUNTER_2_541.getKey());
            long normalizedTotalizer = (long) Math.floor(totalizer.getValueAsDouble() / totUnit.getCoeff() + 0.5);
            byte[] normalizedTotalizerAsBytes = codecA.code(String.valueOf(normalizedTotalizer), 4);
            result.add(ByteUtils.concat(new byte[][]{{(byte) 0x8c, (byte) 0x80, (byte) 0x40}, codecC.code(Long.valueOf(totUnit.getValue()), 1), normalizedTotalizerAsBytes}));

            IMbusRecord pulseFactor = records.getFirst(MetadataRecord.PULSE_FACTOR_COUNTER_2_541.getKey());
            long normalizedPulse = (long) Math.floor(pulseFactor.getValueAsDouble() / pulseUnit.getCoeff() + 0.5);
            byte[] normalizedPulseAsBytes = codecA.code(String.valueOf(normalizedPulse), 2);
            result.add(ByteUtils.concat(new byte[][]{{(byte) 0x8a, (byte) 0x80, (byte) 0x40}, codecC.code(Long.valueOf(pulseUnit.getValue()), 2), normalizedPulseAsBytes}));
        }

        if (records.containsKey(MetadataRecord.RESET_FRAUD_COUNTER_2_541.getKey())) {
            result.add(new byte[] {});
        }

        // A new list is built on each call and is empty when none of the checked keys is present.
        return result;
    }
}
