/*
 * Maps integer module ids to module types, and each type may own several ids. The static block
 * flattens every constant's id list into one map, which fromIntegerValue reads.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5Module implements ITranslateableEnum {
    @TranslationKey("None")
    NONE(0x7FFF),
    @TranslationKey("D/A")
    DA(0x1381),
    @TranslationKey("M-Bus")
    MBUS(0xAB3),
    @TranslationKey("Relay")
    RELAY(0x48AC),
    @TranslationKey("Input")
    INPUT(0x25D0),
    @TranslationKey("BACnet")
    BACKNET(0x823),
    @TranslationKey("LoRa")
    LORA(0x31EA, 0x31E6, 0x31F2, 0x31E4, 0x31E5),
    @TranslationKey("ModBus")
    MODBUS(0x35E4),
    @TranslationKey("Not detected")
    NOT_DETECTED(0xFF0000);

    private int[] validModuleIds;

    Supercal5Module(int... val) {
        validModuleIds = val;
    }

    public int[] getValidModuleIds() {
        return validModuleIds;
    }

    private static Map<Integer, Supercal5Module> id2module = new HashMap<>();

    static {
        // All five of LORA's ids resolve to LORA. An id listed under two constants would keep the
        // one declared later.
        for (Supercal5Module model : Supercal5Module.values()) {
            for (int _id : model.getValidModuleIds()) {
                id2module.put(_id, model);
            }
        }
    }

    /**
     * Unknown ids and null give null, as HashMap.get does for an absent key.
     */
    public static Supercal5Module fromIntegerValue(Integer i) {
        return id2module.get(i);
    }
}
