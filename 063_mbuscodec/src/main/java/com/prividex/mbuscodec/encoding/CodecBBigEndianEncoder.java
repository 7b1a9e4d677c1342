/*
 * Selects CodecBBigEndian as the integer codec for AbstractCodecBEncoder. The constructor chain
 * defaults the compact-profile, no-VIB and final-value flags to false.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecBBigEndian;

public class CodecBBigEndianEncoder extends AbstractCodecBEncoder {
    public CodecBBigEndianEncoder(byte[] data, byte len) {
        this(data, len, false);
    }

    public CodecBBigEndianEncoder(byte[] data, byte len, boolean compactProfile) {
        this(data, len, compactProfile, false);
    }

    public CodecBBigEndianEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib) {
        this(data, len, compactProfile, noVib, false);
    }

    public CodecBBigEndianEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib, boolean finalValue) {
        super(data, len, compactProfile, noVib, finalValue);
    }

    /**
     * Called from the superclass field initializer, before this class's constructor body runs, so
     * it may use no instance state.
     */
    @Override
    protected Codec<Long> getCodec() {
        return new CodecBBigEndian();
    }
}
