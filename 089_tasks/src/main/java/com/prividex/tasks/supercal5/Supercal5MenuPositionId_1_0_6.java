/*
 * Assigns menu positions integer record ids and resolves ids back to positions. An unnumbered
 * constant holds -1 until the static block, which runs once after all constants exist, sets it to
 * one more than the previous constant's id. An explicit id restarts the count. That pass also
 * fills valueMap for fromIntegerValue, and fromIntValue returns the same lookup cast to the
 * caller's type.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5MenuPositionId_1_0_6 implements MenuPositionEnum {
    @TranslationKey("Energy-0 Volume-0")
    POS_E0_V0(8),
    @TranslationKey("Energy-1 Volume-1")
    POS_E1_V1(9),
    @TranslationKey("Energy-2 Volume-2")
    POS_E2_V2,
    @TranslationKey("Input-1 Input-2")
    POS_IN1_IN2,
    @TranslationKey("Input-3 Input-4")
    POS_IN3_IN4,
    @TranslationKey("Input-5 Input-6")
    POS_IN5_IN6,
    @TranslationKey("Mounting position")
    POS_MOUNTING_POS,
    @TranslationKey("Flowmeter type and S/N")
    POS_TYPE_ID(19),
    @TranslationKey("Fluid")
    POS_FLUID,
    @TranslationKey("High resolution energy-0")
    POS_MET_ENE,
    @TranslationKey("High resolution volume-0")
    POS_MET_VOL,
    @TranslationKey("Temperatures")
    POS_TEMPERATURES(27),
    @TranslationKey("Power Flow")
    POS_POWER_FLOW,
    @TranslationKey("Set day 1")
    POS_SETDAY1,
    @TranslationKey("Set day 2")
    POS_SETDAY2,
    @TranslationKey("M-Bus configuration")
    POS_CONFIGURATION_MBUS(73),
    @TranslationKey("Date and time")
    POS_CONFIGURATION_DATE_TIME,
    @TranslationKey("Fabrication number")
    POS_SERVICE_FABNMB(87),
    @TranslationKey("Firmware CRC")
    POS_SERVICE_FW_CHK,
    @TranslationKey("Running hours")
    POS_SERVICE_RUNNING_HOURS(91),
    @TranslationKey("LCD test")
    POS_SERVICE_LCD_ALL_DOTS(96),
    @TranslationKey("Supplier information")
    POS_SUPPLIER_INFO(107),
    RECORD_LIST_TERMINATOR(255);

    static Map<Integer, Supercal5MenuPositionId_1_0_6> valueMap = new HashMap<>(256);
    /**
     * Seeds the count only when the first constant has no explicit id. POS_E0_V0 is 8, so this has
     * no effect here.
     */
    private static int startVal = 0;

    static {
        int nextVal = startVal;

        for (Supercal5MenuPositionId_1_0_6 e : Supercal5MenuPositionId_1_0_6.values()) {
            // Example: POS_MET_VOL gets 22, and then POS_TEMPERATURES restarts the count at 27.
            // That gives POS_POWER_FLOW 28, and the count runs on to POS_SETDAY2 at 30.
            if (e.getIntegerValue() == -1) {
                e.recordId = nextVal;
            } else {
                nextVal = e.getIntegerValue();
            }
            nextVal++;
            valueMap.put(e.getIntegerValue(), e);
        }
    }

    Supercal5MenuPositionId_1_0_6() {
        recordId = -1;
    }

    Supercal5MenuPositionId_1_0_6(int val) {
        recordId = val;
    }

    public static Supercal5MenuPositionId_1_0_6 fromIntegerValue(Integer val) {
        if (val >= 0 && val <= RECORD_LIST_TERMINATOR.getIntegerValue()) {
            return valueMap.get(val);
        }
        return null;
    }

    private int recordId;

    @Override
    public boolean isHidden() {
        // Of all positions, only the terminator and POS_E0_V0 report hidden.
        return this.equals(RECORD_LIST_TERMINATOR) || this.equals(POS_E0_V0);
    }

    @Override
    public Integer getIntegerValue() {
        return recordId;
    }

    @Override
    public <R extends Enum & MenuPositionEnum> R fromIntValue(Integer val) {
        // Unchecked cast: the result is always a Supercal5MenuPositionId_1_0_6 or null, whatever R
        // the caller names.
        return (R) fromIntegerValue(val);
    }
}
