/*
 * Writes a record whose long value is coded by CodecD. Its DIF carries only the length code and
 * the lowest storage bit, with no function bits. The constructor accepts lengths up to 4, 6 and 8.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecDEncoder extends BaseRecordEncoder implements RecordEncoder {

    CodecD codecD = new CodecD();

    public CodecDEncoder(byte[] data, byte len) {
        super(data, len);

        if (len > 4 && len != 6 && len != 8){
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

        // The raw long is passed unscaled, with no multiplier applied.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, codecD.code(tmp.getValueAsLong(), valueLen)});
    }

}
