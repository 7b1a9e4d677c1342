package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.decoding.body.drh.CombiCodec;

/**
 * A combi codec for integer types coded on 2 or more bytes, which are
 * specialized into a date codec.
 *
 * 
 */
public class CodecFGIJM implements Codec<Long>, CombiCodec {

    /**
     * Method to decode a binary encoded positive integer from a raw byte stream.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public Long decode(byte[] data) {
        // Cf. getFinalCodec()
        return null;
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
        // Cf. getFinalCodec()
        return null;
    }

    @Override
    public Codec<?> getFinalCodec(final Codec<?> codec, int len) {
        if (codec instanceof CodecB || codec instanceof CodecC) {
            // A 2-byte B or C resolves to a date (type G), any other length to a datetime (type F).
            return (len == 2) ? new CodecG() : new CodecF();
        }
        // Codecs other than B and C are returned unchanged.
        return codec;
    }
}
