/*
 * Lists the mass units a device can display. Each constant holds a device code, display text, unit
 * text, an optional correction factor, one value information byte equal to its code, and the base
 * mass quantity. The multiplier used for writes is derived from the correction factor, and
 * conversions and unit text come from the base quantity. Every constant reports the same record
 * prefix and mass-per-pulse pulse-factor type. getWriteRecord combines all of these into one
 * record.
 */
package com.prividex.tasks.supercomp;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MultiplicativeCorrectionFactor;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.tasks.util.UnitsUtil;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.Masses;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPMassUnit implements SupercomPUnitEnum, PhysicalQuantity<Mass>, Mass {
    /**
     * A null factor means no scaling: getMultiplier then yields 1.0.
     */
    UNIT_1_KG(0x1B, "1.0 kg", "kg", null, new byte[] { 0x1B }, Masses.KILOGRAMS),
    UNIT_0_01_T(0x1C, "0.01 t", "t", MultiplicativeCorrectionFactor.FACTOR_0_01, new byte[] { 0x1C }, Masses.TONS),
    UNIT_0_1_T(0x1D, "0.1 t", "t", MultiplicativeCorrectionFactor.FACTOR_0_1, new byte[] { 0x1D }, Masses.TONS),
    UNIT_1_T(0x1E, "1.0 t", "t", null, new byte[] { 0x1E }, Masses.TONS),
    UNIT_10_T(0x1F, "10 t", "t", MultiplicativeCorrectionFactor.FACTOR_10_0, new byte[] { 0x1F }, Masses.TONS);

    private String unitName;
    private int unitId;
    private String unitUnit;
    /**
     * May be null. Only UNIT_1_KG and UNIT_1_T leave it null.
     */
    private MultiplicativeCorrectionFactor unitMultiplier;
    private byte[] vibValue;
    private PhysicalQuantity<Mass> phy;

    private static Map<Integer, SupercomPMassUnit> id2model = new HashMap<Integer, SupercomPMassUnit>();

    static {
        for (final SupercomPMassUnit model : values()) {
            // noinspection ConstantConditions
            id2model.put(model.getIntegerValue(), model);
        }
    }

    SupercomPMassUnit(int id, String name, String unit, MultiplicativeCorrectionFactor multiplier, byte[] vibValue,
            PhysicalQuantity<Mass> phy) {
        unitId = id;
        unitName = name;
        unitUnit = unit;
        unitMultiplier = multiplier;
        this.vibValue = vibValue;
        this.phy = phy;
    }

    @Override
    public Integer getIntegerValue() {
        return unitId;
    }

    public String getName() {
        return unitName;
    }

    /**
     * Gives 1.0 when there is no factor, so UNIT_1_KG and UNIT_1_T divide written values by one.
     */
    public double getMultiplier() {
        return unitMultiplier != null ? unitMultiplier.getFactor() : 1.0;
    }

    /**
     * Returns the raw factor, which may be null, for inclusion in write records.
     */
    MultiplicativeCorrectionFactor getMultiplicativeCorrectionFactor() {
        return unitMultiplier;
    }

    public static SupercomPMassUnit fromIntegerValue(final Integer i) {
        return id2model.get(i);
    }

    /**
     * The field read here is declared below, but a static final String set from a literal is a
     * compile-time constant, so it already holds "Mass" when the constants are built.
     */
    @Override
    public String getRecordNamePrefix() {
        return recordNamePrefix;
    }

    private static final String recordNamePrefix = "Mass";

    /**
     * Fixed for every constant, independent of the chosen scale.
     */
    @Override
    public SupercomPPulseFactorUnitType getPulseFactorUnit() {
        return SupercomPPulseFactorUnitType.SC5_PF_TYPE_MASS_PER_PULSE;
    }

    public byte[] getVibValue() {
        return vibValue;
    }

    /**
     * Sends the scaled value together with the unit text and the raw factor, which may be null.
     * The record built by SupercomPInputUnit omits the last two.
     */
    @Override
    public IMbusRecord getWriteRecord(final IMbusKey key, final double value) {
        return new MbusRecordWithVib(key, (value / getMultiplier()), unitUnit,
                getMultiplicativeCorrectionFactor(), getVibValue());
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
     * Comes from the base quantity, while the unitUnit field goes only into write records.
     */
    @Override
    public String getUnit() {
        return phy.getUnit();
    }

    public int getNumDecimals() {
        return UnitsUtil.getNumDecimals(getName());
    }

}
