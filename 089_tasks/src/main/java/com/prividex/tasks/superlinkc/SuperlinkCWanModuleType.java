/*
 * Maps the integer codes a Superlink C reports for its WAN module to enum constants that carry
 * translation keys. A static table built once from values() lets fromIntegerValue turn a code back
 * into a constant.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable names of SuperLink C WAN module types.
 *
 */
public enum SuperlinkCWanModuleType implements IntegerValueEnum, ITranslateableEnum {

    @TranslationKey("None")
    NONE(0x0000),
    @TranslationKey("NB-IoT")
    NB_IOT(0x0001),
    @TranslationKey("LAN PoE")
    LAN_POE(0x0002),
    @TranslationKey("Not detected")
    NOT_DETECTED(0xFF00);

    private int psId;
    private static Map<Integer, SuperlinkCWanModuleType> id2type;

    static {
        id2type = new HashMap<Integer, SuperlinkCWanModuleType>();
        // The static block runs after every constant exists, so values() is complete; a repeated
        // code would let the later constant replace the earlier one.
        for (SuperlinkCWanModuleType model : SuperlinkCWanModuleType.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SuperlinkCWanModuleType(int val) {
        psId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return psId;
    }

    /**
     * Gives null for a code with no constant, such as 0x0003, and for null; 0xFF00 (65280) gives
     * NOT_DETECTED.
     */
    public static SuperlinkCWanModuleType fromIntegerValue(Integer i) {
        return id2type.get(i);
    }
}
