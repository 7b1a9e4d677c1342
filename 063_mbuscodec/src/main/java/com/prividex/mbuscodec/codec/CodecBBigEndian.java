package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate big-endian binary encoded signed integers
 * from raw byte stream to text.
 * 
 * 
 */
public final class CodecBBigEndian implements Codec<Long> {

    /**
     * Method to decode a binary encoded positive integer from a raw byte stream.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public Long decode(byte[] data) {
        // Limited to 8 bytes so the signed value fits in a long.
        if (data.length > 8) {
            throw new CodecException("Signed numbers are limited to 64 bits ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        // The true flag reads the bytes big-endian.
        return ByteUtils.getSignedValue(true, data, 0, data.length);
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
        // The true flag writes the value big-endian over size bytes.
        byte[] dst = new byte[size];
        ByteUtils.putValue(repr, true, dst.length, dst, 0);
        return dst;
    }
}
