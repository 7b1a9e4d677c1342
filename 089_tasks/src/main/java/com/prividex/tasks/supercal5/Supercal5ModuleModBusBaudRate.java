/*
 * Maps Modbus baud rate codes to constants and back. The static block fills id2type from each
 * constant's code, and fromIntegerValue reads that map.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Baud rate of the Modbus serial line; the codes are the same device codes as the BACnet module's.
 */
public enum Supercal5ModuleModBusBaudRate implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("2400 bit/s")
    BAUD_2400(1),
    @TranslationKey("4800 bit/s")
    BAUD_4800(2),
    @TranslationKey("9600 bit/s")
    BAUD_9600(3),
    @TranslationKey("19200 bit/s")
    BAUD_19200(4),
    @TranslationKey("38400 bit/s")
    BAUD_38400(5),
    @TranslationKey("57600 bit/s")
    BAUD_57600(6),
    /**
     * The codes are not contiguous: 7 is skipped, so fromIntegerValue(7) returns null, as do 0 and
     * anything above 8.
     */
    @TranslationKey("115200 bit/s")
    BAUD_115200(8);

    private int typeId;

    Supercal5ModuleModBusBaudRate(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    private static Map<Integer, Supercal5ModuleModBusBaudRate> id2type = new HashMap<>();
    static {
        for (Supercal5ModuleModBusBaudRate model : Supercal5ModuleModBusBaudRate.values()) {
            // Runs after all constants are built, so the map is complete before any lookup.
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Returns null for codes without an entry and for null.
     */
    public static Supercal5ModuleModBusBaudRate fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant name, such as BAUD_9600, not the code or the bit rate.
        return this.name();
    }

    @Override
    public long getValue() {
        // Gives the same code as getIntegerValue, widened to long; BAUD_115200 gives 8.
        return getIntegerValue();
    }
}
