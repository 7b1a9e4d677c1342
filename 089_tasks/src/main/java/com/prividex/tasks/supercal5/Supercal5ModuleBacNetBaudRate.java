/*
 * Lists the baud rate choices with the integer code stored for each, and turns codes back into
 * constants through a map built once at class load.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5ModuleBacNetBaudRate implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("None")
    BAUD_NO_BAUD(0),
    @TranslationKey("9600 bit/s")
    BAUD_9600(3),
    @TranslationKey("19200 bit/s")
    BAUD_19200(4),
    @TranslationKey("38400 bit/s")
    BAUD_38400(5),
    @TranslationKey("57600 bit/s")
    BAUD_57600(6),
    @TranslationKey("76800 bit/s")
    BAUD_76800(7),
    @TranslationKey("115200 bit/s")
    BAUD_115200(8),
    @TranslationKey("Auto")
    BAUD_AUO(9);

    private int typeId;
	
    Supercal5ModuleBacNetBaudRate(int val) {
    	typeId = val;
    }
    
    @Override
    public Integer getIntegerValue() {
        return typeId;
    }
	
    private static Map<Integer, Supercal5ModuleBacNetBaudRate> id2type = new HashMap<>();
    static {
        for (Supercal5ModuleBacNetBaudRate model : Supercal5ModuleBacNetBaudRate.values()) {
            id2type.put(model.getIntegerValue(), model);
		}  
    }

    /**
     * Codes 1 and 2, and any other code without a constant, give null.
     */
    public static Supercal5ModuleBacNetBaudRate fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant's Java name, such as BAUD_AUO, not its translation key.
        return this.name();
    }

    @Override
    public long getValue() {
        // Widens the code to long for MbusEnum; for example, BAUD_115200 gives 8.
        return getIntegerValue();
    }

    
}
