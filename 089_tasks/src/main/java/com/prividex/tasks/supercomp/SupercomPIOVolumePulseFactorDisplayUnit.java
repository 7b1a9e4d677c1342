/*
 * Maps each volume pulse-factor choice to an integer device code and to a volume-per-pulse unit,
 * so that a code resolves to a constant and conversions run through that unit. The constructor
 * stores the code and the wrapped unit, and a static block indexes every constant by its code.
 * Unit conversion and the unit text are passed straight to the wrapped quantity.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.VolumePulseFactor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPIOVolumePulseFactorDisplayUnit implements VolumePulseFactor, IntegerValueEnum, MbusEnum,
        ITranslateableEnum, PhysicalQuantity<VolumePulseFactor>,
        Supplier<PhysicalQuantity>{
    @TranslationKey(value = "1.0 l/p")
    PF_1_0_LITRE_PER_PULSE(0x2893, 1.0, VolumePerPulseUnit.LITRE_PULSE),
    @TranslationKey(value = "1.0 m3/p")
    PF_1_0_M3_PER_PULSE(0x2896, 1.0, VolumePerPulseUnit.M3_PER_PULSE);

    private int typeId;
    /**
     * Enum constants are created before this class's static blocks run, so values() is complete
     * when the block below fills this map.
     */
    private static Map<Integer, SupercomPIOVolumePulseFactorDisplayUnit> id2type = new HashMap<Integer, SupercomPIOVolumePulseFactorDisplayUnit>();
    private final PhysicalQuantity<VolumePulseFactor> pq;
    private double multiplier;

    static {
        // Each constant is keyed by its own code, so two constants with the same code would leave
        // only the later one reachable.
        for (final SupercomPIOVolumePulseFactorDisplayUnit model : values()) {
            // noinspection ConstantConditions
            id2type.put(model.getIntegerValue(), model);
        }
    }

    private SupercomPIOVolumePulseFactorDisplayUnit(int val, final double multiplier,
            PhysicalQuantity<VolumePulseFactor> pq) {
        typeId = val;
        this.multiplier = multiplier;
        this.pq = pq;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    /**
     * Returns null for any code that no constant carries, meaning anything other than 0x2893 or
     * 0x2896.
     */
    public static SupercomPIOVolumePulseFactorDisplayUnit fromIntegerValue(final Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        return name();
    }

    /**
     * Widens the code to a long, so 0x2893 gives 10387.
     */
    @Override
    public long getValue() {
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
    public String getUnit() {
        return pq.getUnit();
    }

    /**
     * Returns the constant itself rather than the wrapped unit, so callers keep the device code
     * along with the conversions.
     */
    @Override
    public PhysicalQuantity get() {
        return this;
    }
}
