/*
 * Writes a record whose string value is coded by CodecA, after a DIF that combines 0x08 with the
 * length, plus DIFEs and the VIB bytes. The constructor accepts lengths 0 to 4 and 6.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecAEncoder extends BaseRecordEncoder implements RecordEncoder {
    private final CodecA codecA = new CodecA();

    public CodecAEncoder(byte[] data, byte len) {
        super(data, len);
        if (len < 0 || (len > 4 && len != 6)){
            throw new IllegalArgumentException();
        }
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x08 | valueLen | ((tmp.getKey().getFunction() & 0x03) << 4) | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        // The VIB bytes are written exactly as given to the constructor; nothing scales them.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, codecA.code(tmp.getValueAsString(), valueLen)});
    }
}
