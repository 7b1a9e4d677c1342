/*
 * Enumerates the conditions a PLA input can be assigned to, from NONE at 0x00 to STATE_INPUT at
 * 0x09. Each constant stores its code, a static map built when the class loads resolves a code
 * back to its constant, getId returns the constant name and getValue returns the code as a long.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible Supercal5 PLA input selectors:
 */
public enum Supercal5PlaInputSelector implements IntegerValueEnum, MbusEnum, ITranslateableEnum{
    
    /**
     * NONE - not assigned
     */
    @TranslationKey("None")
    NONE (0x00), 
    
    /**
     * POWER
     */
    @TranslationKey("Power")
    POWER (0x01),
    
    /**
     * FLOW
     */
    @TranslationKey("Flow")
    FLOW (0x02),
    
    /**
     * HIGH TEMP
     */
    @TranslationKey("High temperature")
    HIGH_TEMP (0x03),
    
    /**
     * LOW_TEMP
     */
    @TranslationKey("Low temperature")
    LOW_TEMP (0x04),
    
    /**
     * DELTA TEMP
     */
    @TranslationKey("Delta temperature")
    DELTA_TEMP (0x05),
    
    /**
     * TIME RANGE
     */
    @TranslationKey("Time Range")
    TIME_RANGE (0x06),
    
    /**
     * DAY RANGE
     */
    @TranslationKey("Day Range")
    DAY_RANGE (0x07),
    
    /**
     * ERROR
     */
    @TranslationKey("Error")
    ERROR (0x08),
    
    /**
     * STATE INPUT
     */
    @TranslationKey("State input")
    STATE_INPUT (0x09);
    
    /**
     * The codes run in declaration order from 0x00 to 0x09. Keeping them in a field instead of
     * using ordinal() means reordering the constants would not change the codes.
     */
    private int positionId;

    Supercal5PlaInputSelector(int val){
            positionId = val;
    }

    @Override
    public Integer getIntegerValue(){
            return positionId;
    }

    /**
     * Holds one entry per constant. A lookup for a code with no constant, such as 0x0A, returns
     * null.
     */
    private static Map<Integer, Supercal5PlaInputSelector> id2position = new HashMap<Integer, Supercal5PlaInputSelector>();
    static{
            for(Supercal5PlaInputSelector model : Supercal5PlaInputSelector.values()){
                    id2position.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5PlaInputSelector fromIntegerValue(Integer i){
            return id2position.get(i);
    }

    public String getId(){
            // Returns the Java constant name, such as "HIGH_TEMP", not the translation key "High
            // temperature".
            return this.name();
    }
    @Override
    public long getValue() {
        return getIntegerValue();
    }
    
}
