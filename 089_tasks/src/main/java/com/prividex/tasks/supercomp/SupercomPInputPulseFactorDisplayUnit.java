/*
 * Presents one list of input pulse-factor choices built from the volume, energy and mass
 * pulse-factor constants. Each constant borrows its code from the constant it wraps, so codes
 * match the values those enums use. A static map turns a code back into a constant. Conversions
 * and unit text are delegated to the wrapped constant. getWriteRecord scales a value by the
 * multiplier and tags the record with the wrapped code as value information bytes.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulseFactor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum SupercomPInputPulseFactorDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum,
        PhysicalQuantity<PulseFactor>, Supplier<PhysicalQuantity> {
    @TranslationKey(value = "1.0 l/p")
    PF_1_0_LITRE_PER_PULSE(SupercomPIOVolumePulseFactorDisplayUnit.PF_1_0_LITRE_PER_PULSE, 1.0),
    @TranslationKey(value = "1.0 m3/p")
    PF_1_0_M3_PER_PULSE(SupercomPIOVolumePulseFactorDisplayUnit.PF_1_0_M3_PER_PULSE, 1.0),
    @TranslationKey(value = "1.0 kWh/p")
    PF_1_0_KILO_WATT_HOUR_PER_PULSE(SupercomPIOEnergyPulseFactorDisplayUnit.PF_1_0_KILO_WATT_HOUR_PER_PULSE, 1.0),
    @TranslationKey(value = "1.0 MJ/p")
    PF_1_0_MEGA_JOULE_PER_PULSE(SupercomPIOEnergyPulseFactorDisplayUnit.PF_1_0_MEGA_JOULE_PER_PULSE, 1.0),
    @TranslationKey(value = "1.0 kg/p")
    PF_1_0_KG_PER_PULSE(SupercomPIOMassPulseFactorDisplayUnit.PF_1_0_KG_PER_PULSE, 1.0);

    private int typeId;
    /**
     * Keys are codes borrowed from the three source enums, so the source enums must use distinct
     * codes or the later constant replaces the earlier one here.
     */
    private static Map<Integer, SupercomPInputPulseFactorDisplayUnit> id2type = new HashMap<Integer, SupercomPInputPulseFactorDisplayUnit>();

    private final PhysicalQuantity<? extends PulseFactor> pq;

    private double multiplier;

    static {
        for (final SupercomPInputPulseFactorDisplayUnit model : values()) {
            // noinspection ConstantConditions
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * The intersection bound makes the compiler accept only arguments that both convert units and
     * carry an integer code, so the cast on the next line succeeds for every constant declared
     * above.
     */
    private <T extends PhysicalQuantity<? extends PulseFactor> & IntegerValueEnum> SupercomPInputPulseFactorDisplayUnit(
            T pq, final double multiplier) {
        this.typeId = ((IntegerValueEnum) pq).getIntegerValue();
        this.pq = pq;
        this.multiplier = multiplier;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    public static SupercomPInputPulseFactorDisplayUnit fromIntegerValue(final Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        return name();
    }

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
     * Returns the wrapped volume, energy or mass constant rather than this display choice.
     */
    @Override
    public PhysicalQuantity get() {
        return pq;
    }

    /**
     * Divides by the multiplier, which is 1.0 for every constant here, so the value passes
     * unchanged. The record is then tagged with bytes derived from the wrapped code.
     */
    IMbusRecord getWriteRecord(IMbusKey key, double value) {
        return new MbusRecordWithVib(key, value / getMultiplier(), getVibValue());
    }

    private byte[] getVibValue() {
        // Narrows the wrapped code to a short and lets ByteUtils turn it into bytes, with false
        // selecting its byte order. 0x2893 fits in 16 bits, so no digits are lost.
        return ByteUtils.shortToBytes(((IntegerValueEnum) pq).getIntegerValue().shortValue(), false);
    }

    private double getMultiplier() {
        return multiplier;
    }
}
