/*
 * Builds a numeric record whose integer payload is coded by CodecC. The flow is the same as the
 * other numeric encoders: prepareVib supplies the multiplier and the VIB bytes, a DIF and any
 * DIFEs are written when VIB output applies, and the value divided by the multiplier is coded at
 * valueLen bytes. The constructor rejects lengths above 7.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.math.BigDecimal;
import java.util.Arrays;

public class CodecCEncoder extends NumericRecordEncoder implements RecordEncoder {

    CodecC codecC = new CodecC();

    public CodecCEncoder(byte[] data, byte len) {
        this(data, len, false);
    }

    public CodecCEncoder(byte[] data, byte len, boolean compactProfile) {
        this(data, len, compactProfile, false);
    }

    public CodecCEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib) {
        this(data, len, compactProfile, noVib, false);
    }

    public CodecCEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib, boolean finalValue) {
        super(data, len, compactProfile, noVib, finalValue);

        if (len > 7){
            throw new IllegalArgumentException();
        }
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        // This must run before getVibData is read, since it prepares the VIB bytes and the scaling
        // factor.
        double multiplier = prepareVib(tmp);

        int index = 0;
        byte[] difAndDife = new byte[11];

        // write DIF
        if ((getVibData().length != 0 || !isCompactProfile) && !noVib){
            difAndDife[index++] = (byte) ((isCompactProfile ? 0x0D : (valueLen == 8 ? 0x07 : valueLen)) | ((tmp.getKey().getFunction() & 0x03) << 4) | ((tmp.getKey().getStorage() & 0x01) << 6));

            // Empty VIB data resets index to 0, discarding the DIF written above.
            index = getVibData().length > 0 ? encodeDifAndDife(tmp, difAndDife, index) : 0;
        }

        // E.g. a value of 500 with multiplier 10 writes 50. The long is truncated, and a
        // non-terminating quotient throws ArithmeticException.
        long valueToWrite = BigDecimal.valueOf(tmp.getValueAsLong()).divide(BigDecimal.valueOf(multiplier)).longValue();

        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), getVibData(), codecC.code(valueToWrite, valueLen)});
    }

}
