package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate little-endian binary encoded unsigned integers from raw
 * byte stream.
 * 
 */
public final class CodecC implements Codec<Long> {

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
            throw new CodecException("Unsigned numbers are limited to 64 bits ! Raw: "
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
        // Rejected because unsigned encoding cannot represent a negative value.
        if (repr < 0) {
            throw new CodecException("Type C value cannot be a negative number ! Value: " + repr);
        }
        byte[] dst = new byte[size];
        ByteUtils.putValue(repr, false, dst.length, dst, 0);
        return dst;
    }
}
