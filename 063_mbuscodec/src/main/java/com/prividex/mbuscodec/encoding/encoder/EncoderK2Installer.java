/*
 * Turns the values in a RecordHashSet into a list of byte arrays, with at most one entry per known
 * MetadataRecord key. yieldRaws checks a fixed sequence of keys. For each key that is present, it
 * takes the first matching record and reads its value as a string, long, double or date. It passes
 * that value with a fixed width to one of the six codec fields, then uses ByteUtils.concat to join
 * a constant header array with the codec output. Absent keys are skipped, so the output order
 * follows the code rather than the set, and an empty set gives an empty list.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes a {@link RecordHashSet} to a List of byte[] records. If an element is not present within the given
 * hash set it is simply not added to the resulting list. That means, all present elements within the map are
 * encoded.
 */
final class EncoderK2Installer implements Encodable {

    /**
     * Used only in the LCD sequence branch, to log a failed hex conversion before the exception is
     * rethrown.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EncoderK2Installer.class);

    /**
     * The codec instances are created once per encoder and shared by every yieldRaws call. The
     * calls below hand codecA and codecHex strings, codecB and codecC longs, codecG dates and
     * codecH floats, each with an explicit width argument.
     */
    private final CodecA codecA = new CodecA();
    private final CodecB codecB = new CodecB();
    private final CodecC codecC = new CodecC();
    private final CodecG codecG = new CodecG();
    private final CodecH codecH = new CodecH();
    private final CodecHexString codecHex = new CodecHexString();

    /**
     * All state comes from the field initialisers, so the constructor has nothing to set up.
     */
    public EncoderK2Installer() {}

    /**
     * Converts a collection of key-value-entries (representing mBus records) to a list of mBus Data Records.
     *
     * @return the encoded mBus Data Records
     */
    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        // A new list is built on every call, so callers never share a result list. Entries are
        // appended in the order of the if-blocks below, regardless of how the set stores them.
        List<byte[]> result = new ArrayList<>();

        // Every block follows the same pattern: containsKey guards the lookup, and getFirst picks
        // the record to encode. When a key has several records, only the one getFirst returns is
        // used and the rest are ignored.
        if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_K2.getKey());
            // The header is three bytes here. 0xfd is written as (byte) 0xfd because Java byte
            // literals above 0x7F need a narrowing cast, which turns 0xfd into -3.
            result.add(ByteUtils.concat(new byte[]{0x0C, (byte) 0xfd, 0x13}, codecA.code(tmp.getValueAsString(), 4)));
        }

        if (records.containsKey(MetadataRecord.IDENTIFICATION_HCA.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.IDENTIFICATION_HCA.getKey());
            // The value is read as a string and encoded by codecA with width 4, the same as the
            // block above but with a two-byte header.
            result.add(ByteUtils.concat(new byte[]{0x0C, 0x79}, codecA.code(tmp.getValueAsString(), 4)));
        }

        if (records.containsKey(MetadataRecord.SET_DAY_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SET_DAY_K2.getKey());
            // Date values come from getValueAsDate and go to codecG with width 2. The same codec
            // and width are used for LAST_FRAUD_DATE, START_DATE_WINTER, START_DATE_SUMMER and
            // START_COUNTING_DATE.
            result.add(ByteUtils.concat(new byte[]{0x42, 0x6C}, codecG.code(tmp.getValueAsDate(), 2)));
        }

        if (records.containsKey(MetadataRecord.TOTALIZER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.TOTALIZER_K2.getKey());
            // The long value is passed to codecB unscaled with width 3. The other counter keys
            // below use the same combination.
            result.add(ByteUtils.concat(new byte[]{0x03, 0x6E}, codecB.code(tmp.getValueAsLong(), 3)));
        }

        if (records.containsKey(MetadataRecord.REMAINDER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.REMAINDER_K2.getKey());
            // The double is narrowed to float before encoding, so it is rounded to the nearest
            // float. For example, 0.1 becomes 0.100000001490116..., and large values lose digits
            // beyond float precision.
            result.add(ByteUtils.concat(new byte[]{0x05, (byte) 0xff, 0x01}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.SET_DAY_TOTALIZER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SET_DAY_TOTALIZER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x43, 0x6E}, codecB.code(tmp.getValueAsLong(), 3)));
        }

        if (records.containsKey(MetadataRecord.SET_DAY_MAX_TEMPERATURE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SET_DAY_MAX_TEMPERATURE_K2.getKey());
            // The temperature is scaled by 100 and cast to long, which truncates toward zero
            // rather than rounding. 21.456 becomes 2145, and -0.5 becomes -50. Because binary
            // doubles are inexact, 0.29 * 100.0 evaluates to 28.999999999999996 and truncates to
            // 28, not 29.
            long correctedValue = (long) (tmp.getValueAsDouble() * 100.0);
            // The scaled value is encoded with width 2, not the width 3 used for the unscaled
            // counters.
            result.add(ByteUtils.concat(new byte[]{0x52, 0x59}, codecB.code(correctedValue, 2)));
        }

        if (records.containsKey(MetadataRecord.MONTHLY_ENERGY_TO_START_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MONTHLY_ENERGY_TO_START_K2.getKey());
            // This header starts with 0x83, which needs a byte cast like the other values above
            // 0x7F. It differs from the half-month block only in its second byte (0x0F versus
            // 0x05).
            result.add(ByteUtils.concat(new byte[]{(byte) 0x83, 0x0F, 0x6E}, codecB.code(tmp.getValueAsLong(), 3)));
        }

        if (records.containsKey(MetadataRecord.MONTHLY_ENERGY_TO_HALF_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MONTHLY_ENERGY_TO_HALF_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x83, 0x05, 0x6E}, codecB.code(tmp.getValueAsLong(), 3)));
        }

        if (records.containsKey(MetadataRecord.MONTHLY_MAX_TEMPERATURES_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MONTHLY_MAX_TEMPERATURES_K2.getKey());
            // Same ×100 truncation as SET_DAY_MAX_TEMPERATURE, with a four-byte header.
            long correctedValue = (long) (tmp.getValueAsDouble() * 100.0);
            result.add(ByteUtils.concat(new byte[]{(byte) 0x92, (byte) 0x88, 0x01, 0x59}, codecB.code(correctedValue, 2)));
        }

        if (records.containsKey(MetadataRecord.HALF_MONTHLY_AVERAGE_TEMPERATURES_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.HALF_MONTHLY_AVERAGE_TEMPERATURES_K2.getKey());
            // Same ×100 truncation and codecB width 2 as the other scaled temperatures, with its
            // own four-byte header.
            long correctedValue = (long) (tmp.getValueAsDouble() * 100.0);
            result.add(ByteUtils.concat(new byte[]{(byte) 0x82, (byte) 0x8D, 0x07, 0x65}, codecB.code(correctedValue, 2)));
        }

        if (records.containsKey(MetadataRecord.KC_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.KC_K2.getKey());
            // The same float narrowing as REMAINDER applies. KC and KQ share the final two header
            // bytes but have different leading bytes and header lengths (three versus four).
            result.add(ByteUtils.concat(new byte[]{0x05, (byte) 0xff, 0x2d}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.KQ_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.KQ_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x85, 0x20, (byte) 0xff, 0x2d}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.CURRENT_MAX_TEMPERATURE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.CURRENT_MAX_TEMPERATURE_K2.getKey());
            // ×100 truncation again. 22.5 gives 2250 before encoding.
            long correctedValue = (long) (tmp.getValueAsDouble() * 100.0);
            result.add(ByteUtils.concat(new byte[]{0x12, 0x59}, codecB.code(correctedValue, 2)));
        }

        if (records.containsKey(MetadataRecord.CURRENT_MONTH_MAX_TEMPERATURE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.CURRENT_MONTH_MAX_TEMPERATURE_K2.getKey());
            long correctedValue = (long) (tmp.getValueAsDouble() * 100.0);
            // Scaled like the other temperatures. The header begins with (byte) 0xd2, which is -46
            // as a signed byte.
            result.add(ByteUtils.concat(new byte[]{(byte) 0xd2, 0x02, 0x59}, codecB.code(correctedValue, 2)));
        }

        if (records.containsKey(MetadataRecord.FRAUD_DURATION_HCA.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.FRAUD_DURATION_HCA.getKey());
            // The duration is a long encoded by codecB with width 3, with a four-byte header.
            result.add(ByteUtils.concat(new byte[]{(byte) 0x83, 0x10, (byte) 0xfd, 0x31}, codecB.code(tmp.getValueAsLong(), 3)));
        }

        if (records.containsKey(MetadataRecord.LAST_FRAUD_DATE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.LAST_FRAUD_DATE_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x82, 0x10, 0x6C}, codecG.code(tmp.getValueAsDate(), 2)));
        }

        if (records.containsKey(MetadataRecord.COMMISSIONING_MODE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.COMMISSIONING_MODE_K2.getKey());
            // Single-byte settings read the value as a long and pass width 1 to codecC.
            // COMMISSIONING_MODE and several blocks below share this pattern and differ only in
            // their header bytes.
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xff, (byte) 0xff, 0x1d}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.FRAUD_COUNTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.FRAUD_COUNTER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x81, 0x10, (byte) 0xfd, 0x61}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.START_DATE_WINTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.START_DATE_WINTER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x82, 0x30, 0x6C}, codecG.code(tmp.getValueAsDate(), 2)));
        }

        if (records.containsKey(MetadataRecord.START_TEMPERATURE_WINTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.START_TEMPERATURE_WINTER_K2.getKey());
            // The temperature settings in this winter group and the summer group send the double,
            // narrowed to float, to codecH rather than applying ×100 scaling.
            result.add(ByteUtils.concat(new byte[]{(byte) 0x85, 0x30, 0x5B}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.MAX_TEMPERATURE_WINTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MAX_TEMPERATURE_WINTER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x95, 0x30, 0x67}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.MIN_TEMPERATURE_DELTA_WINTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MIN_TEMPERATURE_DELTA_WINTER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0xa5, 0x30, 0x63}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.DEFAULT_TEMPERATURE_WINTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.DEFAULT_TEMPERATURE_WINTER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x85, 0x30, 0x67}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.MEASURE_PERIOD_WINTER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MEASURE_PERIOD_WINTER_K2.getKey());
            // This header is five bytes long. The summer counterpart below adds one more byte to
            // reach six.
            result.add(ByteUtils.concat(new byte[]{(byte) 0x81, 0x30, (byte) 0xff, (byte) 0xff, 0x1f}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.START_DATE_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.START_DATE_SUMMER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x82, (byte) 0x80, 0x10, 0x6C}, codecG.code(tmp.getValueAsDate(), 2)));
        }

        if (records.containsKey(MetadataRecord.SUPPRESS_COUNTING_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SUPPRESS_COUNTING_SUMMER_K2.getKey());
            // The header is six bytes. It shares its first three bytes with the other summer-group
            // keys.
            result.add(ByteUtils.concat(new byte[]{(byte) 0x81, (byte) 0x80, 0x10, (byte) 0xff, (byte) 0xff, 0x1e}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.START_TEMPERATURE_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.START_TEMPERATURE_SUMMER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x85, (byte) 0x80, 0x10, 0x5B}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.MAX_TEMPERATURE_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MAX_TEMPERATURE_SUMMER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x95, (byte) 0x80, 0x10, 0x67}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.MIN_TEMPERATURE_DELTA_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MIN_TEMPERATURE_DELTA_SUMMER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0xa5, (byte) 0x80, 0x10, 0x63}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.DEFAULT_TEMPERATURE_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.DEFAULT_TEMPERATURE_SUMMER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{(byte) 0x85, (byte) 0x80, 0x10, 0x67}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.MEASURE_PERIOD_SUMMER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MEASURE_PERIOD_SUMMER_K2.getKey());
            // Matches the winter measure period block, with the summer-group prefix bytes in place
            // of 0x81 0x30.
            result.add(ByteUtils.concat(new byte[]{(byte) 0x81, (byte) 0x80, 0x10, (byte) 0xff, (byte) 0xff, 0x1f}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xff, (byte) 0xff, 0x20}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.PRODUCT_SCALE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.PRODUCT_SCALE_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xff, (byte) 0xff, 0x21}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.LCD_SEQUENCE_K2.getKey())) {
            // Unlike the other blocks, this value is a hex string converted directly with
            // ByteUtils.fromHexString rather than through a codec field.
            byte[] lcdSequence = new byte[32];
            IMbusRecord rec = records.getFirst(MetadataRecord.LCD_SEQUENCE_K2.getKey());
            try {
                lcdSequence = ByteUtils.fromHexString(rec.getValueAsString());
            } catch (Exception e) {
                LOG.error("Can't cast hexString to Array", e);
                throw e;
            }
            // If fromHexString returns null, this key produces no entry and the remaining keys are
            // still processed.
            if (lcdSequence != null) {
                result.add(ByteUtils.concat(new byte[]{0x0d, (byte) 0xfd, 0x76, 0x20}, lcdSequence));
            }
        }

        if (records.containsKey(MetadataRecord.LCD_RESOLUTION_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.LCD_RESOLUTION_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xff, (byte) 0xff, 0x22}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.AES128_KEY_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.AES128_KEY_K2.getKey());
            // The string is passed to codecHex with width 16. This is the only call that uses
            // codecHex.
            result.add(ByteUtils.concat(new byte[]{0x0d, (byte) 0xfd, 0x19, (byte) 0xf0}, codecHex.code(tmp.getValueAsString(), 16)));
        }

        if (records.containsKey(MetadataRecord.WMBUS_FRAME_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.WMBUS_FRAME_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xff, 0x41}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.RF_TRANSMISSION_INTERVAL_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.RF_TRANSMISSION_INTERVAL_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xfd, 0x3d}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.LOW_BATTERY_FLAG_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.LOW_BATTERY_FLAG_K2.getKey());
            // This block sends a long to codecC with width 3, whereas the other codecC calls here
            // use width 1.
            result.add(ByteUtils.concat(new byte[]{0x13, 0x22}, codecC.code(tmp.getValueAsLong(), 3)));
        }

        if (records.containsKey(MetadataRecord.ENCRYPTION_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.ENCRYPTION_K2.getKey());
            // The header uses uppercase hex literals, but they are the same byte values as the
            // lowercase form used elsewhere.
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xFF, (byte) 0xFF, 0x39}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.AUTO_RESET_TOTALIZER_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.AUTO_RESET_TOTALIZER_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xFF, (byte) 0xFF, 0x23}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.SKIP_SET_DAY_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SKIP_SET_DAY_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{0x01, (byte) 0xFF, 0x40}, codecC.code(tmp.getValueAsLong(), 1)));
        }

        if (records.containsKey(MetadataRecord.COST_PER_UNIT_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.COST_PER_UNIT_K2.getKey());
            // A cost value is narrowed from double to float and encoded by codecH with width 4,
            // behind a four-byte header.
            result.add(ByteUtils.concat(new byte[]{0x05, (byte) 0xFD, (byte) 0x87, 0x28}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }

        if (records.containsKey(MetadataRecord.CARRIER_SENSE_THRESHOLD_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.CARRIER_SENSE_THRESHOLD_K2.getKey());
            // The long is passed unscaled to codecB with width 2.
            result.add(ByteUtils.concat(new byte[]{0x02, (byte) 0xFF, 0x38}, codecB.code(tmp.getValueAsLong(), 2)));
        }

        if (records.containsKey(MetadataRecord.START_COUNTING_DATE_K2.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.START_COUNTING_DATE_K2.getKey());
            // This is the last key checked, so its entry, if present, is always the final element
            // of the result.
            result.add(ByteUtils.concat(new byte[]{(byte) 0x82, (byte) 0xB0, 0x10, 0x6C}, codecG.code(tmp.getValueAsDate(), 2)));
        }

        // The list holds one entry for each key that was present, apart from an LCD sequence whose
        // hex conversion returned null.
        return result;
    }


}
