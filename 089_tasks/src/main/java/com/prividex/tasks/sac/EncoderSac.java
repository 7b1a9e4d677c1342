/*
 * Encodes metadata settings into raw byte blocks, one block for each setting found in the given
 * records. yieldRaws checks each MetadataRecord key in a fixed sequence and uses only the first
 * record stored under that key. It reads that value as a password string, long, date, date-time,
 * hex string or double. It then passes the value to a codec inherited from BaseEncoderSac, with a
 * fixed byte length for each key. Absent keys leave no gap, so a block's position depends on which
 * earlier settings were present. An empty array always closes the list.
 */
package com.prividex.tasks.sac;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public final class EncoderSac extends BaseEncoderSac implements Encodable {

    @Override
    public Iterable<byte[]> yieldRaws(RecordHashSet records) {
        // Blocks are appended in the order of the checks below, so reordering the checks changes
        // the output sequence.
        List<byte[]> result = new ArrayList<>();

        if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
            // The password goes through getPasswordAsString first, so codecA gets decimal text for
            // values up to 99999999 and hex text above that. Concatenating with an empty array
            // leaves just the encoded bytes.
            result.add(ByteUtils.concat(new byte[]{}, codecA.code(getPasswordAsString(tmp), 4)));
        }

        if (records.containsKey(MetadataRecord.RESET_COUNTER_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.RESET_COUNTER_323.getKey());
            // Counters like this one use codecC with 2 bytes, but the request command counter
            // below uses 4 bytes and the encryption value uses 1.
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 2)));
        }
        if (records.containsKey(MetadataRecord.DATE_LAST_REMOVAL_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.DATE_LAST_REMOVAL_323.getKey());
            // Dates from getValueAsDate are encoded by codecG into 2 bytes, as are the alarm,
            // removal and test-button dates further down.
            result.add(ByteUtils.concat(new byte[]{}, codecG.code(tmp.getValueAsDate(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_ALARM_COUNTER_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_ALARM_COUNTER_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_ALARM_DATE_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_ALARM_DATE_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecG.code(tmp.getValueAsDate(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_REMOVE_COUNTER_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REMOVE_COUNTER_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_REMOVE_DATE_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REMOVE_DATE_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecG.code(tmp.getValueAsDate(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_REMOVE_DURATION_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REMOVE_DURATION_323.getKey());
            // The removal duration uses codecB with 3 bytes, unlike the codecC counters around it.
            result.add(ByteUtils.concat(new byte[]{}, codecB.code(tmp.getValueAsLong(), 3)));
        }
        if (records.containsKey(MetadataRecord.SD_TEST_BUTTON_COUNTER_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_TEST_BUTTON_COUNTER_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_TEST_BUTTON_DATE_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_TEST_BUTTON_DATE_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecG.code(tmp.getValueAsDate(), 2)));
        }
        if (records.containsKey(MetadataRecord.SD_REQUEST_COMMAND_COUNTER_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_REQUEST_COMMAND_COUNTER_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 4)));
        }
        if (records.containsKey(MetadataRecord.SD_SELF_TEST_DATETIME_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.SD_SELF_TEST_DATETIME_323.getKey());
            // This value is read as a date-time rather than a date, so it goes through codecF with
            // 4 bytes.
            result.add(ByteUtils.concat(new byte[]{}, codecF.code(tmp.getValueAsDateTime(), 4)));
        }
        if (records.containsKey(MetadataRecord.CARRIER_SENSE_THRESHOLD_SA2R.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.CARRIER_SENSE_THRESHOLD_SA2R.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecB.code(tmp.getValueAsLong(), 2)));
        }
        if (records.containsKey(MetadataRecord.AES128_KEY_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.AES128_KEY_323.getKey());
            // The key is read as a string and codecHex turns it into a 16-byte block.
            result.add(ByteUtils.concat(new byte[]{}, codecHex.code(tmp.getValueAsString(), 16)));
        }
        if (records.containsKey(MetadataRecord.ENCRYPTION_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.ENCRYPTION_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 1)));
        }
        if (records.containsKey(MetadataRecord.PIEZO_TEST_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.PIEZO_TEST_323.getKey());
            result.add(ByteUtils.concat(new byte[]{}, codecD.code(tmp.getValueAsLong(), 1)));
        }
        if (records.containsKey(MetadataRecord.RF_POWER_AMP_SA2R.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.RF_POWER_AMP_SA2R.getKey());
            // The double is narrowed to float before codecH encodes it into 4 bytes, so digits
            // beyond float precision are lost.
            result.add(ByteUtils.concat(new byte[]{}, codecH.code((float) tmp.getValueAsDouble(), 4)));
        }
        if (records.containsKey(MetadataRecord.RADIO_CALENDAR_323.getKey())) {
            IMbusRecord tmp = records.getFirst(MetadataRecord.RADIO_CALENDAR_323.getKey());
            // The radio calendar value is encoded by codecC over 7 bytes, the widest numeric block
            // in this list.
            result.add(ByteUtils.concat(new byte[]{}, codecC.code(tmp.getValueAsLong(), 7)));
        }

        // This block is added even when no key matched, so the returned list always has at least
        // one element.
        result.add(new byte[]{});

        return result;
    }
}
