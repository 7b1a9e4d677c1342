/*
 * Energy resolutions of a meter, each tying a numeric id to a display name, a multiplier for raw
 * counts, a one-byte VIB value and a conversion quantity from the units library. Base-unit
 * conversion and the unit text are delegated to that quantity. getWriteRecord goes the other way,
 * dividing a value in whole units by the multiplier and tagging the record with the VIB.
 * fromIntegerValue maps ids back to constants.
 */
package com.prividex.tasks.supercomp;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.tasks.util.UnitsUtil;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPEnergyUnit implements SupercomPUnitEnum, PhysicalQuantity<Energy>, Energy {
    /**
     * Leading zeros make 03 to 07 octal literals; they still equal 3 to 7 because every digit is
     * below 8, matching the VIB bytes. Ids 8 to 10 have no constant.
     */
    UNIT_0_001_kWh(03, "0.001 kWh", "kWh", 0.001, new byte[]{3}, EnergyUnit.KILO_WATT_HOUR), //
    UNIT_0_01_kWh(04, "0.01 kWh", "kWh", 0.01, new byte[]{4}, EnergyUnit.KILO_WATT_HOUR), //
    UNIT_0_1_kWh(05, "0.1 kWh", "kWh", 0.1, new byte[]{5}, EnergyUnit.KILO_WATT_HOUR), //
    UNIT_1_kWh(06, "1 kWh", "kWh", 1, new byte[]{6}, EnergyUnit.KILO_WATT_HOUR), //
    UNIT_0_01_MWh(07, "0.01 MWh", "MWh", 0.01, new byte[]{7}, EnergyUnit.MEGA_WATT_HOUR), //
    UNIT_0_001_MJ(11, "0.001 MJ", "MJ", 0.001, new byte[]{11}, EnergyUnit.MEGA_JOULE), //
    UNIT_0_01_MJ(12, "0.01 MJ", "MJ", 0.01, new byte[]{12}, EnergyUnit.MEGA_JOULE), //
    UNIT_0_1_MJ(13, "0.1 MJ", "MJ", 0.1, new byte[]{13}, EnergyUnit.MEGA_JOULE), //
    UNIT_1_MJ(14, "1 MJ", "MJ", 1, new byte[]{14}, EnergyUnit.MEGA_JOULE), //
    UNIT_0_01_GJ(15, "0.01 GJ", "GJ", 0.01, new byte[]{15}, EnergyUnit.GIGA_JOULE);//

    private String unitName, unit;
    private int unitId;
    private double unitMultiplier;
    private byte[] vibValue;
    /**
     * toBaseUnit, fromBaseUnit and getUnit forward to this quantity.
     */
    private final PhysicalQuantity<Energy> phy;

    private static Map<Integer, SupercomPEnergyUnit> id2model = new HashMap<Integer, SupercomPEnergyUnit>();
    private static final String recordNamePrefix = "Energy";

    static {
        for (SupercomPEnergyUnit model : SupercomPEnergyUnit.values()) {
            id2model.put(model.getIntegerValue(), model);
        }
    }

    SupercomPEnergyUnit(int val, String model, String unit, double multiplier, byte[] vibValue,
            PhysicalQuantity<Energy> phy) {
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

    public byte[] getVibValue() {
        return this.vibValue;
    }

    public static SupercomPEnergyUnit fromIntegerValue(Integer i) {
        // Ids without a constant, such as 8 to 10, give null.
        return id2model.get(i);
    }

    @Override
    public String getRecordNamePrefix() {
        return recordNamePrefix;
    }

    @Override
    public SupercomPPulseFactorUnitType getPulseFactorUnit() {
        // Every constant reports the same energy-per-pulse type.
        return SupercomPPulseFactorUnitType.SC5_PF_TYPE_ENERGY_PER_PULSE;
    }

    @Override
    public IMbusRecord getWriteRecord(IMbusKey key, double value) {
        // For example, 12.5 kWh at UNIT_0_01_kWh becomes 12.5 / 0.01, about 1250, with VIB byte 4;
        // the division is done in double arithmetic, so the result can carry rounding error.
        return new MbusRecordWithVib(key, (value / this.getMultiplier()), getVibValue());
    }

    @Override
    public BigDecimal toBaseUnit(BigDecimal value) {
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

    public int getNumDecimals() {
        // Derived by UnitsUtil from the display name, so changing a name can change the result.
        return UnitsUtil.getNumDecimals(getName());
    }

}
