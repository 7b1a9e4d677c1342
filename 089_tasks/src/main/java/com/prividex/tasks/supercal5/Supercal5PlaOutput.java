/*
 * Lists the targets a PLA output can drive: two tariff slots, six hardware outputs and one freeze
 * input. Each target carries a code and a category from the nested Supercal5PlaOutputType. The
 * codes run from 0x00 to 0x07, then jump to 0x0F for FREEZE_IN0. A static map gives the reverse
 * lookup from code to constant, and getType lets callers branch on the category.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * S5 possible PLA outputs.
 */
public enum Supercal5PlaOutput implements IntegerValueEnum, MbusEnum, ITranslateableEnum{
    
    /**
     * Tariff 1 output
     */
    @TranslationKey("Tariff 1")
    TARIFF_1 (0x00, Supercal5PlaOutputType.TARIFF),
    
    /**
     * Tariff 2 output
     */
    @TranslationKey("Tariff 2")
    TARIFF_2 (0x01, Supercal5PlaOutputType.TARIFF),
    
    /**
     * Hardware output OUT1 
     */
    @TranslationKey("OUT1")
    OUTPUT_B1 (0x02, Supercal5PlaOutputType.HARDWARE),
    
    /**
     * Hardware output OUT2 
     */
    @TranslationKey("OUT2")
    OUTPUT_B2 (0x03, Supercal5PlaOutputType.HARDWARE),

    /**
     * Hardware output OUT3 
     */
    @TranslationKey("OUT3")
    OUTPUT_B3 (0x04, Supercal5PlaOutputType.HARDWARE),

    /**
     * Hardware output OUT4 
     */
    @TranslationKey("OUT4")
    OUTPUT_B4 (0x05, Supercal5PlaOutputType.HARDWARE),
    
    /**
     * Hardware output OUT5 
     */
    @TranslationKey("OUT5")
    OUTPUT_B5 (0x06, Supercal5PlaOutputType.HARDWARE),

    /**
     * Hardware output OUT6 
     */
    @TranslationKey("OUT6")
    OUTPUT_B6 (0x07, Supercal5PlaOutputType.HARDWARE),
    
    /**
     * Freeze input 0 
     */
    @TranslationKey("Freeze IN0")
    FREEZE_IN0 (0x0F, Supercal5PlaOutputType.FREEZE);
    
        
    /**
     * The codes are not contiguous. Nothing is defined for 0x08 to 0x0E, so fromIntegerValue
     * returns null for those codes.
     */
    private int positionId;
    /**
     * Set once in the constructor. It lets callers tell tariff, hardware and freeze targets apart
     * without comparing codes. For example, TARIFF_1 and TARIFF_2 both report TARIFF.
     */
    private Supercal5PlaOutputType type;

    /**
     * S5 Output type
     */
    public static enum Supercal5PlaOutputType {
        
        /**
         * Tariffs
         */
        TARIFF,
        
        /**
         * Outputs
         */
        HARDWARE, 
        
        /**
         * Inputs
         */
        FREEZE
    }
    
    Supercal5PlaOutput(int val, Supercal5PlaOutputType type){
            positionId = val;
            this.type = type;
    }

    @Override
    public Integer getIntegerValue(){
            return positionId;
    }

    /**
     * Built from values() when the class loads. Each code maps to exactly one constant, since no
     * two constants share a code.
     */
    private static Map<Integer, Supercal5PlaOutput> id2position = new HashMap<Integer, Supercal5PlaOutput>();
    static{
            for(Supercal5PlaOutput model : Supercal5PlaOutput.values()){
                    id2position.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5PlaOutput fromIntegerValue(Integer i){
            return id2position.get(i);
    }

    public String getId(){
            return this.name();
    }
    @Override
    public long getValue() {
        return getIntegerValue();
    }
    /**
     * 
     * @return S5 Output type
     */
    public Supercal5PlaOutputType getType() {
        // Returns the category fixed for this constant, never null for the constants declared
        // above.
        return type;
    }
}
