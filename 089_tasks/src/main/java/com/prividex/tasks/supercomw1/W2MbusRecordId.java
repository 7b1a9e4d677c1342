/*
 * Enumerates the record identifiers a W2 frame can hold, each with a numeric ID, a length in the
 * frame, encryption start and end flags, a hidden flag and optional connected records. A static
 * block runs after all constants are built and maps each numeric ID to its constant.
 * fromIntegerValue and fromInt answer lookups from that map. RECORD_LIST_TERMINATOR is hidden, has
 * length 0, bounds the accepted lookup range and is the constant isSpecialValue tests for.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum to manage the possible record IDs
 *
 */
public enum W2MbusRecordId implements IntegerValueEnum, MbusRecordId<W2MbusRecordId>
{
    @TranslationKey("Volume") VOLUME(0x0101, 6),
    @TranslationKey("Set day") SET_DAY(0x0201, 4),
    @TranslationKey("Volume at set day") VOLUME_AT_SET_DAY(0x0301, 6),
    @TranslationKey("Date and time when volume at set day was recorded") VOLUME_AT_SET_DAY_DATE(0x0401, 6),
    @TranslationKey("Volume before last programming") VOLUME_BEFORE_PRG(0x0501, 7),
    @TranslationKey("Volume after last programming") VOLUME_AFTER_PRG(0x0601, 7),
    @TranslationKey("Last volume programming date") VOLUME_DATE_PRG(0x0701, 5),
    /**
     * Both history parts are declared before VOLUME_HISTORY because an enum constant's arguments
     * may only name constants declared above it.
     */
    @TranslationKey("Volume history 1st value") VOLUME_HISTORY_1ST(0x0901, 0, true),
    @TranslationKey("Volume history profile") VOLUME_HISTORY_PROFILE(0x0A01, 0, true),
    /**
     * The two hidden history records passed here become this constant's connectedIds, in this
     * order.
     */
    @TranslationKey("Volume history") VOLUME_HISTORY(0x0801, 75, VOLUME_HISTORY_1ST, VOLUME_HISTORY_PROFILE),
    @TranslationKey("Fabrication number") FABRICATION_NUMBER(0x0B01, 6),
    @TranslationKey("Water meter ID") WATER_METER_ID(0x0C01, 7),
    @TranslationKey("Current date & time")CURRENT_DATE_TIME(0x0D01,6),
    @TranslationKey("Device use duration") DEVICE_USE_DURATION(0x0E01,6),
    @TranslationKey("Fraud duration") FRAUD_DURATION(0x0F01,7),
    @TranslationKey("Date of the last incrementing of the fraud duration") FRAUD_DATE(0x1001,5),
    @TranslationKey("Fraud counter") FRAUD_COUNTER(0x1101,5),
    @TranslationKey("Magnetic fraud duration") MAGNETIC_FRAUD_DURATION(0x1201,7),
    @TranslationKey("Date of the last incrementing of the magnetic fraud") MAGNETIC_FRAUD_DATE(0x1301,5),
    @TranslationKey("Magnetic fraud counter") MAGNETIC_FRAUD_COUNTER(0x1401,5),
    @TranslationKey("Commissioning date") COMMISSIONING_DATE(0x1501,6),
    @TranslationKey("Firmware version") FIRMWARE_VERSION(0x1601,6),
    @TranslationKey("State of parameters") STATE_OF_PARAMETERS(0x1701,5),
    @TranslationKey("Device access rights") ACCESS_RIGHTS(0x1801,4),
    
    @TranslationKey("Detailed error flags") DETAILED_ERRORS(0x1901,5),
    
    @TranslationKey("System error flags") SYSTEM_ERRORS(0x1B01,5),

    /**
     * 0xFFFF is also the upper bound that fromIntegerValue accepts.
     */
    RECORD_LIST_TERMINATOR(0xFFFF, 0, true);
    
    
    /**
     * Filled once in the static block; if two constants shared an ID, the later one would replace
     * the earlier in the map.
     */
    static Map<Integer, W2MbusRecordId> valueMap;
    /**
     * Starting point for automatic numbering, used only if the first constant carries no explicit
     * ID.
     */
    private static int startVal = 0x0000;
    private int recordId;
    private int recordLen;
    private boolean encryptionStart;
    private boolean encryptionEnd;
    private boolean isHidden = false;
    /**
     * Stays null, not empty, for every constant built without connected records, and
     * getConnectedIds returns it unchanged.
     */
    private List <MbusRecordId<W2MbusRecordId>> connectedIds = null;
    
    
    static {
        valueMap = new HashMap<Integer, W2MbusRecordId>(256);
        // A constant built with -1 gets the ID after the previous constant's; for example, one
        // placed after VOLUME (0x0101) would get 0x0102. Every shown constant gives an explicit
        // ID.
        int nextVal = startVal;
        for (W2MbusRecordId e : W2MbusRecordId.values()) {
            if (e.getIntegerValue()==-1) {
                e.recordId = nextVal;
            } else {
                 nextVal = e.getIntegerValue();
            }
            nextVal++;
            // By this point an auto-assigned ID has already been written to recordId, so the map
            // key is the final ID.
            valueMap.put(e.getIntegerValue(), e);
        }
    }   
    
    
    /**
     * -1 marks the ID as unassigned until the static block numbers it.
     */
    private W2MbusRecordId(int len) {
        this(-1, len);
    }
   

    private W2MbusRecordId(int val, int len) {
        this(val, len, false, false, false, new W2MbusRecordId[0]);
    }
    
    private W2MbusRecordId(int val, int len, boolean hidden) {
        this(val, len, false, false, hidden, new W2MbusRecordId[0]);
    }
    
    private W2MbusRecordId(int val, int len, W2MbusRecordId... connected) {
        this(val, len, false, false, false, connected);
    }
    
    private W2MbusRecordId(int len, boolean start, boolean end) {
        //value is from previous/next record
        this(-1, len, start, end, false, new W2MbusRecordId[0]);
    }
    
    /**
     * Passes a null connected array, which the main constructor treats like an empty one.
     */
    private W2MbusRecordId(int len, boolean start, boolean end, boolean hidden) {
        //value is from previous/next record
        this(-1, len, start, end, hidden, (W2MbusRecordId[])null);
    }
    
    
    
    private W2MbusRecordId(int val, int len, boolean start, boolean end, boolean hidden, W2MbusRecordId... connected) {
        recordId = val;
        recordLen = len;
        encryptionStart = start;
        encryptionEnd = end;
        isHidden = hidden;
        
        // A null or empty array leaves connectedIds null.
        if (connected != null && connected.length > 0) {
            connectedIds = new ArrayList <MbusRecordId <W2MbusRecordId>> (connected.length);
            for (W2MbusRecordId e : connected) {
                connectedIds.add(e);
            }
        }
    }
    
    /**
     * Method to get the record ID by a given value
     * @param val {@code Integer} the given value
     * @return {@code W2MbusRecordId} the enum representation of the value
     */
    public static W2MbusRecordId fromIntegerValue(Integer val) {
        // Values below 0 or above 0xFFFF return null without a lookup. In-range values with no
        // constant, such as 0x1A01, also come back null from the map.
        if (val >= 0 && val <= RECORD_LIST_TERMINATOR.getIntegerValue()) {
            return valueMap.get(val);
        }
        return null;
    }

    public boolean isSpecialValue()
    {
        // True only for the terminator constant.
        return this.equals(RECORD_LIST_TERMINATOR);
    }
    
    @Override
    public Integer getIntegerValue() {
        return this.recordId;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public int lengthInFrame() {
        return recordLen;
    }

    @Override
    public boolean isEncryptionStart() {
        return encryptionStart;
    }

    @Override
    public boolean isEncryptionEnd() {
        return encryptionEnd;
    }

    @Override
    public MbusRecordId <W2MbusRecordId> fromInt(int value)
    {
        // Instance form of the lookup; it boxes the value and delegates to the static method.
        return fromIntegerValue(value);
    }

    @Override
    public List <MbusRecordId <W2MbusRecordId>> getConnectedIds()
    {
        return connectedIds;
    }
}
