/*
 * Lists two volume resolutions, each with an integer id, a display name and a multiplier that
 * turns raw counts into cubic metres; fromIntegerValue maps ids back to constants.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal7x9VolumeUnit implements IntegerValueEnum, NamedEnum {
    UNIT_0_001_M3(0, "0.001 m3", 0.001), UNIT_0_01_M3(1, "0.01 m3", 0.01);

    private String unitName;
    private int unitId;
    private double unitMultiplier;

    /**
     * Filled once from every constant's id; ids other than 0 and 1 give null.
     */
    private static Map<Integer, Supercal7x9VolumeUnit> id2model = new HashMap<Integer, Supercal7x9VolumeUnit>();

    static {
        for (Supercal7x9VolumeUnit model : Supercal7x9VolumeUnit.values()) {
            id2model.put(model.getIntegerValue(), model);
        }
    }

    Supercal7x9VolumeUnit(int val, String model, double multiplier) {
        this.unitId = val;
        this.unitName = model;
        this.unitMultiplier = multiplier;
    }

    @Override
    public Integer getIntegerValue() {
        return this.unitId;
    }

    public String getName() {
        return this.unitName;
    }

    public double getMultiplier() {
        // For example, a raw count of 1234 at UNIT_0_01_M3 is 1234 × 0.01 = 12.34 m3.
        return this.unitMultiplier;
    }

    public static Supercal7x9VolumeUnit fromIntegerValue(Integer i) {
        return id2model.get(i);
    }

}
