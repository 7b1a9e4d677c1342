/*
 * Maps the parity codes 0, 1 and 2 to constants and back. A static block fills id2type once all
 * constants exist, so fromIntegerValue is a plain map lookup. getValue widens the same code to
 * long for the M-Bus side.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Parity of the Modbus and BACnet MS/TP serial line, as coded in the module configuration record.
 */
public enum Supercal5ModuleModBusParity implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("None")
    NONE(0),
    @TranslationKey("Even")
    EVEN(1),
    @TranslationKey("Odd")
    ODD(2);

    private int typeId;

    Supercal5ModuleModBusParity(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    private static Map<Integer, Supercal5ModuleModBusParity> id2type = new HashMap<>();
    static {
        for (Supercal5ModuleModBusParity model : Supercal5ModuleModBusParity.values()) {
            // Codes are unique, so no put replaces another.
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Returns null for codes without an entry and for null.
     */
    public static Supercal5ModuleModBusParity fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // The id is the constant name, such as "EVEN", not the numeric code.
        return this.name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }
}
