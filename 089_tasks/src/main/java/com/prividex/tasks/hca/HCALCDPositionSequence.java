/*
 * Gives each display position entry a numeric code and maps codes back to entries. Constants carry
 * either an explicit code or the -1 marker. The static block runs after all constants exist, turns
 * each marker into the previous code plus one, and indexes every constant by its final code in
 * valueMap, which fromIntegerValue and fromIntValue then read.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCALCDPositionSequence implements MenuPositionEnum, MbusEnum {
    @TranslationKey("LCD off")
    LCD_OFF(0),
    @TranslationKey("Device errors")
    DEVICE_ERRORS,
    // 2 blank,
    @TranslationKey("Totalizer")
    TOTALIZER(4),
    @TranslationKey("Totalizer stored at set day")
    TOTALIZER_STORED_AT_SET_DAY,
    @TranslationKey("Totalizer half monthly values")
    TOTALIZER_HALF_MONTHLY_VALUES,
    @TranslationKey("Max. radiator temperature of month")
    MAX_RADIATOR_TEMPERATURE_OF_MONTH,
    @TranslationKey("Ambient temperature")
    AMBIENT_TEMPERATURE,
    @TranslationKey("Radiator temperature")
    RADIATOR_TEMPERATURE,
    @TranslationKey("Identification number")
    IDENTIFICATION_NUMBER,
    @TranslationKey("Date")
    DATE,
    @TranslationKey("Time")
    TIME,
    @TranslationKey("Check code")
    CHECK_CODE,

    @TranslationKey("Set day")
    SET_DAY,
    @TranslationKey("Date of last fraud")
    DATE_OF_LAST_FRAUD,
    @TranslationKey("Fraud duration")
    FRAUD_DURATION,
    @TranslationKey("Fraud counter")
    FRAUD_COUNTER,
    @TranslationKey("Max. radiator temperature of current period")
    MAX_RADIATOR_TEMPERATURE_OF_CURRENT_PERIOD,
    @TranslationKey("Max. radiator temperature of previous period")
    MAX_RADIATOR_TEMPERATURE_OF_PREVIOUS_PERIOD,

    @TranslationKey("Segment test")
    SEGMENT_TEST,
    @TranslationKey("Software version")
    SOFTWARE_VERSION,
    @TranslationKey("Battery use duration")
    BATTERY_USE_DURATION,
    @TranslationKey("Commissioning date")
    COMMISSIONING_DATE,
    @TranslationKey("Measurement principle")
    MEASUREMENT_PRINCIPLE,
    @TranslationKey("wM-Bus mode")
    WMBUS_MODE,
    @TranslationKey("Cost")
    COST,
    RECORD_LIST_TERMINATOR(0xff);


    /**
     * Static initialisers run in textual order, so this map must stay declared above the block
     * that fills it; a second constant with the same code would replace the first.
     */
    static Map<Integer, HCALCDPositionSequence> valueMap = new HashMap<>(256);

    static private int startVal = 0;

    // entries without an explicit value get the previous value plus one
    static {
        int nextVal = startVal;
        for (HCALCDPositionSequence e : HCALCDPositionSequence.values()) {
            // Worked run: LCD_OFF sets nextVal to 0, DEVICE_ERRORS takes 1, TOTALIZER resets the
            // run to 4, the following entries take 5, 6 and on up to COST at 26, and the
            // terminator jumps to 255; codes 2 and 3 get no entry.
            if (e.getIntegerValue() == -1) {
                e.recordId = nextVal;
            } else {
                nextVal = e.getIntegerValue();
            }
            nextVal++;
            // The put comes after the marker is replaced, so no constant is stored under -1.
            valueMap.put(e.getIntegerValue(), e);
        }
    }

    private int recordId;

    /**
     * -1 is the marker the static block looks for and replaces.
     */
    HCALCDPositionSequence() {
        this.recordId = -1;
    }

    HCALCDPositionSequence(int val) {
        this.recordId = val;
    }


    // so essentially do value lookup and map enums
    public static HCALCDPositionSequence fromIntegerValue(Integer val) {
        // Codes outside 0 to 255 give null without a lookup, as do unassigned codes such as 2 or
        // 3; a null argument throws a NullPointerException on unboxing.
        if (val >= 0 && val <= RECORD_LIST_TERMINATOR.getIntegerValue()) {
            return valueMap.get((int) val);
        }
        return null;
    }

    @Override
    public boolean isHidden() {
        return this.equals(RECORD_LIST_TERMINATOR);
    }

    @Override
    public Integer getIntegerValue() {
        return recordId;
    }

    public String getId() {
        return name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }

    @Override
    public <R extends Enum & MenuPositionEnum> R fromIntValue(Integer val) {
        // The cast to the caller's R is unchecked here, so a mismatched type only fails with a
        // ClassCastException where the result is used.
        return (R) fromIntegerValue(val);
    }
}
