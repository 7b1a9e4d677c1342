/*
 * Builds a numeric data record from a DIF, optional DIFE bytes, the VIB bytes and an integer
 * payload whose byte layout comes from the codec that the subclass returns from getCodec. The
 * constructor rejects lengths above 8. The encode method calls prepareVib first, because the
 * multiplier it returns is used to scale the value and getVibData is read only after that call.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.math.BigDecimal;
import java.util.Arrays;

public abstract class AbstractCodecBEncoder extends NumericRecordEncoder implements RecordEncoder {
    /**
     * This runs during field initialization, before any subclass constructor body, so getCodec
     * must not depend on subclass fields.
     */
    final Codec<Long> codecB = getCodec();

    public AbstractCodecBEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib, boolean finalValue) {
       super(data, len, compactProfile, noVib, finalValue);
        if (len > 8){
            throw new IllegalArgumentException();
        }
    }

    protected abstract Codec<Long> getCodec();

    @Override
    public byte[] encode(IMbusRecord tmp) {
        double multiplier = prepareVib(tmp);

        int index = 0;
        byte[] difAndDife = new byte[11];

        // write DIF
        if ((getVibData().length != 0 || !isCompactProfile) && !noVib){
            // The low nibble is 0x0D in compact profile, otherwise the length code, with length 8
            // mapped to 0x07. Function goes in bits 4-5 and the lowest storage bit in bit 6, e.g.
            // length 4, function 1, storage 3 gives 0x04|0x10|0x40 = 0x54.
            difAndDife[index++] = (byte) ((isCompactProfile ? 0x0D : (valueLen == 8 ? 0x07 : valueLen)) | ((tmp.getKey().getFunction() & 0x03) << 4) | ((tmp.getKey().getStorage() & 0x01) << 6));

            // With empty VIB data the index is reset to 0, so the DIF just written is dropped and
            // only the payload is emitted.
            index = getVibData().length > 0 ? encodeDifAndDife(tmp, difAndDife, index) : 0;
        }

        // The exact decimal quotient is truncated to a long, e.g. 1234 with multiplier 0.01 gives
        // 123400. A quotient with no terminating decimal makes BigDecimal.divide throw
        // ArithmeticException.
        long valueToWrite = BigDecimal.valueOf(tmp.getValueAsLong()).divide(BigDecimal.valueOf(multiplier)).longValue();

        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), getVibData(), codecB.code(valueToWrite, valueLen)});
    }

}
