/*
 * Writes a hex string as a variable-length record: DIF 0x0D, DIFEs, the VIB bytes, one LVAR byte
 * derived from the configured byte length, and the CodecHexString payload. The constructor allows
 * lengths up to 16 and also 20, 24, 28, 32, 48 and 64.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecLvarHexStrEncoder extends BaseRecordEncoder implements RecordEncoder {
    CodecHexString codecStr = new CodecHexString();

    public CodecLvarHexStrEncoder(byte[] data, byte len) {
        super(data, len);
        if (len > 16 && len != 20 && len != 24 && len != 28 && len != 32 && len != 48 && len != 64) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        // Two hex characters fill one byte, so length 4 allows at most 8 characters.
        if (tmp.getValueAsString().length() > 2 * valueLen) {
            throw new IllegalArgumentException();
        }

        byte[] lenArray = new byte[1];


        // Lengths below 16 give 0xE0 + length, e.g. 5 gives 0xE5. Lengths 16 to 32 in steps of 4
        // give 0xEC + length/4, e.g. 20 gives 0xF1. Length 48 gives 0xF5 and 64 gives 0xF6.
        if (valueLen < 16) {
            lenArray[0] = (byte) (0xE0 + valueLen);
        } else if (valueLen == 16 || valueLen == 20 || valueLen == 24 || valueLen == 28 || valueLen == 32) {
            lenArray[0] = (byte) (0xEC + (valueLen / 4));
        } else if (valueLen == 48) {
            lenArray[0] = (byte) 0xF5;
        } else if (valueLen == 64) {
            lenArray[0] = (byte) 0xF6;
        }


        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x0D | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        // The output order is DIF and DIFEs, VIB, LVAR, then the payload of valueLen bytes.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, lenArray, codecStr.code(tmp.getValueAsString(), valueLen)});
    }
}
