/*
 * Decodes the power supply code reported by the device into a constant. The codes are sparse:
 * 0x01, 0x06, 0x07 and 0x0C, plus 0xFF00 for not detected, which needs more than one byte. Unlike
 * most enums in this package, it offers only the code and the reverse lookup, with no getId or
 * getValue.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible Supercal5 power supply types
 *
 */
public enum Supercal5PowerSupply implements IntegerValueEnum, ITranslateableEnum{
 
    /**
     * D-cell power supply 
     */
    @TranslationKey("D cell")
    D_CELL (0x01),
    
    /**
     * 90-240 VAC power supply 
     */
    @TranslationKey("90-240VAC")
    VAC (0x06),

    /**
     * 12-24 VDC power supply 
     */
    @TranslationKey("12-24VDC")
    VDC (0x07),
    
    /**
     * no power supply detected 
     */
    @TranslationKey("None")
    NONE (0x0C),
    
    /**
     * Not detected 
     */
    @TranslationKey("Not detected")
    NOT_DETECTED (0xFF00);

    
    /**
     * Holds the device code. NOT_DETECTED uses 0xFF00, which lies outside the single-byte range of
     * the others.
     */
    private int psId;

    Supercal5PowerSupply(int val){
            psId = val;
    }

    @Override
    public Integer getIntegerValue(){
            return psId;
    }

    /**
     * A miss returns null, not NOT_DETECTED. For example, 0x02 resolves to null.
     */
    private static Map<Integer, Supercal5PowerSupply> id2type = new HashMap<Integer, Supercal5PowerSupply>();
    static{
            for(Supercal5PowerSupply model : Supercal5PowerSupply.values()){
                    id2type.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5PowerSupply fromIntegerValue(Integer i){
            return id2type.get(i);
    }
}
