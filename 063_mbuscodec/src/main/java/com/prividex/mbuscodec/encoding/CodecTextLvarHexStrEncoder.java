/*
 * Writes a hex string as a variable-length record with DIF 0x0D, DIFEs and the VIB bytes. Its LVAR
 * byte is the configured length itself, up to 191, rather than a coded length class. The
 * CodecHexString payload follows.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;

public class CodecTextLvarHexStrEncoder extends BaseRecordEncoder implements RecordEncoder {
    CodecHexString codecStr = new CodecHexString();

    public CodecTextLvarHexStrEncoder(byte[] data, short len) {
        super(data, len);
        if (len > 191) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        // Two hex characters fill one byte; e.g. length 10 allows 20 characters, and the message
        // reports both counts.
        if (tmp.getValueAsString().length() > 2 * valueLen) {
            throw new IllegalArgumentException("Argument length is " + tmp.getValueAsString().length() + " maximum allowed len is " + (2 * valueLen));
        }

        byte[] lenArray = new byte[1];

        // The LVAR byte is always the configured length, e.g. 10 gives 0x0A, whatever the string
        // length.
        lenArray[0] = (byte) (valueLen);

        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x0D | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, lenArray, codecStr.code(tmp.getValueAsString(), valueLen)});
    }
}
