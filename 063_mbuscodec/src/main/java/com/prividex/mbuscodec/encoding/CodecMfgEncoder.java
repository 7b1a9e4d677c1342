/*
 * Writes a record whose string value is coded by CodecManufacturer. The constructor accepts only
 * length 2, so the DIF is 0x02, or 0x42 when the lowest storage bit is set.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecMfgEncoder extends BaseRecordEncoder implements RecordEncoder {
    CodecManufacturer codecMfg = new CodecManufacturer();

    public CodecMfgEncoder(byte[] data, byte len) {
        super(data, len);

        if (len != 2) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {

        int index = 0;
        byte[] difAndDife = new byte[11];

        // write DIF
        difAndDife[index++] = (byte) ((valueLen == 8 ? 0x07 : valueLen) | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        // The string is passed to the codec unscaled, together with the fixed length of 2.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, codecMfg.code(tmp.getValueAsString(), valueLen)});
    }

}
