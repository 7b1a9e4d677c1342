package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate little-endian binary encoded unsigned integers from raw byte stream.
 *    
 */
public final class CodecD implements Codec<Long> {

    /**
     * Method to decode a binary encoded positive integer from a raw byte stream.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public Long decode(byte[] data) {
        // Up to 8 bytes are read unsigned into a long.
        if (data.length > 8) {
            throw new CodecException("Cannot convert a byte array bigger than 8 bytes ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        return ByteUtils.getUnsignedValue(false, data, 0, data.length);
    }

    /**
     * Method to code data received in a string format into a byte stream.
     *
     * @param repr string representation of data
     * @param size resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(Long repr, int size) {
        byte[] result = new byte[size];
        ByteUtils.putValue(repr, false, result.length, result, 0);
        return result;
    }
}
