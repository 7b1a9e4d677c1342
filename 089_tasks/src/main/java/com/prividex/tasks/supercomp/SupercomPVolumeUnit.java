/*
 * Lists the four volume resolutions of the device, from 0.001 m3 to 1 m3 per count, each with its
 * VIF code, display name, multiplier and VIB bytes. Reads find a constant by VIF through
 * fromIntegerValue. Writes go through getWriteRecord, which turns a value in cubic metres into
 * counts at that resolution. Base-unit conversion and the unit string always come from
 * Volumes.CUBIC_METER whatever the resolution, so only the multiplier sets the constants apart in
 * arithmetic.
 */
package com.prividex.tasks.supercomp;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.tasks.util.UnitsUtil;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPVolumeUnit implements SupercomPUnitEnum, PhysicalQuantity<Volume>, Volume {
    /**
     * The id is the volume VIF (0x13 is 0.001 m3 up to 0x16 for 1 m3) and the VIB byte.
     */
    UNIT_0_001_M3(0x13, "0.001 m3", "m3", 0.001, new byte[]{0x13}, Volumes.CUBIC_METER), //
    UNIT_0_01_M3(0x14, "0.01 m3", "m3", 0.01, new byte[]{0x14}, Volumes.CUBIC_METER), //
    UNIT_0_1_M3(0x15, "0.1 m3", "m3", 0.1, new byte[]{0x15}, Volumes.CUBIC_METER), //
    UNIT_1_M3(0x16, "1 m3", "m3", 1, new byte[]{0x16}, Volumes.CUBIC_METER);//

    private String unitName, unit;
    private int unitId;
    private double unitMultiplier;
    private byte[] vibValue;
    private final PhysicalQuantity<Volume> phy;

    /**
     * Keyed by unit id. Ids are unique, so no entry is overwritten.
     */
    private static Map<Integer, SupercomPVolumeUnit> id2model = new HashMap<Integer, SupercomPVolumeUnit>();
    private static final String recordNamePrefix = "Volume";

    static {
        // Static initializers run in source order, so this block runs after the constants and
        // after the map is created, and values() is complete.
        for (SupercomPVolumeUnit model : SupercomPVolumeUnit.values()) {
            id2model.put(model.getIntegerValue(), model);
        }
    }

    SupercomPVolumeUnit(int val, String model, String unit, double multiplier, byte[] vibValue,
            PhysicalQuantity<Volume> phy) {
        this.unitId = val;
        this.unitName = model;
        this.unit = unit;
        this.unitMultiplier = multiplier;
        this.vibValue = vibValue;
        this.phy = phy;
    }

    @Override
    public Integer getIntegerValue() {
        return this.unitId;
    }

    public String getName() {
        return this.unitName;
    }

    public double getMultiplier() {
        return this.unitMultiplier;
    }

    /**
     * Returns the shared array itself, so any change a caller makes alters the enum constant for
     * everyone.
     */
    public byte[] getVibValue() {
        return this.vibValue;
    }

    public static SupercomPVolumeUnit fromIntegerValue(Integer i) {
        // Gives null for any VIF outside 0x13 to 0x16 and for null.
        return id2model.get(i);
    }

    @Override
    public String getRecordNamePrefix() {
        return recordNamePrefix;
    }

    @Override
    public SupercomPPulseFactorUnitType getPulseFactorUnit() {
        // Every resolution reports the volume-per-pulse pulse factor type.
        return SupercomPPulseFactorUnitType.SC5_PF_TYPE_VOLUME_PER_PULSE;
    }

    /**
     * Converts a physical value into raw device counts by dividing by the resolution.
     */
    @Override
    public IMbusRecord getWriteRecord(IMbusKey key, double value) {
        // Example: 5 m3 at UNIT_0_01_M3 gives 5 / 0.01 = 500 counts, up to double rounding, sent
        // with this unit's VIB byte.
        return new MbusRecordWithVib(key, (value / this.getMultiplier()), getVibValue());
    }

    @Override
    public BigDecimal toBaseUnit(BigDecimal value) {
        // Delegates to the cubic-metre quantity, so the result does not depend on the constant's
        // multiplier.
        return phy.toBaseUnit(value);
    }

    @Override
    public BigDecimal fromBaseUnit(BigDecimal value) {
        return phy.fromBaseUnit(value);
    }

    @Override
    public String getUnit() {
        return phy.getUnit();
    }

    /**
     * The decimal count is derived from the display name, such as "0.001 m3", so editing a name
     * changes the precision.
     */
    public int getNumDecimals() {
        return UnitsUtil.getNumDecimals(getName());
    }

}
