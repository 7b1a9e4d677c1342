/*
 * Describes each M-Bus record of these devices: its numeric id, its length within the frame, its
 * frame number, encryption boundary flags, a hidden flag and, for date records, the records linked
 * to it. Constants are built through a chain of delegating constructors that end in one of two
 * full constructors. The static block then indexes every constant by id in valueMap, which
 * fromIntegerValue and fromInt read.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum HCAMbusRecordId implements IntegerValueEnum, MbusRecordId<HCAMbusRecordId> {
    @TranslationKey("Current date & time")
    CURRENT_DATE_TIME(0x101, 6, 1),
    @TranslationKey("Totalizer of heating")
    TOTALIZER(0x0201, 5, 1),
    @TranslationKey("Set day")
    SET_DAY(0x0301, 4, 1),
    @TranslationKey("Totalizer stored at set day")
    TOTALIZER_AT_SET_DAY(0x0401, 5, 1),
    @TranslationKey("Radiator maximum temperature of previous period")
    RADIATOR_MAXIMUM_TEMPERATURE_PREVIOUS(0x0501, 4, 1),
    @TranslationKey("1st units stored at 1st of month 1-18")
    UNITS_STORED_AT_MONTH_18(0x0701, 0, true),
    @TranslationKey("Units stored at 1st of month 1-18")
    UNITS_STORED_AT_MONTH_HISTORY_1(0x0801, 0, true),
    @TranslationKey("Date stored at 1st of month 1-18")
    DATE_STORED_AT_MONTH_18(0x0601, 72, 1, UNITS_STORED_AT_MONTH_18, UNITS_STORED_AT_MONTH_HISTORY_1),
    @TranslationKey("Units factor kC")
    UNITS_FACTOR_KC(0x0901, 7, 1),
    @TranslationKey("Units factor kQ")
    UNITS_FACTORKQ(0x0A01, 8, 1),
    @TranslationKey("Radiator temperature")
    RADIATOR_TEMPERATURE(0x0B01, 4, 1),
    @TranslationKey("Ambient temperature")
    AMBIENT_TEMPERATURE(0x0C01, 4, 1),
    @TranslationKey("Radiator maximum temperature of current period")
    RADIATOR_MAXIMUM_TEMPERATURE(0x0D01, 4, 1),
    @TranslationKey("Fraud duration")
    FRAUD_DURATION(0x0E01, 7, 1),
    @TranslationKey("Date of last fraud")
    DATE_OF_LAST_FRAUD(0x0F01, 5, 1),
    @TranslationKey("Commissioning date")
    COMMISSIONING_DATE(0x1001, 5, 1),
    @TranslationKey("Internal version")
    INTERNAL_VERSION(0x1101, 6, 1),
    @TranslationKey("Flags error")
    FLAGS_ERROR(0x1201, 5, 1),
    @TranslationKey("State of parameters")
    STATE_OF_PARAMETERS(0x1301, 5, 1),
    @TranslationKey("Device access right")
    DEVICE_ACCESS_RIGHT(0x1401, 4, 1),
    @TranslationKey("Fabrication number")
    FABRICATION_NUMBER(0x1501, 6, 1),
    @TranslationKey("Fraud counter")
    FRAUD_COUNTER(0x0102, 5, 2),


    @TranslationKey("First units stored at 1st of month 19-36")
    FIRST_UNITS_STORED_AT_MONTH_36(0x0302, 0, true),
    @TranslationKey("Units stored at 1st of month 19-36")
    UNITS_STORED_AT_MONTH_HISTORY(0x0402, 0, true),
    @TranslationKey("Date stored at 1st of month 19-36")
    UNITS_DATE_STORED_AT_MONTH_36(0x0202, 69, 2, FIRST_UNITS_STORED_AT_MONTH_36, UNITS_STORED_AT_MONTH_HISTORY),

    @TranslationKey("First units stored at 1st of month 19-36")
    UNITS_STORED_AT_16TH_18(0x0602, 0, true),
    @TranslationKey("Units stored at 1st of month 19-36")
    UNITS_STORED_AT_16TH_HISTORY(0x0702, 0, true),
    @TranslationKey("Date stored at 1st of month 19-36")
    DATE_STORED_AT_16TH_18(0x0502, 69, 2, UNITS_STORED_AT_16TH_18, UNITS_STORED_AT_16TH_HISTORY),

    // month 1-18
    @TranslationKey("First Radiator max temp. stored at 1st of month 1-18")
    RADIATOR_UNITS_STORED_AT_MONTH_18(0x0902, 0, true),
    @TranslationKey("Radiator max temp. stored at 1st of month 1-18")
    RADIATOR_TEMP_STORED_AT_MONTH_HISTORY(0x0A02, 0, true),
    @TranslationKey("Date of first Radiator max temp. stored at 1st of month 1-18")
    RADIATOR_DATE_STORED_AT_MONTH_18(0x0802, 54, 2, RADIATOR_UNITS_STORED_AT_MONTH_18, RADIATOR_TEMP_STORED_AT_MONTH_HISTORY),

    @TranslationKey("First Ambiant average temp. stored at 1st and 16th of month")
    AMBIENT_AVERAGE_TEMP_STORED_AT_HALF_MONTH_36(0x0203, 0, true),
    @TranslationKey("Ambiant average temp. stored at 1st and 16th of month")
    AMBIENT_AVERAGE_TEMP_STORED_AT_HALF_MONTH(0x0303, 0, true),
    @TranslationKey("Date of first Ambiant average temp. stored at 1st and 16th of month")
    AMBIENT_AVERAGE_TEMP_DATE_STORED_AT_MONTH_36(0x0103, 90, 3, AMBIENT_AVERAGE_TEMP_STORED_AT_HALF_MONTH_36, AMBIENT_AVERAGE_TEMP_STORED_AT_HALF_MONTH),

    @TranslationKey("Manufacturer ID")
    MANUFACTURER_ID(0x0104, 5, 4),

    @TranslationKey("Device type")
    DEVICE_TYPE(0x0204, 4, 4),
    @TranslationKey("Version of meter")
    VERSION_OF_METER(0x0304, 4, 4),
    @TranslationKey("Status")
    STATUS(0x0404, 5, 4),
    @TranslationKey("LoRaWan parameters set")
    LORAWAN_PARAMETERS_SET(0x0804, 5, 4),
    @TranslationKey("RF transmission interval when SF12")
    RF_TRANSMISSION_12(0x0B04, 6, 4),
    @TranslationKey("RF transmission interval when SF11")
    RF_TRANSMISSION_11(0x0C04, 6, 4),
    @TranslationKey("RF transmission interval when SF10")
    RF_TRANSMISSION_10(0x0D04, 6, 4),
    @TranslationKey("RF transmission interval when SF9")
    RF_TRANSMISSION_9(0x0E04, 7, 4),
    @TranslationKey("RF transmission interval when SF8")
    RF_TRANSMISSION_8(0x0F04, 7, 4),
    @TranslationKey("RF transmission interval when SF7")
    RF_TRANSMISSION_7(0x1004, 7, 4),
    @TranslationKey("LoRaWan rejoin interval")
    LORAWAN_REJOIN_INTERVAL(0x1104, 6, 4),
    @TranslationKey("Time Zone Lora")
    TIME_ZONE_LORA(0x1204, 4, 4),
    @TranslationKey("LoRaWan status")
    LORAWAN_STATUS(0x1304, 6, 4),
    /**
     * Its id 0xffff (65535) is the upper bound in fromIntegerValue, and it is the only constant
     * isSpecialValue reports; it is also hidden with length 0.
     */
    RECORD_LIST_TERMINATOR(0xffff, 0, true),
    ;


    /**
     * Keyed by id; with a duplicate id the later constant would replace the earlier one, as
     * HashMap.put keeps the last value.
     */
    static Map<Integer, HCAMbusRecordId> valueMap = new HashMap<>(256);

    static private int startVal = 0;

    // entries without an explicit value get the previous value plus one
    static {
        int nextVal = startVal;
        for (HCAMbusRecordId e : HCAMbusRecordId.values()) {
            // Every constant above has an explicit id, so the loop only fills valueMap; an id left
            // at -1 by the length-only constructors would become the previous id plus one.
            if (e.getIntegerValue() == -1) {
                e.recordId = nextVal;
            } else {
                nextVal = e.getIntegerValue();
            }
            nextVal++;
            valueMap.put(e.getIntegerValue(), e);
        }
    }

    private int recordId;

    private int frameNo;

    private int recordLen;

    private boolean encryptionStart;

    private boolean encryptionEnd;

    /**
     * This initialiser supplies false for constants built by the five-argument constructor, which
     * never assigns the field.
     */
    private boolean isHidden = false;

    /**
     * Stays null unless at least one connected constant is passed; getConnectedIds returns this
     * same list.
     */
    private List<MbusRecordId<HCAMbusRecordId>> connectedIds = null;

    HCAMbusRecordId(int len) {
        this(-1, len, 0);
    }

    HCAMbusRecordId(int val, int len, boolean hidden) {
        // Resolves to the seven-argument constructor with an empty connected array, which the
        // length check there leaves as null.
        this(val, len, 0, false, false, hidden);
    }

    /**
     * A three-int call such as TOTALIZER(0x0201, 5, 1) picks this over the varargs constructor,
     * because Java tries non-varargs overloads first.
     */
    HCAMbusRecordId(int val, int len, int frameNo) {
        this(val, len, frameNo, false, false);
    }

    HCAMbusRecordId(int len, boolean start, boolean end) {
        this(-1, len, 0, start, end);
    }

    HCAMbusRecordId(int val, int len, int frameNo, boolean start, boolean end) {
        this.recordId = val;
        this.recordLen = len;
        this.encryptionStart = start;
        this.encryptionEnd = end;
        this.setFrameNo(frameNo);
    }

    HCAMbusRecordId(int val, int len, int frameNo, HCAMbusRecordId... connected) {
        this(val, len, frameNo, false, false, false, connected);
    }

    HCAMbusRecordId(int len, boolean start, int frameNo, boolean end, boolean hidden) {
        // The cast passes null as the array itself, not as a one-element array holding null, so
        // the null check below catches it.
        this(-1, len, frameNo, start, end, hidden, (HCAMbusRecordId[])null);
    }

    HCAMbusRecordId(int val, int len, int frameNo, boolean start, boolean end, boolean hidden, HCAMbusRecordId... connected) {
        this.recordId = val;
        this.recordLen = len;
        this.encryptionStart = start;
        this.encryptionEnd = end;
        this.isHidden = hidden;
        this.setFrameNo(frameNo);

        // Both tests are needed: null comes from the casting constructor and an empty array from
        // delegations that pass no connected ids.
        if(connected != null && connected.length > 0) {
            connectedIds = new ArrayList<>(connected.length);
            for(HCAMbusRecordId e : connected) {
                connectedIds.add(e);
            }
        }
    }

    // so essentially do value lookup and map enums
    public static HCAMbusRecordId fromIntegerValue(Integer val) {
        // Accepts 0 to 65535; out-of-range ids and in-range ids with no constant both give null,
        // and a null argument throws on unboxing.
        if (val >= 0 && val <= RECORD_LIST_TERMINATOR.getIntegerValue()) {
            return valueMap.get(val);
        }
        return null;
    }

    public boolean isSpecialValue() {
        return this.equals(RECORD_LIST_TERMINATOR);
    }

    @Override
    public Integer getIntegerValue() {
        return recordId;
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
    public MbusRecordId<HCAMbusRecordId> fromInt(int value) {
        // The int is boxed and goes through the same range check and map lookup.
        return fromIntegerValue(value);
    }

    @Override
    public List<MbusRecordId<HCAMbusRecordId>> getConnectedIds() {
        return connectedIds;
    }

    public int getFrameNo() {
        return frameNo;
    }

    /**
     * Each enum constant is a single shared instance, so a change here is seen by every user of
     * that constant for the rest of the run.
     */
    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }
}
