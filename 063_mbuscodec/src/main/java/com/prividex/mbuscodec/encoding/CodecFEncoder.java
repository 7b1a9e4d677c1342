/*
 * Encodes a date-time as a four-byte record with DIF 0x04, DIFEs and the VIB bytes. When the value
 * gives no usable date-time, it falls back to the current date and time.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.Arrays;

public class CodecFEncoder extends BaseRecordEncoder implements RecordEncoder {

    CodecF codecF = new CodecF();

    public CodecFEncoder(byte[] data) {
        super(data, (short) 0x04);
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        // This default is kept whenever the value is neither an MbusDateTime nor a parsable
        // String, e.g. a number or null.
        MbusDateTime newDateTime = MbusDateTime.now();
        Object value = tmp.getValueAsObject();

        if (value instanceof MbusDateTime) {
            newDateTime = (MbusDateTime) value;
        } else if (value instanceof String) {
            try {
                newDateTime = new MbusDateTime((String) value);
            } catch (RuntimeException e) {
                // unparsable string: keep the current date and time
            }
        }


        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x04 | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        // The payload length is fixed at 4, matching the value length set in the constructor.
        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, codecF.code(newDateTime, (byte) 4)});
    }

}
