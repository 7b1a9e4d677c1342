/*
 * Turns a set of records into a list of byte arrays, one for each recognised setting among the
 * keys ending in _739. yieldRaws checks a fixed sequence of metadata keys and encodes the first
 * record of each key that is present with a matching codec. It then adds arrays for records whose
 * key names are in the encoders map; the inner RecordEncoder classes build those arrays, with
 * leading bytes derived from each record's storage, tariff and subunit. Counter totalizer, monthly
 * and pulse-factor records depend on the counter's unit record, which supplies the scale and the
 * unit bytes. The codecs are created once and shared by every call.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Unit7x9;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Encoder739 implements Encodable {

    /**
     * The codecs are built once in the constructor and reused on every call; the inner encoders
     * read codecA and codecD from these fields at the moment they encode.
     */
    private final CodecA codecA;
    private final CodecB codecB;
    private final CodecC codecC;
    private final CodecD codecD;
    private final CodecF codecF;
    private final CodecG codecG;
    private final CodecH codecH;
    private final CodecHexString codecHex;

    /**
     * The map is filled before the codec fields are assigned. This works because the inner
     * encoders only touch codecA and codecD when encode runs, after the constructor has finished.
     * The encoders field initializer at the end of the class runs before this body, so the map
     * already exists here.
     */
    public Encoder739() {
        encoders.put(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey().getName(),
                new CodecAEncoder(new byte[]{(byte) 0xFD, (byte) 0x15}, (byte) 4));
        encoders.put(MetadataRecord.BURST_OUTPUT_7X9.getKey().getName(),
                new CodecDEncoder(new byte[]{}, (byte) 1));
        codecA = new CodecA();
        codecB = new CodecB();
        codecC = new CodecC();
        codecD = new CodecD();
        codecF = new CodecF();
        codecG = new CodecG();
        codecH = new CodecH();
        codecHex = new CodecHexString();
    }

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        List<byte[]> result = new ArrayList<byte[]>();
        IMbusRecord tmp;
        if (records.containsKey(MetadataRecord.PASSWORD_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.PASSWORD_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }
        // Only the presence of this record matters; its value is ignored and the current time is
        // encoded instead.
        if (records.containsKey(MetadataRecord.ADJUST_CLOCK_739.getKey())) {
            byte[] now = codecF.code(MbusDateTime.now(), 4);
            result.add(ByteUtils.concat(new byte[]{}, now));
        }
        if (records.containsKey(MetadataRecord.NEW_PASSWORD_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.NEW_PASSWORD_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }
        // The third byte is the record value cast to a byte, so only its low eight bits survive;
        // for example, 300 becomes 44.
        if (records.containsKey(MetadataRecord.MBUS_ADDRESS_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.MBUS_ADDRESS_739.getKey());
            result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x01, (byte) '\u007A', (byte) tmp.getValueAsLong()}}));
        }
        if (records.containsKey(MetadataRecord.MBUS_BAUDRATE_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.MBUS_BAUDRATE_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 2)));
        }
        if (records.containsKey(MetadataRecord.IDENTIFICATION_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.IDENTIFICATION_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }
        if (records.containsKey(MetadataRecord.BATTERY_USE_DURATION_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.BATTERY_USE_DURATION_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecB.code(tmp.getValueAsLong(), 3)));
        }
        if (records.containsKey(MetadataRecord.SET_DAY_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.SET_DAY_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecG.code(tmp.getValueAsDate(), 2)));
        }
        if (records.containsKey(MetadataRecord.COUNTER_1_IDENTIFICATION_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.COUNTER_1_IDENTIFICATION_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }
        // The unit record is written as a one-byte value. It also selects the Unit7x9 whose
        // coefficient and unit bytes the nested counter 1 records use, so without a unit record
        // none of those nested records are emitted.
        if (records.containsKey(MetadataRecord.COUNTER_1_UNIT_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.COUNTER_1_UNIT_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 1)));
            Unit7x9 unit = Unit7x9.fromValue(tmp.getValueAsLong());
            if (records.containsKey(MetadataRecord.COUNTER_1_TOTALIZER_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_1_TOTALIZER_739.getKey());
                // Scales the value to an integer count and rounds halves upward. With coefficient
                // 0.1, 12.34 becomes floor(123.4 + 0.5) = 123; with coefficient 1, 2.5 becomes 3
                // while -2.5 becomes -2.
                long normalizedTotalizer = (long) Math.floor((tmp.getValueAsDouble() / unit.getCoeff()) + 0.5);
                byte[] normalizedTotalizerAsBytes = codecB.code(normalizedTotalizer, 4);
                // The array holds the fixed prefix bytes, then the unit's bytes, then the
                // four-byte count; the set-day and monthly variants below differ only in the
                // prefix.
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x84, (byte) '@'}, unit.getVibValue(), normalizedTotalizerAsBytes}));
            }
            if (records.containsKey(MetadataRecord.COUNTER_1_SET_DAY_TOTALIZER_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_1_SET_DAY_TOTALIZER_739.getKey());
                long normalizedTotalizer = (long) Math.floor((tmp.getValueAsDouble() / unit.getCoeff()) + 0.5);
                byte[] normalizedTotalizerAsBytes = codecB.code(normalizedTotalizer, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x84, (byte) 'J'}, unit.getVibValue(), normalizedTotalizerAsBytes}));
            }
            if (records.containsKey(MetadataRecord.COUNTER_1_MONTHLY_VALUES_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_1_MONTHLY_VALUES_739.getKey());
                long normalizedTotalizer = (long) Math.floor((tmp.getValueAsDouble() / unit.getCoeff()) + 0.5);
                byte[] normalizedTotalizerAsBytes = codecB.code(normalizedTotalizer, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0xC4, (byte) 'I'}, unit.getVibValue(), normalizedTotalizerAsBytes}));
            }
            if (records.containsKey(MetadataRecord.COUNTER_1_PULSE_FACTOR_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_1_PULSE_FACTOR_739.getKey());
                // The pulse factor is scaled by the coefficient of the unit's pulse-factor unit,
                // not the counter unit. It is rounded the same way but kept as a float for the
                // four-byte codecH field, and one extra fixed byte sits between the unit bytes and
                // the value.
                float normalizedPulse = (float) Math.floor((tmp.getValueAsDouble() / unit.getPfUnit().getCoeff()) + 0.5);
                byte[] normalizedPulseAsBytes = codecH.code(normalizedPulse, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x85, (byte) '@'}, unit.getPfUnit().getVibValue(), new byte[]{(byte) '('}, normalizedPulseAsBytes}));
            }
        }

        // This sits outside the unit block, so the remainder is written even when no counter 1
        // unit record exists. The value is narrowed to float before encoding, so digits beyond
        // float precision are lost.
        if (records.containsKey(MetadataRecord.COUNTER_1_REMAINDER_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.COUNTER_1_REMAINDER_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecH.code((float)tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.COUNTER_2_IDENTIFICATION_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.COUNTER_2_IDENTIFICATION_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }
        // Counter 2 mirrors counter 1, with the same scaling and rounding and the same dependence
        // on its unit record, but each fixed prefix is three bytes instead of two.
        if (records.containsKey(MetadataRecord.COUNTER_2_UNIT_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.COUNTER_2_UNIT_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 1)));
            Unit7x9 unit = Unit7x9.fromValue(tmp.getValueAsLong());
            if (records.containsKey(MetadataRecord.COUNTER_2_TOTALIZER_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_2_TOTALIZER_739.getKey());
                long normalizedTotalizer = (long) Math.floor((tmp.getValueAsDouble() / unit.getCoeff()) + 0.5);
                byte[] normalizedTotalizerAsBytes = codecB.code(normalizedTotalizer, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x84, (byte) 0x80, (byte) '@'}, unit.getVibValue(), normalizedTotalizerAsBytes}));
            }
            if (records.containsKey(MetadataRecord.COUNTER_2_SET_DAY_TOTALIZER_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_2_SET_DAY_TOTALIZER_739.getKey());
                long normalizedTotalizer = (long) Math.floor((tmp.getValueAsDouble() / unit.getCoeff()) + 0.5);
                byte[] normalizedTotalizerAsBytes = codecB.code(normalizedTotalizer, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x84, (byte) 0x8A, (byte) '@'}, unit.getVibValue(), normalizedTotalizerAsBytes}));
            }
            if (records.containsKey(MetadataRecord.COUNTER_2_MONTHLY_VALUES_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_2_MONTHLY_VALUES_739.getKey());
                long normalizedTotalizer = (long) Math.floor((tmp.getValueAsDouble() / unit.getCoeff()) + 0.5);
                byte[] normalizedTotalizerAsBytes = codecB.code(normalizedTotalizer, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0xC4, (byte) 0x89, (byte) '@'}, unit.getVibValue(), normalizedTotalizerAsBytes}));
            }
            if (records.containsKey(MetadataRecord.COUNTER_2_PULSE_FACTOR_739.getKey())) {
                tmp = records.getFirst(MetadataRecord.COUNTER_2_PULSE_FACTOR_739.getKey());
                float normalizedPulse = (float) Math.floor((tmp.getValueAsDouble() / unit.getPfUnit().getCoeff()) + 0.5);
                byte[] normalizedPulseAsBytes = codecH.code(normalizedPulse, 4);
                result.add(ByteUtils.concat(new byte[][]{new byte[]{(byte) 0x85, (byte) 0x80, (byte) '@'}, unit.getPfUnit().getVibValue(), new byte[]{(byte) '('}, normalizedPulseAsBytes}));
            }
        }

        if (records.containsKey(MetadataRecord.COUNTER_2_REMAINDER_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.COUNTER_2_REMAINDER_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecH.code((float)tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.AES128_KEY_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.AES128_KEY_739.getKey());
            // The key string is converted from hexadecimal into a 16-byte field.
            result.add(ByteUtils.concat(new byte[]{}, codecHex.code(tmp.getValueAsString(), 16)));
        }
        
        if (records.containsKey(MetadataRecord.PARAMETERS_ACTIVATION_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.PARAMETERS_ACTIVATION_739.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecD.code(tmp.getValueAsLong(), 1)));
        }
        
        // The fourth header byte holds the payload byte count, which is half the hex string
        // length, and the same count sizes the hex conversion: "A1B2C3" gives a count of 3
        // followed by three data bytes.
        if (records.containsKey(MetadataRecord.OMS_INITIALIZATION_739.getKey())) {
            tmp = records.getFirst(MetadataRecord.OMS_INITIALIZATION_739.getKey());
            result.add(ByteUtils.concat(
                        new byte[]{(byte)0x0D, (byte)0xFD, (byte)'v', (byte)(tmp.getValueAsString().length() / 2)},
                        codecHex.code(tmp.getValueAsString(), tmp.getValueAsString().length() / 2)
                    ));
        }

        // This runs after all the fixed keys, so these arrays come last, in the set's iteration
        // order. Unlike the checks above, every matching record is encoded, including several with
        // the same key.
        for (IMbusRecord rec : records) {
            RecordEncoder enc = encoders.get(rec.getKey().getName());
            if (enc != null) {
                result.add(enc.encode(rec));
            }
        }

        return result;
    }

    /**
     * Encodes one whole record, leading bytes included, into a byte array; yieldRaws looks
     * implementations up by key name in encoders.
     */
    private interface RecordEncoder {
        byte[] encode(IMbusRecord rec);
    }

    /**
     * This is an inner, non-static class so that encode can use the outer codecA instance. data is
     * a fixed byte sequence placed between the leading bytes and the value, and len is the value
     * length passed to codecA, which the constructor limits to at most 4.
     */
    private class CodecAEncoder implements RecordEncoder {

        private final byte[] data;
        private byte len;

        CodecAEncoder(byte[] data, byte len) {
            if (len > 4) {
                throw new IllegalArgumentException();
            }
            this.data = data;
            this.len = len;
        }

        @Override
        public byte[] encode(IMbusRecord tmp) {
            // There is room for the first byte plus up to ten extension bytes, and only the first
            // index bytes are copied into the result.
            byte[] difAndDife = new byte[11];
            int index = 0;

            // The first byte has bit 3 set, the value length in its low bits and storage bit 0 in
            // bit 6. For example, storage 3 with len 4 gives 8 | 4 | 0x40 = 0x4C.
            difAndDife[index++] = (byte) (8 | len | ((tmp.getKey().getStorage() & 0x01) << 6));
            long storageRemaining = tmp.getKey().getStorage() >> 1;
            int tariffRemaining = tmp.getKey().getTariff();
            int subUnutRemaining = tmp.getKey().getSubunit();

            // Each pass sets 0x80 on the previous byte to mark that another byte follows. The new
            // byte carries the next four storage bits, two tariff bits in bits 4 and 5, and one
            // subunit bit in bit 6. For storage 3, tariff 1 and subunit 0, 0x4C becomes 0xCC and
            // 0x11 is added; all three remainders are then 0, so the loop stops.
            while (storageRemaining > 0 || (tariffRemaining > 0 | subUnutRemaining > 0)) {
                difAndDife[index - 1] = (byte) (0x80 | difAndDife[index - 1]);
                difAndDife[index++] = (byte) ((storageRemaining & 0x0F) | ((tariffRemaining & 0x03) << 4) | ((subUnutRemaining & 0x01) << 6));
                storageRemaining >>= 4;
                tariffRemaining >>= 2;
                subUnutRemaining >>= 1;
            }

            // The result is the leading bytes, then the fixed data bytes, then the value as a
            // len-byte codecA field.
            return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), data, codecA.code(tmp.getValueAsString(), len)});
        }
    }

    /**
     * Same leading-byte layout as CodecAEncoder, but the value is a number encoded by the outer
     * codecD and bit 3 of the first byte is not set. The constructor accepts lengths up to 4, and
     * also 6 or 8.
     */
    private class CodecDEncoder implements RecordEncoder {

        private final byte[] data;
        private byte len;

        CodecDEncoder(byte[] data, byte len) {
            if (len > 4 && (len != 6 && len != 8)) {
                throw new IllegalArgumentException();
            }
            this.data = data;
            this.len = len;
        }

        @Override
        public byte[] encode(IMbusRecord tmp) {
            byte[] difAndDife = new byte[11];
            int index = 0;

            // A length of 8 is written into the first byte as 7 and other lengths as themselves,
            // so 8 gives low bits 0x07 while codecD still receives 8.
            byte len2 = len == 8 ? (byte)0x07 : len;
            difAndDife[index++] = (byte) (len2 | ((tmp.getKey().getStorage() & 0x01) << 6));
            long storageRemaining = tmp.getKey().getStorage() >> 1;
            int tariffRemaining = tmp.getKey().getTariff();
            int subUnutRemaining = tmp.getKey().getSubunit();

            while (storageRemaining > 0 || (tariffRemaining > 0 | subUnutRemaining > 0)) {
                difAndDife[index - 1] = (byte) (0x80 | difAndDife[index - 1]);
                difAndDife[index++] = (byte) ((storageRemaining & 0x0F) | ((tariffRemaining & 0x03) << 4) | ((subUnutRemaining & 0x01) << 6));
                storageRemaining >>= 4;
                tariffRemaining >>= 2;
                subUnutRemaining >>= 1;
            }

            return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), data, codecD.code(tmp.getValueAsLong(), len)});
        }
    }
    /**
     * Maps a record key name to its encoder. The constructor fills it with two entries, and within
     * this class only the final loop of yieldRaws reads it.
     */
    Map<String, RecordEncoder> encoders = new HashMap<String, RecordEncoder>();
}
