/*
 * Groups the pulse-factor display units by physical kind: dimensionless, volume or energy. Each
 * constant holds the full values() array of the matching unit enum, so callers can offer the unit
 * choices that fit a pulse-factor type. There is no integer code or reverse lookup here.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.units.conversion.PhysicalQuantity;

/**
 * Supercal5 pulse factor unit type definitions
 *
 */
public enum Supercal5PulseFactorUnitType implements ITranslateableEnum {
    
    /**
     * Unit per pulse
     */
     @TranslationKey("u/p")
    SC5_PF_TYPE_UNIT_PER_PULSE (Supercal5IODimensionlessPulseFactorDisplayUnit.values()),
    
    /**
     * cubic meter per pulse
     */
    @TranslationKey("m3/p")
    SC5_PF_TYPE_M3_PER_PULSE (Supercal5IOVolumePulseFactorDisplayUnit.values()),
    
    /**
     * joule per pulse
     */
    @TranslationKey("J/p")
    SC5_PF_TYPE_JOULE_PER_PULSE (Supercal5IOEnergyPulseFactorDisplayUnit.values());

    /**
     * Each values() call produces its own array. The getter hands that array out directly, so a
     * caller that writes into it changes what every later caller sees.
     */
    private PhysicalQuantity[] myDisplayUnits;
    
    private Supercal5PulseFactorUnitType(PhysicalQuantity[] units){
        myDisplayUnits = units; 
    }
    
    public PhysicalQuantity[] getPulseFactorDisplayUnits(){
        return myDisplayUnits;
    }
}
