/*
 * Encodes a date as a two-byte record with DIF 0x02, DIFEs and the VIB bytes. Unlike the date-time
 * encoder, it has no fallback: an invalid value raises InvalidParameterException.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class CodecGEncoder extends BaseRecordEncoder implements RecordEncoder {

    CodecG codecG = new CodecG();

    public CodecGEncoder(byte[] data) {
        super(data, (short) 0x02);
    }

    @Override
    public byte[] encode(IMbusRecord tmp) {
        MbusDate newDateTime = null;
        Object value = tmp.getValueAsObject();

        if (value instanceof MbusDate) {
            newDateTime = (MbusDate) value;
        }
        // Only a string of four digits, dash, two digits, dash, two digits is tried; a string with
        // slashes is left null and rejected below. The date comes from getValueAsDate, not from
        // parsing the string here.
        if (value instanceof String && ((String) value).matches("\\d\\d\\d\\d-\\d\\d-\\d\\d")) {
            try {
                newDateTime = tmp.getValueAsDate();
            } catch (RuntimeException e) {
                // unparsable date: reported by the null check below
            }
        }

        if (newDateTime == null) {
            // InvalidParameterException is a subclass of IllegalArgumentException, so callers
            // catching the latter also catch it.
            throw new InvalidParameterException("Could not get date from the parameter");
        }


        int index = 0;
        byte[] difAndDife = new byte[11];
        // write DIF
        difAndDife[index++] = (byte) (0x02 | ((tmp.getKey().getStorage() & 0x01) << 6));


        index = encodeDifAndDife(tmp, difAndDife, index);

        return ByteUtils.concat(new byte[][]{Arrays.copyOfRange(difAndDife, 0, index), vibData, codecG.code(newDateTime, (byte) 2)});
    }

}
