/*
 * Gives each menu position an integer record id and looks positions up by that id. A constant
 * built without an argument starts at -1. The static block runs once, after every constant exists,
 * and sets each such constant to one more than the constant before it, so the count restarts after
 * each explicit id. The same pass fills the map that fromIntegerValue reads, and fromIntValue
 * wraps that lookup for callers holding only a MenuPositionEnum.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5MenuPositionId implements MenuPositionEnum {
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
    POS_TEMPERATURES,
    @TranslationKey("Power Flow")
    POS_POWER_FLOW,
    @TranslationKey("Set day 1")
    POS_SETDAY1,
    @TranslationKey("Set day 2")
    POS_SETDAY2,
    @TranslationKey("M-Bus configuration")
    POS_CONFIGURATION_MBUS(69),
    @TranslationKey("Date and time")
    POS_CONFIGURATION_DATE_TIME,
    @TranslationKey("Fabrication number")
    POS_SERVICE_FABNMB(83),
    @TranslationKey("Firmware CRC")
    POS_SERVICE_FW_CHK,
    @TranslationKey("Running hours")
    POS_SERVICE_RUNNING_HOURS,
    @TranslationKey("LCD test")
    POS_SERVICE_LCD_ALL_DOTS(90),
    @TranslationKey("Supplier information")
    POS_SUPPLIER_INFO(101),
    RECORD_LIST_TERMINATOR(255);

    /**
     * Filled only by the static block, because an enum constructor may not read a non-constant
     * static field. A later constant whose id is already in the map would replace the earlier
     * entry.
     */
    static Map<Integer, Supercal5MenuPositionId> valueMap = new HashMap<>(256);
    private static int startVal = 0;

    static {
        int nextVal = startVal;

        for (Supercal5MenuPositionId e : Supercal5MenuPositionId.values()) {
            // Example: POS_E1_V1 is 9, so POS_E2_V2 gets 10, and the count runs on to
            // POS_MOUNTING_POS at 14. POS_TYPE_ID then restarts the count at 19, so POS_FLUID gets
            // 20.
            if (e.getIntegerValue() == -1) {
                e.recordId = nextVal;
            } else {
                nextVal = e.getIntegerValue();
            }
            nextVal++;
            valueMap.put(e.getIntegerValue(), e);
        }
    }

    Supercal5MenuPositionId() {
        recordId = -1;
    }

    Supercal5MenuPositionId(int val) {
        recordId = val;
    }

    public static Supercal5MenuPositionId fromIntegerValue(Integer val) {
        // A null argument throws NullPointerException on unboxing. Ids outside 0..255 give null,
        // and so do unused ids inside that range, such as 15.
        if (val >= 0 && val <= RECORD_LIST_TERMINATOR.getIntegerValue()) {
            return valueMap.get(val);
        }
        return null;
    }

    private int recordId;

    @Override
    public boolean isHidden() {
        return this.equals(RECORD_LIST_TERMINATOR) || this.equals(POS_E0_V0);
    }

    @Override
    public Integer getIntegerValue() {
        return recordId;
    }

    @Override
    public <R extends Enum & MenuPositionEnum> R fromIntValue(Integer val) {
        return (R) fromIntegerValue(val);
    }
}
