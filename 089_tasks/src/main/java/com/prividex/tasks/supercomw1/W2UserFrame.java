/*
 * Enumerates the two frame layouts of the device, each with a frame ID, a frame length and an
 * ordered list of record name keys. The number of keys becomes maxRecords. A static block maps
 * each frame ID to its constant for fromIntValue and fromIntegerValue. Both frames report the
 * whole W2MbusRecordId set as their record IDs, and its RECORD_LIST_TERMINATOR as both the list
 * terminator and the fill value, so the frames differ only in ID, length and key list.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum to manage the frames of the device.
 * There are 2 frames, the short and the long frame.
 *
 */
public enum W2UserFrame implements CustomFrameEnum<W2UserFrame>, W1EncoderConstants
{
    
    /**
     * Frame ID 1, length 49, 16 keys, so maxRecords is 16. In each key the third number is the
     * frame ID and the fourth runs from 0 to 15.
     */
    @TranslationKey("Short frame") SHORT_FRAME(1, 49, new String[] {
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
            "DeviceSpecificValue4-0-1-15-0"}),
    
    /**
     * Frame ID 2, length 113, 32 keys, so maxRecords is 32, with the fourth key number running
     * from 0 to 31.
     */
    @TranslationKey("Long frame") LONG_FRAME(2, 113,new String[] {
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
            "DeviceSpecificValue4-0-2-15-0",
            "DeviceSpecificValue4-0-2-16-0",
            "DeviceSpecificValue4-0-2-17-0",
            "DeviceSpecificValue4-0-2-18-0",
            "DeviceSpecificValue4-0-2-19-0",
            "DeviceSpecificValue4-0-2-20-0",
            "DeviceSpecificValue4-0-2-21-0",
            "DeviceSpecificValue4-0-2-22-0",
            "DeviceSpecificValue4-0-2-23-0",
            "DeviceSpecificValue4-0-2-24-0",
            "DeviceSpecificValue4-0-2-25-0",
            "DeviceSpecificValue4-0-2-26-0",
            "DeviceSpecificValue4-0-2-27-0",
            "DeviceSpecificValue4-0-2-28-0",
            "DeviceSpecificValue4-0-2-29-0",
            "DeviceSpecificValue4-0-2-30-0",
            "DeviceSpecificValue4-0-2-31-0"});

    static Map<Integer, W2UserFrame> valueMap;
    private int frameId;
    private int frameLen;
    /**
     * Always the number of keys given to the constructor; nothing else sets it.
     */
    private int maxRecords;
    private List <String> keys;
    
    
        
    
    static {
        valueMap = new HashMap<Integer, W2UserFrame>(256);
        for (W2UserFrame e : W2UserFrame.values()) {
            valueMap.put(e.getIntegerValue(), e);
        }
    }   
    
    
    
    /**
     * keyNames must not be null, and its order becomes the order returned by getRecordNames.
     */
    W2UserFrame(int val, int len, String [] keyNames) {
        frameId = val;
        frameLen = len;
        maxRecords = keyNames.length;
        keys = new ArrayList <String>(keyNames.length);
        for (String keyName : keyNames) {
            keys.add(keyName);
        }
    }
    
    
    /**
     * Method to get the frame according to a given value
     * @param val {@code Integer} the given frame value
     * @return {@code W2UserFrame} the frame enum of the value
     */
    public static W2UserFrame fromIntValue(Integer val) {
            // Returns null for an unknown ID such as 3. It also returns null for a null argument,
            // since HashMap allows null lookups.
            return valueMap.get(val);
    }

    @Override
    public Integer getIntegerValue() {
        return this.frameId;
    }

    @Override
    public int frameLength() {
        return frameLen;
    }

    public int maxRecords() {
        return this.maxRecords;
    }

    @Override
    public W2UserFrame fromIntegerValue(int frameId) {
        return fromIntValue(frameId);
    }

    @Override
    public List<String> getRecordNames() {
        // Returns the frame's own list, so a caller that changes it changes it for every user of
        // this constant.
        return keys;
    }

    @Override
    public MbusRecordId[] getRecordIDs() {
        // Includes the hidden records and the terminator in declaration order, as a new array on
        // each call.
        return W2MbusRecordId.values();
    }

    @Override
    public MbusRecordId getRecordListTerminator() {
        return W2MbusRecordId.RECORD_LIST_TERMINATOR;
    }

    @Override
    public MbusRecordId getRecordListFillValue() {
        // Returns the same constant as the terminator.
        return getRecordListTerminator();
    }
}
