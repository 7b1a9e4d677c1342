/*
 * Resolves a wireless module code to a constant and lists the security modes each module type
 * supports. NONE, LORA and NOT_DETECTED allow only Supercal5SecurityMode.NONE. MFD adds MODE_5,
 * and WMBUS adds both MODE_5 and MODE_7. A static map gives the reverse lookup from code to
 * constant.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Wireless module type definition
 */
public enum Supercal5RadioType implements IntegerValueEnum, ITranslateableEnum{
 
    /**
     * No wireless module
     */
    @TranslationKey("None")
    NONE (0x00,new Supercal5SecurityMode[]{Supercal5SecurityMode.NONE}),
    
    /**
     * Wireless module type MFD 
     */
    @TranslationKey("Prividex")
    MFD (0x01, new Supercal5SecurityMode[]{Supercal5SecurityMode.NONE, Supercal5SecurityMode.MODE_5}),

    /**
     * Wireless module type wM-Bus
     */
    @TranslationKey("wM-Bus")
    WMBUS (0x02,new Supercal5SecurityMode[]{Supercal5SecurityMode.NONE, Supercal5SecurityMode.MODE_5, Supercal5SecurityMode.MODE_7}),
    /**
     * LoRa
     */
    @TranslationKey("LoRa")
    LORA (0x03,new Supercal5SecurityMode[]{Supercal5SecurityMode.NONE}),
    
    /**
     * Not detected 
     */
    @TranslationKey("Not detected")
    NOT_DETECTED (0xFF00,new Supercal5SecurityMode[]{Supercal5SecurityMode.NONE});

    
    /**
     * The code reported for the module. NOT_DETECTED uses 0xFF00, beyond the byte range of the
     * other codes.
     */
    private final int psId;
    /**
     * The reference is final, but the array's elements are not. getSecurityModes returns this same
     * array, so writes by a caller affect every later caller.
     */
    private final Supercal5SecurityMode[] secModes;
    
    Supercal5RadioType(int val, Supercal5SecurityMode[] modes){
            psId = val;
            secModes = modes;
    }

    @Override
    public Integer getIntegerValue(){
            return psId;
    }

    /**
     * Filled from values() when the class loads. A code with no constant, such as 0x04, makes
     * fromIntegerValue return null.
     */
    private static Map<Integer, Supercal5RadioType> id2type = new HashMap<Integer, Supercal5RadioType>();
    static{
            for(Supercal5RadioType model : Supercal5RadioType.values()){
                    id2type.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5RadioType fromIntegerValue(Integer i){
            return id2type.get(i);
    }

    /**
     * 
     * @return available security modes for the given wireless module type
     */
    public Supercal5SecurityMode[] getSecurityModes(){
        // Always non-empty for the declared constants, and always includes
        // Supercal5SecurityMode.NONE first.
        return secModes;
    }
}
