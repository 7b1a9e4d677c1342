/*
 * Gathers the volume, energy and mass display units into one enum so input settings can be handled
 * without knowing the medium. Each constant copies its code, name, unit text, multiplier, value
 * information bytes, pulse-factor type and record prefix from the unit it wraps when it is
 * constructed. After that it answers those queries from its own fields. Unit conversion is
 * delegated to the wrapped unit. A static map resolves a device code back to a constant, and
 * getWriteRecord builds the record for writing a value in that unit.
 */
package com.prividex.tasks.supercomp;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.tasks.util.UnitsUtil;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPInputUnit implements SupercomPUnitEnum, PhysicalQuantity,
        Supplier<PhysicalQuantity> {
    /**
     * The constructor overload is chosen by the argument's declared type, so each group below goes
     * through the matching overload.
     */
    UNIT_0_001_M3(SupercomPVolumeUnit.UNIT_0_001_M3),
    UNIT_0_01_M3(SupercomPVolumeUnit.UNIT_0_01_M3),
    UNIT_0_1_M3(SupercomPVolumeUnit.UNIT_0_1_M3),
    UNIT_1_M3(SupercomPVolumeUnit.UNIT_1_M3),

    UNIT_0_001_kWh(SupercomPEnergyUnit.UNIT_0_001_kWh),
    UNIT_0_01_kWh(SupercomPEnergyUnit.UNIT_0_01_kWh),
    UNIT_0_1_kWh(SupercomPEnergyUnit.UNIT_0_1_kWh),
    UNIT_1_kWh(SupercomPEnergyUnit.UNIT_1_kWh),
    UNIT_0_01_MWh(SupercomPEnergyUnit.UNIT_0_01_MWh),
    UNIT_0_001_MJ(SupercomPEnergyUnit.UNIT_0_001_MJ),
    UNIT_0_01_MJ(SupercomPEnergyUnit.UNIT_0_01_MJ),
    UNIT_0_1_MJ(SupercomPEnergyUnit.UNIT_0_1_MJ),
    UNIT_1_MJ(SupercomPEnergyUnit.UNIT_1_MJ),
    UNIT_0_01_GJ(SupercomPEnergyUnit.UNIT_0_01_GJ),

    UNIT_1_KG(SupercomPMassUnit.UNIT_1_KG),
    UNIT_0_01_T(SupercomPMassUnit.UNIT_0_01_T),
    UNIT_0_1_T(SupercomPMassUnit.UNIT_0_1_T),
    UNIT_1_T(SupercomPMassUnit.UNIT_1_T),
    UNIT_10_T(SupercomPMassUnit.UNIT_10_T);

    private String unitName;
    private int unitId;
    private String unitUnit;
    private double unitMultiplier;
    private byte[] vibValue;
    // noinspection FieldCanBeLocal
    private final SupercomPPulseFactorUnitType myPulseFactorType;

    private final PhysicalQuantity phy;

    /**
     * Keyed by the code copied from the source unit. Codes must stay distinct across the volume,
     * energy and mass enums, or a later constant replaces an earlier one.
     */
    private static Map<Integer, SupercomPInputUnit> id2model = new HashMap<Integer, SupercomPInputUnit>();
    private final String recordNamePrefix;

    static {
        for (final SupercomPInputUnit model : values()) {
            // noinspection ConstantConditions
            id2model.put(model.getIntegerValue(), model);
        }
    }

    /**
     * The three overloads copy the same eight properties and differ only in the source type. A
     * property added here must also be added to the other two.
     */
    SupercomPInputUnit(SupercomPVolumeUnit vol) {
        unitId = vol.getIntegerValue();
        unitName = vol.getName();
        unitUnit = vol.getUnit();
        unitMultiplier = vol.getMultiplier();
        vibValue = vol.getVibValue();
        phy = vol;
        myPulseFactorType = vol.getPulseFactorUnit();
        recordNamePrefix = vol.getRecordNamePrefix();
    }

    SupercomPInputUnit(SupercomPEnergyUnit ener) {
        unitId = ener.getIntegerValue();
        unitName = ener.getName();
        unitUnit = ener.getUnit();
        unitMultiplier = ener.getMultiplier();
        vibValue = ener.getVibValue();
        phy = ener;
        myPulseFactorType = ener.getPulseFactorUnit();
        recordNamePrefix = ener.getRecordNamePrefix();
    }

    SupercomPInputUnit(SupercomPMassUnit mass) {
        unitId = mass.getIntegerValue();
        unitName = mass.getName();
        unitUnit = mass.getUnit();
        unitMultiplier = mass.getMultiplier();
        vibValue = mass.getVibValue();
        phy = mass;
        myPulseFactorType = mass.getPulseFactorUnit();
        recordNamePrefix = mass.getRecordNamePrefix();
    }

    @Override
    public Integer getIntegerValue() {
        return unitId;
    }

    public String getName() {
        return unitName;
    }

    @Override
    public String getUnit() {
        return unitUnit;
    }

    public double getMultiplier() {
        return unitMultiplier;
    }

    /**
     * Returns null for a code not carried by any constant.
     */
    public static SupercomPInputUnit fromIntegerValue(final Integer i) {
        return id2model.get(i);
    }

    @Override
    public String getRecordNamePrefix() {
        return recordNamePrefix;
    }

    @Override
    public SupercomPPulseFactorUnitType getPulseFactorUnit() {
        return myPulseFactorType;
    }

    public byte[] getVibValue() {
        return vibValue;
    }

    /**
     * Divides by the copied multiplier before encoding. UNIT_1_KG has no correction factor in its
     * mass unit, so its multiplier is 1.0 and the value passes unchanged, while a multiplier of
     * 0.01 would turn 5.0 into 500.0. Unlike the mass enum's own method, this record carries no
     * unit text or correction factor.
     */
    @Override
    public IMbusRecord getWriteRecord(final IMbusKey key, final double value) {
        return new MbusRecordWithVib(key, (value / getMultiplier()), getVibValue());
    }

    @Override
    public BigDecimal toBaseUnit(BigDecimal value) {
        return phy.toBaseUnit(value);
    }

    @Override
    public BigDecimal fromBaseUnit(BigDecimal value) {
        return phy.fromBaseUnit(value);
    }

    /**
     * Returns the wrapped source unit, so callers can reach its type-specific methods.
     */
    @Override
    public PhysicalQuantity get() {
        return phy;
    }

    /**
     * The decimal count depends on the display name copied from the source unit, so changing that
     * text changes the result.
     */
    public int getNumDecimals() {
        return UnitsUtil.getNumDecimals(getName());
    }

}
