/*
 * Turns single metadata records into data blocks for one device family, one block per record. The
 * six accepted keys are gathered in KNOWN_KEYS and handed to AbstractEncoder; yieldRaw compares
 * the record key against each of them in turn to choose the block layout and throws CodecException
 * for any other key. Totalizer and pulse factor values are first scaled by the fixed units chosen
 * in the constructor.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Unit541;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.HashSet;
import java.util.Set;

public final class Encoder58x_1 extends AbstractEncoder {

    private final Unit541 totUnit;
    private final Unit541 pulseUnit;
    private final CodecA codecA;
    private final CodecF codecF;

    /**
     * Built once in the static block and shared by every instance.
     */
    private final static Set<IMbusKey> KNOWN_KEYS;
    static {
        KNOWN_KEYS = new HashSet<>();
        KNOWN_KEYS.add(MetadataRecord.IDENTIFICATION_58x.getKey());
        KNOWN_KEYS.add(MetadataRecord.MEDIUM_58x.getKey());
        KNOWN_KEYS.add(MetadataRecord.ADJUST_CLOCK_58x.getKey());
        KNOWN_KEYS.add(MetadataRecord.TOTALIZER_58x.getKey());
        KNOWN_KEYS.add(MetadataRecord.PULSE_FACTOR_58x.getKey());
        KNOWN_KEYS.add(MetadataRecord.OPERATING_MODE_58x.getKey());
    }

    public Encoder58x_1() {
        super(KNOWN_KEYS);
        this.totUnit = Unit541.UC_0001_M3;
        this.pulseUnit = Unit541.UF_0001_LP;
        this.codecA = new CodecA();
        this.codecF = new CodecF();
    }

    @Override
    protected byte[] yieldRaw(IMbusRecord record) {
        if (record.getKey().equals(MetadataRecord.IDENTIFICATION_58x.getKey())) {
            return ByteUtils.concat(new byte[]{0x0C, 0x79}, codecA.code(record.getValueAsString(), 4));
        } else if (record.getKey().equals(MetadataRecord.MEDIUM_58x.getKey())) {
            // The medium value is cut to a single byte.
            return ByteUtils.concat(new byte[][]{{0x01, (byte)0xFD, 0x09, (byte) record.getValueAsLong()}});
        } else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_58x.getKey())) {
            // The record's value is ignored; the block carries the time at which yieldRaw runs.
            byte[] now = codecF.code(MbusDateTime.now(), 4);
            return ByteUtils.concat(new byte[]{0x04, 0x6D}, now);
        } else if (record.getKey().equals(MetadataRecord.TOTALIZER_58x.getKey())) {
            // Dividing by the unit coefficient gives a count of units, and floor(x + 0.5) rounds
            // halves upward: with a coefficient of 1, 2.5 becomes 3 and -2.5 becomes -2. The whole
            // number is then handed to codecA as its decimal string.
            long normalizedTotalizer = (long) (Math.floor(record.getValueAsDouble() / totUnit.getCoeff() + 0.5));
            byte[] normalizedTotalizerAsBytes = codecA.code(String.valueOf(normalizedTotalizer), 4);
            return ByteUtils.concat(new byte[]{0x0C, 0x13}, normalizedTotalizerAsBytes);
        } else if (record.getKey().equals(MetadataRecord.PULSE_FACTOR_58x.getKey())) {
            // Same rounding as the totalizer, but scaled by the pulse unit and passed to codecA
            // with 2 instead of 4.
            long normalizedPulse = (long) (Math.floor(record.getValueAsDouble() / pulseUnit.getCoeff() + 0.5));
            byte[] normalizedPulseAsBytes = codecA.code(String.valueOf(normalizedPulse), 2);
            return ByteUtils.concat(new byte[]{0x0A, (byte) 0x90, 0x28}, normalizedPulseAsBytes);
        } else if (record.getKey().equals(MetadataRecord.OPERATING_MODE_58x.getKey())) {
            // The long is cast to int before matching; modes 1 and 2 differ only in the last byte,
            // and any other value throws.
            switch ((int) record.getValueAsLong()) {
                case 1:
                    return ByteUtils.concat(new byte[][]{{0x02, (byte)0xFD, 0x17, 0x00, 0x04}});
                case 2:
                    return ByteUtils.concat(new byte[][]{{0x02, (byte)0xFD, 0x17, 0x00, 0x00}});
                default:
                    throw new CodecException("Unsupported operating mode " + record);
            }
        } else {
            // Reached for any key outside the six handled above.
            throw new CodecException("Unknow record " + record);
        }
    }
}
