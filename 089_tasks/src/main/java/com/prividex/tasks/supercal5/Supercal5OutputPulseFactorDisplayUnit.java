/*
 * Merges the volume and energy pulse-factor units into one list of output display units. Each
 * constant wraps a constant from Supercal5IOVolumePulseFactorDisplayUnit or
 * Supercal5IOEnergyPulseFactorDisplayUnit and copies that constant's integer code as its own. It
 * passes unit conversion and the unit symbol through to the wrapped constant. A static map gives
 * the reverse lookup from code to constant, and get() hands out the wrapped quantity itself.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulseFactor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Output pulse factor display unit definition
 * 
 *
 */
public enum Supercal5OutputPulseFactorDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum<Supercal5OutputPulseFactorDisplayUnit>,PhysicalQuantity<Supercal5OutputPulseFactorDisplayUnit>, Supplier<PhysicalQuantity> {
    
    /**
     * m3/p Unit
     */
    @TranslationKey("m3/p")
    M3_PER_PULSE (Supercal5IOVolumePulseFactorDisplayUnit.M3_PER_PULSE),
    
    /**
     * p/m3 Unit
     */
    @TranslationKey("p/m3")
    PULSE_PER_M3 (Supercal5IOVolumePulseFactorDisplayUnit.PULSE_PER_M3),

    /**
     * l/p Unit
     */
    @TranslationKey("l/p")
    LITRE_PER_PULSE (Supercal5IOVolumePulseFactorDisplayUnit.LITRE_PER_PULSE),
    
    /**
     * p/l Unit
     */
    @TranslationKey("p/l")
    PULSE_PER_LITRE (Supercal5IOVolumePulseFactorDisplayUnit.PULSE_PER_LITRE),
    
    /**
     * gal/p Unit
     */
    @TranslationKey("gal/p")
    GALLON_PER_PULSE (Supercal5IOVolumePulseFactorDisplayUnit.GALLON_PER_PULSE),
    
    /**
     * p/gal Unit
     */
    @TranslationKey("p/gal")
    PULSE_PER_GALLON (Supercal5IOVolumePulseFactorDisplayUnit.PULSE_PER_GALLON),

    /**
     * kWh/p Unit
     */
    @TranslationKey("kWh/p")
    KILO_WATT_HOUR_PER_PULSE (Supercal5IOEnergyPulseFactorDisplayUnit.KILO_WATT_HOUR_PER_PULSE),
    
    /**
     * p/kWh Unit
     */
    @TranslationKey("p/kWh")
    PULSE_PER_KILO_WATT_HOUR (Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_KILO_WATT_HOUR),
    
    /**
     * MJ/p Unit
     */
    @TranslationKey("MJ/p")
    MEGA_JOULE_PER_PULSE (Supercal5IOEnergyPulseFactorDisplayUnit.MEGA_JOULE_PER_PULSE),
    
    /**
     * p/MJ Unit
     */
    @TranslationKey("p/MJ")
    PULSE_PER_MEGA_JOULE (Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_MEGA_JOULE),
    
    /**
     * kBtu/p Unit
     */
    @TranslationKey("kBtu/p")
    KILO_BTU_PER_PULSE (Supercal5IOEnergyPulseFactorDisplayUnit.KILO_BTU_PER_PULSE),
    
    /**
     * p/kBtu Unit
     */
    @TranslationKey("p/kBtu")
    PULSE_PER_KILO_BTU (Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_KILO_BTU),
    
    /**
     * Mcal/p Unit
     */
    @TranslationKey("Mcal/p")
    MEGA_CAL_PER_PULSE (Supercal5IOEnergyPulseFactorDisplayUnit.MEGA_CAL_PER_PULSE),
    
    /**
     * p/Mcal Unit
     */
    @TranslationKey("p/Mcal")
    PULSE_PER_MEGA_CAL (Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_MEGA_CAL);
    
    /**
     * Copied from the wrapped constant rather than given here, so the codes are whatever the two
     * wrapped enums define. If a volume constant and an energy constant reported the same code,
     * id2type would keep only the later-declared one.
     */
    private int typeId;

    /**
     * The intersection bound makes the argument both a pulse-factor quantity and an
     * IntegerValueEnum. The constructor can therefore read the argument's code and also keep it as
     * the conversion delegate.
     */
    private <T extends PhysicalQuantity<? extends PulseFactor> & IntegerValueEnum>
    Supercal5OutputPulseFactorDisplayUnit(T pq){
            typeId = (pq).getIntegerValue();
            // This assigns the final field pq, declared further down. The constructor is the only
            // place it is set.
            this.pq = pq;
    }

    @Override
    public Integer getIntegerValue(){
            return typeId;
    }

    /**
     * Built in the static block after every constant is constructed. A lookup miss yields null.
     */
    private static Map<Integer, Supercal5OutputPulseFactorDisplayUnit> id2type = new HashMap<Integer, Supercal5OutputPulseFactorDisplayUnit>();
    static{
            for(Supercal5OutputPulseFactorDisplayUnit model : Supercal5OutputPulseFactorDisplayUnit.values()){
                    id2type.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5OutputPulseFactorDisplayUnit fromIntegerValue(Integer i){
            return id2type.get(i);
    }

    public String getId(){
            return this.name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }

    /**
     * The wildcard type parameter is why the methods below cast to the raw PhysicalQuantity type.
     * Without the cast, a plain BigDecimal could not be passed to toBaseUnit or fromBaseUnit.
     */
    private final PhysicalQuantity<? extends PulseFactor> pq;

    @SuppressWarnings("rawtypes")
    @Override
    public BigDecimal toBaseUnit(BigDecimal value) {
        // The raw cast only drops the generic bound. The result is whatever the wrapped unit's own
        // conversion returns, so M3_PER_PULSE converts exactly as
        // Supercal5IOVolumePulseFactorDisplayUnit.M3_PER_PULSE does.
        PhysicalQuantity pulseFactor = (PhysicalQuantity)pq;
        return pulseFactor.toBaseUnit(value);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public BigDecimal fromBaseUnit(BigDecimal value) {
        // This is the inverse of toBaseUnit and is passed through to the same wrapped constant.
        return ((PhysicalQuantity)pq).fromBaseUnit(value);
    }

    @Override
    public String getUnit() {
        // Returns the wrapped unit's symbol, which may differ from this constant's TranslationKey
        // text.
        return ((PhysicalQuantity)pq).getUnit();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public PhysicalQuantity get() {
        // Exposes the wrapped constant itself, so callers can reach the underlying volume or
        // energy unit and its own enum.
        return pq;
    }

}
