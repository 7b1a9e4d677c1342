/*
 * Combines the arrays from the installer encoder and then the manufacturer encoder for the same
 * records, keeping each one's order, and ends the list with one empty array.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;

import java.util.ArrayList;
import java.util.List;

public final class EncoderK2 implements Encodable {

    private final Encodable installerEncoder;
    private final Encodable manufacturerEncoder;

    public EncoderK2() {
        installerEncoder = new EncoderK2Installer();
        manufacturerEncoder = new EncoderK2Manufacturer();
    }

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        List<byte[]> result = new ArrayList<byte[]>();

        for (byte[] b : installerEncoder.yieldRaws(records))
            result.add(b);
        for (byte[] b : manufacturerEncoder.yieldRaws(records))
            result.add(b);

        // This keeps an empty array as the last element, as EncoderK2Final also does.
        result.add(new byte[]{});
        return result;
    }
}
