/*
 * Selects CodecB as the integer codec for AbstractCodecBEncoder. The constructor chain defaults
 * the compact-profile, no-VIB and final-value flags to false.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecB;

public class CodecBEncoder extends AbstractCodecBEncoder implements RecordEncoder {
    public CodecBEncoder(byte[] data, byte len) {
        this(data, len, false);
    }

    public CodecBEncoder(byte[] data, byte len, boolean compactProfile) {
        this(data, len, compactProfile, false);
    }

    public CodecBEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib) {
        this(data, len, compactProfile, noVib, false);
    }

    public CodecBEncoder(byte[] data, byte len, boolean compactProfile, boolean noVib, boolean finalValue) {
        super(data, len, compactProfile, noVib, finalValue);
    }

    /**
     * Called from the superclass field initializer, before this constructor body runs, so it must
     * not use instance fields.
     */
    @Override
    protected Codec<Long> getCodec() {
        return new CodecB();
    }
}
