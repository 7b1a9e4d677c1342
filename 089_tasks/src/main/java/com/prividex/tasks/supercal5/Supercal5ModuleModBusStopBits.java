/*
 * Maps the stop-bit codes 1 and 2 to constants and back, and each code equals the number of stop
 * bits. id2type is filled in a static block after the constants are built, and getValue gives the
 * same code as long.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Stop bits of the Modbus and BACnet MS/TP serial line, as coded in the module configuration record.
 */
public enum Supercal5ModuleModBusStopBits implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("1 stop bit")
    ONE(1),
    @TranslationKey("2 stop bits")
    TWO(2);

    private int typeId;

    Supercal5ModuleModBusStopBits(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    private static Map<Integer, Supercal5ModuleModBusStopBits> id2type = new HashMap<>();
    static {
        for (Supercal5ModuleModBusStopBits model : Supercal5ModuleModBusStopBits.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Returns null for codes without an entry and for null.
     */
    public static Supercal5ModuleModBusStopBits fromIntegerValue(Integer i) {
        // Code 0 has no constant here, so fromIntegerValue(0) gives null.
        return id2type.get(i);
    }

    public String getId() {
        // Gives the constant name, for example "TWO", not the code.
        return this.name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }
}
