package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.MassPerPulseUnit;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Pulse-factor display unit for mass inputs, with a single constant. It couples an integer code
 * with a per-pulse conversion quantity and forwards base-unit conversion and unit text to it.
 * Through get, it supplies itself as a PhysicalQuantity. A static lookup maps the code back to the
 * constant, and getValue returns the code as a long.
 */
public enum SupercomPIOMassPulseFactorDisplayUnit implements MassPulseFactor, IntegerValueEnum, MbusEnum,
        ITranslateableEnum, PhysicalQuantity<MassPulseFactor>, Supplier<PhysicalQuantity> {
    /**
     * The code is written in hex and used unchanged for lookup and getValue; the 1 is the
     * multiplier argument.
     */
    @TranslationKey("1.0 kg/p") PF_1_0_KG_PER_PULSE(0x289B, 1, MassPerPulseUnit.KILOGRAMS_PER_PULSE); // kg / p

    private int typeId;

    private static Map<Integer, SupercomPIOMassPulseFactorDisplayUnit> id2type = new HashMap<Integer, SupercomPIOMassPulseFactorDisplayUnit>();

    /**
     * The target that toBaseUnit, fromBaseUnit and getUnit forward to.
     */
    private final PhysicalQuantity<MassPulseFactor> pq;

    private double multiplier;

    static {
        for (SupercomPIOMassPulseFactorDisplayUnit model : SupercomPIOMassPulseFactorDisplayUnit
                .values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomPIOMassPulseFactorDisplayUnit(int val, double multiplier,
            PhysicalQuantity<MassPulseFactor> pq) {
        this.typeId = val;
        this.pq = pq;
        this.multiplier = multiplier;
    }

    @Override
    public Integer getIntegerValue() {
        return this.typeId;
    }

    public static SupercomPIOMassPulseFactorDisplayUnit fromIntegerValue(Integer i) {
        // Any code other than the one declared gives null.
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
