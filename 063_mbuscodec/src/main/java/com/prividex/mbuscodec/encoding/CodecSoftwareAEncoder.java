/*
 * Writes a record whose string value is coded by CodecSoftwareA, after a DIF of 0x08 combined with
 * the length and the lowest storage bit, then DIFEs and the VIB bytes. The constructor accepts
 * lengths 0 to 4 and 6.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecSoftwareA;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecSoftwareAEncoder extends BaseRecordEncoder implements RecordEncoder {
    private final CodecSoftwareA codecA = new CodecSoftwareA();

    public CodecSoftwareAEncoder(byte[] data, byte len) {
        super(data, len);
        if (len < 0 || (len > 4 && len != 6)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x08 | valueLen | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        // The VIB bytes are written as given; nothing scales the value.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, codecA.code(tmp.getValueAsString(), valueLen)});
    }
}
