/*
 * Describes the volume units of the SupercomW1 as enum constants that carry a numeric id, a
 * display name, a unit symbol, a multiplier and the physical quantity used for conversion. Lookup
 * by id goes through a static map, and base-unit conversion is passed to that quantity. The
 * decimal count for fixed-point display is read from the prefix of the name.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The available volume units of the supercomw1.
 */
public enum SupercomW1VolumeUnit implements PhysicalQuantity<Volume>, Volume, IntegerValueEnum, NamedEnum, FixedDecimalUnit {
    /**
     * Id 778 is the key fromIntegerValue matches; the name must start with the factor and a space
     * for getNumDecimals to find it.
     */
    UNIT_0_001_M3            (778,   "0.001 m3",           "m3",            0.001, Volumes.CUBIC_METER);
    
    private String unitName;
    private int unitId;
    private String unitUnit;
    private double unitMultiplier;
    private final PhysicalQuantity<Volume> phy;
    private static Map<Integer, SupercomW1VolumeUnit> id2model = new HashMap<Integer, SupercomW1VolumeUnit>();
    static {
        for (SupercomW1VolumeUnit model : SupercomW1VolumeUnit.values()) {
            id2model.put(model.getIntegerValue(), model);
        }
    }

    private SupercomW1VolumeUnit(int val, String model, String unit, double multiplier,
            PhysicalQuantity<Volume> phy)
    {
        unitId = val;
        unitName = model;
        unitUnit = unit;
        unitMultiplier = multiplier;
        this.phy = phy;
    }

    @Override
    public Integer getIntegerValue () {
        return unitId;
    }

    public String getName () {
        return unitName;
    }

    @Override
    public String getUnit () {
        return unitUnit;
    }

    public double getMultiplier () {
        return unitMultiplier;
    }
    
    public static SupercomW1VolumeUnit fromIntegerValue (Integer i) {
        return id2model.get(i);
    }

    @Override
    public BigDecimal toBaseUnit (BigDecimal value) {
        // Conversion is delegated to the stored quantity (cubic metres here) and does not apply
        // unitMultiplier; within this enum the multiplier is only exposed through getMultiplier.
        return phy.toBaseUnit(value);
    }

    @Override
    public BigDecimal fromBaseUnit (BigDecimal value) {
        return phy.fromBaseUnit(value);
    }

    public int getNumDecimals () {
        // The number of decimals is derived from the leading factor in the unit name.
        if(getName().startsWith("1 ")) { return 0; }
        if(getName().startsWith("1.0 ")) { return 0; }
        if(getName().startsWith("0.1 ")) { return 1; }
        if(getName().startsWith("0.01 ")) { return 2; }
        if(getName().startsWith("0.001 ")) { return 3; }
        if(getName().startsWith("0.0001 ")) { return 4; }
        if(getName().startsWith("0.00001 ")) { return 5; }
        // For "0.001 m3" the "0.001 " prefix gives 3; a name matching none of the listed prefixes
        // falls back to 2 decimals.
        return 2;
    }

}
