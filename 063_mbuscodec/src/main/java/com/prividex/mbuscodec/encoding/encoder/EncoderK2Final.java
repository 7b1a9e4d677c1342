/*
 * Encodes up to four settings from the record set into byte arrays in a fixed order: installer
 * password, date and time, radio calendar and new installer password, each taken from the first
 * record of its key. The list always ends with one empty array, even when no key is present.
 */
package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.List;

public final class EncoderK2Final implements Encodable {

    private final CodecA codecA;
    private final CodecC codecC;
    private final CodecF codecF;

    public EncoderK2Final() {
        codecA = new CodecA();
        codecC = new CodecC();
        codecF = new CodecF();
    }

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        List<byte[]> result = new ArrayList<byte[]>();
        IMbusRecord tmp;

        if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_K2.getKey())) {
            tmp = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }
        // A CURRENT_DATETIME_K2 record takes precedence and its own date-time is encoded. Only
        // when it is absent does an ADJUST_CLOCK_HCA record cause the current time to be encoded,
        // with that record's value ignored; with neither record, no date array is added.
        if (records.containsKey(MetadataRecord.CURRENT_DATETIME_K2.getKey())) {
            tmp = records.getFirst(MetadataRecord.CURRENT_DATETIME_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecF.code(tmp.getValueAsDateTime(), 4)));
        } else if (records.containsKey(MetadataRecord.ADJUST_CLOCK_HCA.getKey())) {
            byte[] now = codecF.code(MbusDateTime.now(), 4);
            result.add(ByteUtils.concat(new byte[]{}, now));
        }
        if (records.containsKey(MetadataRecord.RADIO_CALENDAR_K2.getKey())) {
            tmp = records.getFirst(MetadataRecord.RADIO_CALENDAR_K2.getKey());
            // The radio calendar value is written as a seven-byte codecC field.
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 7)));
        }
        if (records.containsKey(MetadataRecord.NEW_INSTALLER_PASSWORD_K2.getKey())) {
            tmp = records.getFirst(MetadataRecord.NEW_INSTALLER_PASSWORD_K2.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(tmp.getValueAsString(), 4)));
        }

        result.add(new byte[]{});
        return result;
    }
}
