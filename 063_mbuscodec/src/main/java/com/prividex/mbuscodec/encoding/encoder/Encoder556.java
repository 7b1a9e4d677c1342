/*
 * Builds one outgoing frame that writes settings to a device from a set of metadata records.
 * yieldRaws takes a fixed header, the parameter bytes assembled by getParam and a single trailing
 * zero, then wraps them in a fixed two-byte prefix, a 0x68/length/length/0x68 start and a checksum
 * plus 0x16 stop, as in an M-Bus long frame. getParam checks record keys in a fixed order and
 * appends one block for each key present, so the byte order in the frame follows the order of the
 * if blocks, not the order of the set. Flag-type keys append no block of their own; instead,
 * through setParameter, they edit a shared 8-byte array that is always emitted in the middle of
 * the payload.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.Arrays;

public final class Encoder556 implements Encodable {

    /**
     * Fixed bytes placed ahead of every parameter payload; they count toward the length field and
     * the checksum.
     */
    private static final byte[] HEADER = new byte[] { 0x4B, (byte) 0xFE, (byte) 0xB0, 0x02, 0x2C, 0x00, 0x26, 0x5A,
            0x6F, 0x12, 0x00, 0x02, 0x5D, 0x20, 0x44, 0x02, 0x54, 0x70, 0x79, 0x05, 0x00, 0x5C, 0x09, 0x35, 0x6C,
            0x58, 0x47, 0x3E, 0x18, 0x66, 0x6C, 0x5E, 0x09, 0x16, 0x69, 0x66, 0x6C, 0x54, 0x18, (byte) 0xBB, 0x63,
            (byte) 0xB8, 0x47, 0x1E, 0x73, 0x74, 0x46, 0x0E, 0x6F, 0x12, 0x00, 0x06, (byte) 0xFC, 0x01, 0x6D,
            (byte) 0xF0, 0x5D, 0x20, 0x6D, 0x70, 0x40, 0x14, 0x6C, 0x52, 0x6C, 0x5A, 0x68, 0x63, 0x14, 0x23, 0x16,
            (byte) 0xA3, 0x68, (byte) 0xE3, 0x0C, 0x4A, (byte) 0xEA, 0x7F, 0x18, 0x22, 0x09, 0x26, 0x0A, 0x0B,
            (byte) 0xAB, 0x08, 0x45, (byte) 0xD0, 0x40, (byte) 0xBE, 0x7F, 0x77, 0x72, 0x30, (byte) 0xFA, 0x04,
            0x54, 0x70, 0x5A, (byte) 0xFB, };

    private static final byte[] FOOTER = new byte[] { 0 };

    private final CodecA codecA;
    private final CodecF codecF;
    private final CodecG codecG;
    private final CodecH codecH;

    public Encoder556() {
        this.codecA = new CodecA();
        this.codecF = new CodecF();
        this.codecG = new CodecG();
        this.codecH = new CodecH();
    }

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        // Header, parameters and footer form the part covered by the length bytes and the
        // checksum; the prefix added below lies outside it.
        byte[] innerUserData = ByteUtils.concat(HEADER, getParam(records), FOOTER);

        // The length is cast to one byte, so only its low 8 bits are kept, e.g. a 300-byte payload
        // would be written as 44.
        byte length = (byte) innerUserData.length;
        byte checksum = ByteUtils.checkSum(innerUserData);

        byte[] finalUserData = ByteUtils.concat(new byte[] { 0x0F, 0x02, 0x68, length, length, 0x68 }, innerUserData,
                new byte[] { checksum, 0x16 });
        // Always a one-element list: every requested change travels in the same frame.
        return Arrays.asList(finalUserData);
    }

    /**
     * Returns the blocks for all present keys, joined in the order of the checks below; an absent
     * key contributes nothing, but the flag block is added unconditionally, so even an empty
     * record set yields its 11 bytes (3 prefix plus 8 flag bytes).
     */
    private byte[] getParam(RecordHashSet records) {
        byte[] param = new byte[0];

        if (records.containsKey(MetadataRecord.IDENTIFICATION_HCA.getKey())) {
            // getFirst is used throughout, so when a key has several records only the one the set
            // returns first is encoded.
            IMbusRecord tmp = records.getFirst(MetadataRecord.IDENTIFICATION_HCA.getKey());
            param = ByteUtils.concat(param, new byte[] { 0x01, 0x12, 0x04 }, this.codecA.code(
                    tmp.getValueAsString(), 4));
        }

        if (records.containsKey(MetadataRecord.SET_DAY_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SET_DAY_556.getKey());
            param = ByteUtils.concat(param, new byte[] { 0x02, 0x0E, (byte) 0x81, 0x02, (byte) 0xFF, 0x02, 0x16, 0x02 },
                    this.codecG.code(tmp.getValueAsDate(), 2));
        }

        // KC and KQ are sent together or not at all; KC is written first, then KQ, each narrowed
        // to float before codecH encodes it, so precision beyond float is dropped.
        if (records.containsKey(MetadataRecord.KC_556.getKey()) && records.containsKey(MetadataRecord.KQ_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.KC_556.getKey());
            param = ByteUtils.concat(param, new byte[] { 0x02, 0x0E, (byte) 0x81, 0x20, (byte) 0xFF, 0x03, 0x14, 0x04 },
                    this.codecH.code((float) tmp.getValueAsDouble(), 4));

            tmp = records.getFirst(MetadataRecord.KQ_556.getKey());
            param = ByteUtils.concat(param, this.codecH.code((float) tmp.getValueAsDouble(), 4));
        }

        if (records.containsKey(MetadataRecord.ADJUST_CLOCK_HCA.getKey())) {
            // The record's value is never read; the clock is set to the time at which this frame
            // is built, not the time it is sent.
            byte[] now = this.codecF.code(MbusDateTime.now(), 4);
            param = ByteUtils.concat(param, new byte[] { 0x01, 0x0C, 0x04 }, now);
        }

        // Summer and winter starts are likewise sent only as a pair, summer first, both sharing
        // one prefix.
        if (records.containsKey(MetadataRecord.SUMMER_PERIOD_START_556.getKey())
                && records.containsKey(MetadataRecord.WINTER_PERIOD_START_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SUMMER_PERIOD_START_556.getKey());
            param = ByteUtils.concat(param, new byte[] { 0x0C, 0x16, 0x02 },
                    this.codecG.code(tmp.getValueAsDate(), 2));

            tmp = records.getFirst(MetadataRecord.WINTER_PERIOD_START_556.getKey());
            param = ByteUtils.concat(param, this.codecG.code(tmp.getValueAsDate(), 2));
        }

        if (records.containsKey(MetadataRecord.RESET_MAX_TEMPERATURE_556.getKey())) {
            // Presence alone triggers this constant block; the record value is not read.
            param = ByteUtils.concat(param, new byte[] { 0x0C, 0x20, 0x02, 0x00, 0x00, 0x00, 0x00 });
        }

        // Four pairs of bytes, each starting as 0x00 then 0xFF; setParameter writes a logical flag
        // into both bytes of one pair, so logical bits 0 to 31 cover all 64 bit positions.
        byte[] parameters = new byte[] { 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF };
        if (records.containsKey(MetadataRecord.FRAUD_DURATION_HCA.getKey())) {
            // Only presence matters here; the flag is set whatever the record holds.
            setParameter(true, 7, parameters);
        }

        if (records.containsKey(MetadataRecord.ZEROING_MODE_556.getKey())) {
            // Bits 10 to 13 are cleared first so that at most one of them ends up set; a positive
            // value v then sets bit 9 + v, e.g. v = 2 sets bit 11, while zero or a negative value
            // leaves all four cleared.
            IMbusRecord tmp = records.getFirst(MetadataRecord.ZEROING_MODE_556.getKey());
            setParameter(false, 10, parameters);
            setParameter(false, 10, parameters);
            setParameter(false, 11, parameters);
            setParameter(false, 12, parameters);
            setParameter(false, 13, parameters);
            if (tmp.getValueAsLong() > 0l) {
                setParameter(true, (int) (9 + tmp.getValueAsLong()), parameters);
            }
        }

        if (records.containsKey(MetadataRecord.STORAGE_PERIOD_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.STORAGE_PERIOD_556.getKey());
            // Any non-zero value sets the flag and zero clears it; the same rule holds for the
            // following flags up to LCD rolling.
            setParameter(tmp.getValueAsLong() != 0l, 15, parameters);
        }

        if (records.containsKey(MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey());
            setParameter(tmp.getValueAsLong() != 0l, 14, parameters);
        }

        if (records.containsKey(MetadataRecord.COLD_COUNTING_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.COLD_COUNTING_556.getKey());
            setParameter(tmp.getValueAsLong() != 0l, 9, parameters);
        }

        if (records.containsKey(MetadataRecord.LCD_SCHEDULE_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.LCD_SCHEDULE_556.getKey());
            setParameter(tmp.getValueAsLong() != 0l, 8, parameters);
        }

        if (records.containsKey(MetadataRecord.SUPPRESS_SUMMER_COUNTING_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SUPPRESS_SUMMER_COUNTING_556.getKey());
            setParameter(tmp.getValueAsLong() != 0l, 16, parameters);
        }

        if (records.containsKey(MetadataRecord.LCD_ROLLING_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.LCD_ROLLING_556.getKey());
            setParameter(tmp.getValueAsLong() != 0l, 23, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_1_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_1_556.getKey());
            // Inverted rule: the flag is set when the value is zero and cleared otherwise, and
            // this holds for all eight time positions, which occupy bits 24 to 31.
            setParameter(tmp.getValueAsLong() == 0l, 24, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_2_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_2_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 25, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_3_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_3_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 26, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_4_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_4_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 27, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_5_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_5_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 28, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_6_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_6_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 29, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_7_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_7_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 30, parameters);
        }

        if (records.containsKey(MetadataRecord.TIME_POSITION_8_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TIME_POSITION_8_556.getKey());
            setParameter(tmp.getValueAsLong() == 0l, 31, parameters);
        }

        // Appended only after every flag key has been applied; edits to parameters after this line
        // would not reach the frame.
        param = ByteUtils.concat(param, new byte[] { 0x4E, 0x0E, (byte) 0x81 }, parameters);

        if (records.containsKey(MetadataRecord.SLEEP_MODE_UNTIL_DATE_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SLEEP_MODE_UNTIL_DATE_556.getKey());
            param = ByteUtils.concat(param, new byte[] { 0x01, 0x16, 0x02 },
                    this.codecG.code(tmp.getValueAsDate(), 2));
        }

        if (records.containsKey(MetadataRecord.LONG_TIME_556.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.LONG_TIME_556.getKey());
            // Writes the range 32·v to 32·v + 31, each cut to one byte: v = 2 gives 64 and 95,
            // while v = 8 gives 256 and 287, which wrap to 0 and 31.
            param = ByteUtils.concat(param, new byte[] { 0x20, 0x0E, (byte) 0x81,
                    (byte) (32 * tmp.getValueAsLong()), (byte) (32 * tmp.getValueAsLong() + 31) });
        }

        // The LCD block is skipped unless all seven positions, 2 through 8, are present.
        if (records.containsKey(MetadataRecord.LCD_POSITION_2_556.getKey())
                && records.containsKey(MetadataRecord.LCD_POSITION_3_556.getKey())
                && records.containsKey(MetadataRecord.LCD_POSITION_4_556.getKey())
                && records.containsKey(MetadataRecord.LCD_POSITION_5_556.getKey())
                && records.containsKey(MetadataRecord.LCD_POSITION_6_556.getKey())
                && records.containsKey(MetadataRecord.LCD_POSITION_7_556.getKey())
                && records.containsKey(MetadataRecord.LCD_POSITION_8_556.getKey())) {
            byte[] lcdPositions = new byte[7];
            // Each position value is cut to one byte and stored in order, position 2 first.
            lcdPositions[0] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_2_556.getKey()).getValueAsLong();
            lcdPositions[1] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_3_556.getKey()).getValueAsLong();
            lcdPositions[2] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_4_556.getKey()).getValueAsLong();
            lcdPositions[3] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_5_556.getKey()).getValueAsLong();
            lcdPositions[4] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_6_556.getKey()).getValueAsLong();
            lcdPositions[5] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_7_556.getKey()).getValueAsLong();
            lcdPositions[6] = (byte) records.getFirst(MetadataRecord.LCD_POSITION_8_556.getKey()).getValueAsLong();

            param = ByteUtils.concat(param, new byte[] { (byte) 0xFE, 0x1C, 0x01 }, lcdPositions);
        }

        return param;
    }

    /**
     * Logical bit b lands at physical bit b + (b / 8) * 8 and again 8 bits later, so logical byte
     * k maps to physical bytes 2k and 2k + 1, both receiving the same value. Example: bit 10 gives
     * positions 18 and 26, and bit 31 gives 55 and 63, the last bit of the array.
     */
    private static void setParameter(boolean value, int bit, byte[] parameters) {
        if (value) {
            ByteUtils.putBit(bit + bit / 8 * 8, true, parameters);
            ByteUtils.putBit(bit + bit / 8 * 8 + 8, true, parameters);
        } else {
            ByteUtils.putBit(bit + bit / 8 * 8, false, parameters);
            ByteUtils.putBit(bit + bit / 8 * 8 + 8, false, parameters);
        }
    }

}
