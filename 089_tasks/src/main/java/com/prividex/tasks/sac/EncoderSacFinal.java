/*
 * Encodes up to three installer settings in a fixed order: the current password, the device clock
 * and a new password, then an empty closing block. Passwords pass through getPasswordAsString
 * before codecA, as in EncoderSac.
 */
package com.prividex.tasks.sac;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.List;

public final class EncoderSacFinal extends BaseEncoderSac implements Encodable {

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        List<byte[]> result = new ArrayList<>();

        // INSTALLER PASSWORD
        if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(getPasswordAsString(tmp.getValueAsLong()), 4)));
        }
        // SET DATE YES\NO
        if (records.containsKey(MetadataRecord.ADJUST_CLOCK_323.getKey())) {
            // Only the presence of the clock key matters here, because its record is never read.
            // The block holds the time from MbusDateTime.now() at the moment yieldRaws runs,
            // encoded by codecF into 4 bytes.
            byte[] now = codecF.code(MbusDateTime.now(), 4);
            result.add(ByteUtils.concat(new byte[]{}, now));
        }
        // NEW INSTALLER PASSWORD
        if (records.containsKey(MetadataRecord.NEW_INSTALLER_PASSWORD_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.NEW_INSTALLER_PASSWORD_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(getPasswordAsString(tmp.getValueAsLong()), 4)));
        }

        result.add(new byte[]{});

        return result;
    }

}
