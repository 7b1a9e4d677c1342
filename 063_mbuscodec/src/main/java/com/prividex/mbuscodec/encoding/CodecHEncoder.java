/*
 * Encodes a numeric value as a four-byte float coded by CodecH, with the same header rules as the
 * integer numeric encoders. Infinities pass through unscaled. A NaN value, or a scaled result that
 * becomes NaN, yields an empty array, so the record produces no bytes at all.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.math.BigDecimal;
import java.util.Arrays;

public class CodecHEncoder extends NumericRecordEncoder implements RecordEncoder {

    CodecH codecH = new CodecH();

    public CodecHEncoder(byte[] vibData) {
        this(vibData, false);
    }

    public CodecHEncoder(byte[] vibData, boolean compactProfile) {
        this(vibData, compactProfile, false, false);
    }

    public CodecHEncoder(byte[] vibData, boolean compactProfile, boolean noVib, boolean finalValue) {
        // The length is fixed at 4 bytes for the float payload.
        super(vibData, (byte) 4, compactProfile, noVib, finalValue);
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        double multiplier = prepareVib(tmp);

        int index = 0;
        byte[] difAndDife = new byte[11];

        // write DIF
        if ((getVibData().length != 0 || !isCompactProfile) && !noVib){
            // The low nibble is 0x0D in compact profile, otherwise 0x05. Function and lowest
            // storage bits are placed as in the other numeric encoders.
            difAndDife[index++] = (byte) ((isCompactProfile ? 0x0D : 0x05) | ((tmp.getKey().getFunction() & 0x03) << 4) | ((tmp.getKey().getStorage() & 0x01) << 6));

            index = getVibData().length > 0 ? encodeDifAndDife(tmp, difAndDife, index) : 0;
        }
        // NaN serves as the "nothing to write" marker; it stays when the input is NaN.
        float valueToWrite = Float.NaN;
        if (Double.NEGATIVE_INFINITY == tmp.getValueAsDouble() ){
            valueToWrite = Float.NEGATIVE_INFINITY;
        }else if (Double.POSITIVE_INFINITY == tmp.getValueAsDouble() ){
            valueToWrite = Float.POSITIVE_INFINITY;
        }else if (!Double.isNaN(tmp.getValueAsDouble())){
            // E.g. 12.5 with multiplier 0.1 gives 125.0. The exact decimal quotient is narrowed to
            // float, so extra precision is lost, and a non-terminating quotient throws
            // ArithmeticException.
            valueToWrite = BigDecimal.valueOf(tmp.getValueAsDouble()).divide(BigDecimal.valueOf(multiplier)).floatValue();
        }

        if (!Float.isNaN(valueToWrite)) {
            return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), getVibData(), codecH.code(valueToWrite, (byte) 4)});
        }

        // An empty array, not an exception, signals that the value could not be written.
        return new byte[0];
    }

}
