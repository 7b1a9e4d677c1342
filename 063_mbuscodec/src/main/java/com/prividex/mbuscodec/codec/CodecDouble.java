package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate binary coded decimals (BCD) sent encoded in Little-endian, from raw 
 * byte stream to double values (64 bits) without any unit or scaler.
 *    
 */
public final class CodecDouble implements Codec<Double> {

    /**
     * Method to decode binary coded decimal data into a readable double 
     * (without any unit or scaler).
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public Double decode(byte[] data) {
        // Requires exactly 8 bytes, the width of a double.
        if (data.length != 8) {
            throw new CodecException("Double numbers must be coded on 64 bits ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        return ByteUtils.getDouble(false, data, 0);
    }

    /**
     * Method to code data received in a double into a byte stream.
     * 
     * @param repr  double representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(Double repr, int size) {
        // Always writes 8 bytes; the size argument is ignored.
        byte[] result = new byte[8]; 
        ByteUtils.putDouble(repr, false, result, 0);
        return result;
    }
}
