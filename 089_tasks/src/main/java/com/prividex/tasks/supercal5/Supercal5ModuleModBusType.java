/*
 * Maps the ModBus variant codes to enum constants. Each constant keeps its code for
 * getIntegerValue and the long getValue, and getId returns the constant name. A static map built
 * from values() when the class loads gives the reverse lookup from code to constant.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible ModBus/RTU version variants:<br> 
 * <b>0x01</b> • RTU<br> 
 * <b>0x02</b> • ASCII<br> 
 *
 */
public enum Supercal5ModuleModBusType implements IntegerValueEnum, MbusEnum, ITranslateableEnum{
    
    /**
     * RTU
     */
    @TranslationKey("RTU")
    RTU (0x01),
    
    /**
     * ASCII
     */
    @TranslationKey("ASCII")
    ASCII (0x02);
    
    private int typeId;

    private Supercal5ModuleModBusType(int val){
            typeId = val;
    }

    @Override
    public Integer getIntegerValue(){
            return typeId;
    }

    /**
     * Filled once after all constants exist. fromIntegerValue returns null for any code not
     * listed, such as 0x00 or 0x03.
     */
    private static Map<Integer, Supercal5ModuleModBusType> id2type = new HashMap<Integer, Supercal5ModuleModBusType>();
    static{
            for(Supercal5ModuleModBusType model : Supercal5ModuleModBusType.values()){
                    id2type.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5ModuleModBusType fromIntegerValue(Integer i){
            return id2type.get(i);
    }

    public String getId(){
            return this.name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }
    
}
