/*
 * Defines six user frames, each with a numeric id, a frame length and an ordered list of record
 * key names, and resolves frames by id through a static map filled when the class loads. The
 * frames with ids 1 and 4 take their record ids and terminator from SupercomPMbusRecordId, and the
 * four slave frames take theirs from SupercomPSlaveMbusRecordId, so the ids and terminator of one
 * frame belong together. Short frames have length 49 and 16 key names, long frames have length 109
 * and 32, and maxRecords follows the name count.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SupercomPUserFrame implements CustomFrameEnum<SupercomPUserFrame>, SupercomPEncoderConstants {

    /**
     * Frame id 1, length 49; its 16 key names differ only in the fourth dash-separated field,
     * which runs from 0 to 15, while the third field equals the frame id.
     */
    @TranslationKey("Counters short frame")
    COUNTERS_SHORT_FRAME(1, 49, new String[]{
            "DeviceSpecificValue4-0-1-0-0",
            "DeviceSpecificValue4-0-1-1-0",
            "DeviceSpecificValue4-0-1-2-0",
            "DeviceSpecificValue4-0-1-3-0",
            "DeviceSpecificValue4-0-1-4-0",
            "DeviceSpecificValue4-0-1-5-0",
            "DeviceSpecificValue4-0-1-6-0",
            "DeviceSpecificValue4-0-1-7-0",
            "DeviceSpecificValue4-0-1-8-0",
            "DeviceSpecificValue4-0-1-9-0",
            "DeviceSpecificValue4-0-1-10-0",
            "DeviceSpecificValue4-0-1-11-0",
            "DeviceSpecificValue4-0-1-12-0",
            "DeviceSpecificValue4-0-1-13-0",
            "DeviceSpecificValue4-0-1-14-0",
            "DeviceSpecificValue4-0-1-15-0"

    }),

    /**
     * Frame id 4, length 109, with 32 names whose fourth field runs from 0 to 31; the third field
     * again equals the frame id.
     */
    @TranslationKey("Counters long frame")
    COUNTERS_LONG_FRAME(4, 109, new String[]{

            "DeviceSpecificValue4-0-4-0-0",
            "DeviceSpecificValue4-0-4-1-0",
            "DeviceSpecificValue4-0-4-2-0",
            "DeviceSpecificValue4-0-4-3-0",
            "DeviceSpecificValue4-0-4-4-0",
            "DeviceSpecificValue4-0-4-5-0",
            "DeviceSpecificValue4-0-4-6-0",
            "DeviceSpecificValue4-0-4-7-0",
            "DeviceSpecificValue4-0-4-8-0",
            "DeviceSpecificValue4-0-4-9-0",
            "DeviceSpecificValue4-0-4-10-0",
            "DeviceSpecificValue4-0-4-11-0",
            "DeviceSpecificValue4-0-4-12-0",
            "DeviceSpecificValue4-0-4-13-0",
            "DeviceSpecificValue4-0-4-14-0",
            "DeviceSpecificValue4-0-4-15-0",
            "DeviceSpecificValue4-0-4-16-0",
            "DeviceSpecificValue4-0-4-17-0",
            "DeviceSpecificValue4-0-4-18-0",
            "DeviceSpecificValue4-0-4-19-0",
            "DeviceSpecificValue4-0-4-20-0",
            "DeviceSpecificValue4-0-4-21-0",
            "DeviceSpecificValue4-0-4-22-0",
            "DeviceSpecificValue4-0-4-23-0",
            "DeviceSpecificValue4-0-4-24-0",
            "DeviceSpecificValue4-0-4-25-0",
            "DeviceSpecificValue4-0-4-26-0",
            "DeviceSpecificValue4-0-4-27-0",
            "DeviceSpecificValue4-0-4-28-0",
            "DeviceSpecificValue4-0-4-29-0",
            "DeviceSpecificValue4-0-4-30-0",
            "DeviceSpecificValue4-0-4-31-0"

    }),

    /**
     * Frame id 2, with the same length and name count as the counters short frame, but resolved
     * against the slave record ids.
     */
    @TranslationKey("Slave 1 short frame")
    SLAVE_1_SHORT_FRAME(2, 49, new String[]{
            "DeviceSpecificValue4-0-2-0-0",
            "DeviceSpecificValue4-0-2-1-0",
            "DeviceSpecificValue4-0-2-2-0",
            "DeviceSpecificValue4-0-2-3-0",
            "DeviceSpecificValue4-0-2-4-0",
            "DeviceSpecificValue4-0-2-5-0",
            "DeviceSpecificValue4-0-2-6-0",
            "DeviceSpecificValue4-0-2-7-0",
            "DeviceSpecificValue4-0-2-8-0",
            "DeviceSpecificValue4-0-2-9-0",
            "DeviceSpecificValue4-0-2-10-0",
            "DeviceSpecificValue4-0-2-11-0",
            "DeviceSpecificValue4-0-2-12-0",
            "DeviceSpecificValue4-0-2-13-0",
            "DeviceSpecificValue4-0-2-14-0",
            "DeviceSpecificValue4-0-2-15-0"

    }),

    /**
     * Frame id 5, length 109, with 32 names whose third field is 5; it uses the slave record ids.
     */
    @TranslationKey("Slave 1 long  frame")
    SLAVE1_LONG_FRAME(5, 109, new String[]{

            "DeviceSpecificValue4-0-5-0-0",
            "DeviceSpecificValue4-0-5-1-0",
            "DeviceSpecificValue4-0-5-2-0",
            "DeviceSpecificValue4-0-5-3-0",
            "DeviceSpecificValue4-0-5-4-0",
            "DeviceSpecificValue4-0-5-5-0",
            "DeviceSpecificValue4-0-5-6-0",
            "DeviceSpecificValue4-0-5-7-0",
            "DeviceSpecificValue4-0-5-8-0",
            "DeviceSpecificValue4-0-5-9-0",
            "DeviceSpecificValue4-0-5-10-0",
            "DeviceSpecificValue4-0-5-11-0",
            "DeviceSpecificValue4-0-5-12-0",
            "DeviceSpecificValue4-0-5-13-0",
            "DeviceSpecificValue4-0-5-14-0",
            "DeviceSpecificValue4-0-5-15-0",
            "DeviceSpecificValue4-0-5-16-0",
            "DeviceSpecificValue4-0-5-17-0",
            "DeviceSpecificValue4-0-5-18-0",
            "DeviceSpecificValue4-0-5-19-0",
            "DeviceSpecificValue4-0-5-20-0",
            "DeviceSpecificValue4-0-5-21-0",
            "DeviceSpecificValue4-0-5-22-0",
            "DeviceSpecificValue4-0-5-23-0",
            "DeviceSpecificValue4-0-5-24-0",
            "DeviceSpecificValue4-0-5-25-0",
            "DeviceSpecificValue4-0-5-26-0",
            "DeviceSpecificValue4-0-5-27-0",
            "DeviceSpecificValue4-0-5-28-0",
            "DeviceSpecificValue4-0-5-29-0",
            "DeviceSpecificValue4-0-5-30-0",
            "DeviceSpecificValue4-0-5-31-0"

    }),

    /**
     * Frame id 3, length 49, with 16 names whose third field is 3; it uses the slave record ids.
     */
    @TranslationKey("Slave 2 short frame")
    SLAVE_2_SHORT_FRAME(3, 49, new String[]{
            "DeviceSpecificValue4-0-3-0-0",
            "DeviceSpecificValue4-0-3-1-0",
            "DeviceSpecificValue4-0-3-2-0",
            "DeviceSpecificValue4-0-3-3-0",
            "DeviceSpecificValue4-0-3-4-0",
            "DeviceSpecificValue4-0-3-5-0",
            "DeviceSpecificValue4-0-3-6-0",
            "DeviceSpecificValue4-0-3-7-0",
            "DeviceSpecificValue4-0-3-8-0",
            "DeviceSpecificValue4-0-3-9-0",
            "DeviceSpecificValue4-0-3-10-0",
            "DeviceSpecificValue4-0-3-11-0",
            "DeviceSpecificValue4-0-3-12-0",
            "DeviceSpecificValue4-0-3-13-0",
            "DeviceSpecificValue4-0-3-14-0",
            "DeviceSpecificValue4-0-3-15-0"

    }),

    /**
     * Frame id 6, length 109, with 32 names whose third field is 6; it uses the slave record ids.
     */
    @TranslationKey("Slave 2 long  frame")
    SLAVE2_LONG_FRAME(6, 109, new String[]{

            "DeviceSpecificValue4-0-6-0-0",
            "DeviceSpecificValue4-0-6-1-0",
            "DeviceSpecificValue4-0-6-2-0",
            "DeviceSpecificValue4-0-6-3-0",
            "DeviceSpecificValue4-0-6-4-0",
            "DeviceSpecificValue4-0-6-5-0",
            "DeviceSpecificValue4-0-6-6-0",
            "DeviceSpecificValue4-0-6-7-0",
            "DeviceSpecificValue4-0-6-8-0",
            "DeviceSpecificValue4-0-6-9-0",
            "DeviceSpecificValue4-0-6-10-0",
            "DeviceSpecificValue4-0-6-11-0",
            "DeviceSpecificValue4-0-6-12-0",
            "DeviceSpecificValue4-0-6-13-0",
            "DeviceSpecificValue4-0-6-14-0",
            "DeviceSpecificValue4-0-6-15-0",
            "DeviceSpecificValue4-0-6-16-0",
            "DeviceSpecificValue4-0-6-17-0",
            "DeviceSpecificValue4-0-6-18-0",
            "DeviceSpecificValue4-0-6-19-0",
            "DeviceSpecificValue4-0-6-20-0",
            "DeviceSpecificValue4-0-6-21-0",
            "DeviceSpecificValue4-0-6-22-0",
            "DeviceSpecificValue4-0-6-23-0",
            "DeviceSpecificValue4-0-6-24-0",
            "DeviceSpecificValue4-0-6-25-0",
            "DeviceSpecificValue4-0-6-26-0",
            "DeviceSpecificValue4-0-6-27-0",
            "DeviceSpecificValue4-0-6-28-0",
            "DeviceSpecificValue4-0-6-29-0",
            "DeviceSpecificValue4-0-6-30-0",
            "DeviceSpecificValue4-0-6-31-0"

    });

    /**
     * Keyed by frame id; ids 1 to 6 are all distinct, so each frame has its own entry.
     */
    static Map<Integer, SupercomPUserFrame> valueMap;

    static{
        // Enum static blocks run after all constants are constructed, so every frame already has
        // its id here; a capacity of 256 leaves far more room than the six entries need.
        valueMap =  new HashMap<Integer, SupercomPUserFrame>(256);
        for (SupercomPUserFrame e : values()){
            valueMap.put(e.getIntegerValue(), e);
        }
    }

    private int frameId;
    private int frameLen;
    private int maxRecords;

    private List<String> keys;

    /**
     * Copies the names into a new list in array order, so record order follows the array;
     * maxRecords is fixed at the array length, for example 16 for a short frame.
     */
    SupercomPUserFrame(int val, int len, String[] keyNames){
        this.frameId = val;
        this.frameLen = len;
        this.maxRecords = keyNames.length;
        this.keys = new ArrayList<String>(keyNames.length);
        for (String keyName : keyNames) {
            keys.add(keyName);
        }
    }

    /**
     * Returns null for an id with no frame, such as 0 or 7, because HashMap.get returns null for
     * an absent key.
     */
    public static SupercomPUserFrame fromIntValue(Integer val) {
        return valueMap.get(val);
    }


    @Override
    public Integer getIntegerValue() {
        return frameId;
    }


    @Override
    public int frameLength() {
        return frameLen;
    }

    public int maxRecords(){
        return maxRecords;
    }

    /**
     * Instance form of the lookup, so code holding any frame constant can resolve another frame by
     * id; the int is boxed before the map lookup.
     */
    @Override
    public SupercomPUserFrame fromIntegerValue(int frameId) {
        return fromIntValue(frameId);
    }

    /**
     * Returns the list built in the constructor itself, not a copy, so every caller shares the
     * same list.
     */
    @Override
    public List<String> getRecordNames() {
        return keys;
    }

    @Override
    public MbusRecordId[] getRecordIDs(){

        // The two counters frames use SupercomPMbusRecordId and the four slave frames use
        // SupercomPSlaveMbusRecordId; values() returns a new array on every call.
        if (equals(COUNTERS_SHORT_FRAME) || equals(COUNTERS_LONG_FRAME)){
            return SupercomPMbusRecordId.values();
        } else {
            return SupercomPSlaveMbusRecordId.values();
        }
    }

    @Override
    public MbusRecordId getRecordListTerminator(){
        // Takes the terminator from the same id set that getRecordIDs returns for this frame; for
        // a slave frame it is the constant with id 0xFFFF.
        if (equals(COUNTERS_SHORT_FRAME) || equals(COUNTERS_LONG_FRAME)){
            return SupercomPMbusRecordId.RECORD_LIST_TERMINATOR;
        } else {
            return SupercomPSlaveMbusRecordId.RECORD_LIST_TERMINATOR;
        }
    }

    @Override
    public MbusRecordId getRecordListFillValue() {
        // Returns the same constant as the terminator, so the fill value and the terminator are
        // always one id.
        return getRecordListTerminator();
    }
}
