package com.prividex.mbuscodec.codec;

import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate bytes stream encoded in big-endian to its
 * associated object type (to be given as generic type).
 * 
 * 
 * @param <T> the return type of the decoded object by the inner Codec
 */
public final class CodecBigEndian<T> implements Codec<T> {

    /**
     * The wrapped codec always sees little-endian bytes; this wrapper only reverses byte order.
     */
    private final Codec<T> origin;

    /**
     * Default constructor.
     * 
     * @param origin the original codec
     */
    public CodecBigEndian(final Codec<T> origin) {
        this.origin = origin;
    }

    @Override
    public T decode(byte[] data) {
        // Reverses a copy so the caller's array is left unchanged.
        byte[] tmp = ByteUtils.clone(data);
        ByteUtils.reverse(tmp);
        return origin.decode(tmp);
    }

    @Override
    public byte[] code(T repr, int size) {
        // The result from the inner codec is reversed in place before it is returned.
        byte[] result = origin.code(repr, size);
        ByteUtils.reverse(result);
        return result;
    }
}
