/*
 * Pulse-factor display units for energy inputs. Each constant couples an integer code with a
 * per-pulse conversion quantity from the units library and forwards base-unit conversion and unit
 * text to it. Through get, each constant supplies itself as a PhysicalQuantity. Codes map back to
 * constants through a static lookup, and getValue gives the same code as a long for M-Bus
 * encoding.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.EnergyPerPulseUnit;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPIOEnergyPulseFactorDisplayUnit
        implements EnergyPulseFactor, IntegerValueEnum, MbusEnum, ITranslateableEnum,
        PhysicalQuantity<EnergyPulseFactor>, Supplier<PhysicalQuantity> {
    /**
     * Codes are written in hex and used unchanged for lookup and getValue; the 1 is the multiplier
     * argument.
     */
    @TranslationKey("1.0 kWh/p") PF_1_0_KILO_WATT_HOUR_PER_PULSE(0x2886, 1,
            EnergyPerPulseUnit.KWH_PER_PULSE), // kWh / p
    @TranslationKey("1.0 MJ/p") PF_1_0_MEGA_JOULE_PER_PULSE(0x288E, 1, EnergyPerPulseUnit.MJ_PER_PULSE); // MJ / p

    private int typeId;

    private static Map<Integer, SupercomPIOEnergyPulseFactorDisplayUnit> id2type = new HashMap<Integer, SupercomPIOEnergyPulseFactorDisplayUnit>();

    /**
     * The target that toBaseUnit, fromBaseUnit and getUnit forward to.
     */
    private final PhysicalQuantity<EnergyPulseFactor> pq;

    private double multiplier;

    static {
        for (SupercomPIOEnergyPulseFactorDisplayUnit model : SupercomPIOEnergyPulseFactorDisplayUnit
                .values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomPIOEnergyPulseFactorDisplayUnit(int val, double multiplier,
            PhysicalQuantity<EnergyPulseFactor> pq) {
        this.typeId = val;
        this.pq = pq;
        this.multiplier = multiplier;
    }

    @Override
    public Integer getIntegerValue() {
        return this.typeId;
    }

    public static SupercomPIOEnergyPulseFactorDisplayUnit fromIntegerValue(Integer i) {
        // Codes other than the two declared ones give null.
        return id2type.get(i);
    }

    public String getId() {
        return name();
    }

    @Override
    public long getValue() {
        // The declared code widened to long, with its numeric value unchanged.
        return getIntegerValue().intValue();
    }

    @Override
    public BigDecimal toBaseUnit(BigDecimal value) {
        return pq.toBaseUnit(value);
    }

    @Override
    public BigDecimal fromBaseUnit(BigDecimal value) {
        return pq.fromBaseUnit(value);
    }

    @Override
    public PhysicalQuantity get() {
        // Returns the constant itself, so conversions made through the supplied quantity still
        // reach pq through the forwarding methods.
        return this;
    }

    @Override
    public String getUnit() {
        return pq.getUnit();
    }
}
