package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate 32 bit floating point data from raw byte stream.
 *    
 */
public final class CodecH implements Codec<Float> {

    /**
     * Method to decode 32 bit floating point data from a raw byte stream.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public Float decode(byte[] data) {
        // Requires exactly 4 bytes, the width of a float.
        if (data.length != 4) {
            throw new CodecException("Floating point numbers must be coded on 32 bits ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        return ByteUtils.getFloat(false, data, 0);
    }

    /**
     * Method to code a 32 bit float into a byte stream.
     * 
     * @param repr string representation of data
     * @param size resulting binary data size in bytes
     * @return coded float.
     */
    @Override
    public byte[] code(Float repr, int size) {
        // Always writes 4 bytes; the size argument is ignored.
        byte[] result =  new byte[4];
        ByteUtils.putFloat(repr, false, result, 0);
        return result;
    }
}
