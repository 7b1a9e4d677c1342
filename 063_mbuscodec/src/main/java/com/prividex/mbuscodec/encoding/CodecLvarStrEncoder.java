/*
 * Writes a text value as a variable-length record: DIF 0x0D, DIFEs, the VIB bytes, an LVAR byte
 * equal to the actual string length, and the CodecString payload of that same length.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecLvarStrEncoder extends BaseRecordEncoder implements RecordEncoder {
    CodecString codecStr = new CodecString();

    public CodecLvarStrEncoder(byte[] data, byte len) {
        super(data, len);
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        // valueLen is only an upper bound on the character count here, not a fixed size.
        if (tmp.getValueAsString().length() > valueLen) {
            throw new IllegalArgumentException();
        }

        byte[] lenArray = new byte[1];


        // For "ABC" this writes 0x03; the cast keeps only the low 8 bits of the length.
        lenArray[0] = (byte) (tmp.getValueAsString().length());


        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x0D | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        // The codec receives the string's own length, so the payload matches the LVAR byte rather
        // than valueLen.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, lenArray, codecStr.code(tmp.getValueAsString(), (byte) tmp.getValueAsString().length())});
    }
}
