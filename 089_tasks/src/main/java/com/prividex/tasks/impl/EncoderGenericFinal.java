/*
 * Encoder that ignores the given records and always yields one fixed seven-byte frame.
 */
package com.prividex.tasks.impl;

import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;

import java.util.ArrayList;
import java.util.List;

public final class EncoderGenericFinal extends BaseEncoderGeneric implements Encodable {




    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        List<byte[]> result = new ArrayList<>();
        // A new array is built on each call, so callers may change it freely.
        result.add(new byte[]{0x0C, (byte)0xfd, 0x13, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff});
        return result;
    }
}
