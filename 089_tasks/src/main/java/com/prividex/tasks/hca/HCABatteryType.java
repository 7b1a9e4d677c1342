/*
 * Lists HCA battery types with codes 0 to 4. Each exposes its code as an Integer, as a long and as
 * a name-based id for M-Bus encoding and translation, and fromIntegerValue turns a code back into
 * a constant through a static map filled when the class loads.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCABatteryType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

    @TranslationKey("Condition fixed") CONDITION_FIXED(0),
    @TranslationKey("FDK - CR 14250SE (Eastern countries profil)") FDK_CR_14250SE_EASTERN(1),
    @TranslationKey("FDK - CR 2/3 8L  (Eastern countries profil)") FDK_CR_238L_EASTERN(2),
    @TranslationKey("FDK - CR 14250SE (Mediterranean profil)") FDK_CR_14250SE_MED(3),
    @TranslationKey("FDK - CR 2/3 8L  (Mediterranean profil)")  FDK_CR_238L_MED(4);

    private int typeId;
    private int capacity;
    private static Map<Integer, HCABatteryType> id2type = new HashMap<>();

    static {
        // Runs once, after all constants exist; the codes are distinct, so no entry overwrites
        // another.
        for (HCABatteryType model : values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    HCABatteryType(int val, int cap) {
        typeId = val;
        capacity = cap;
    }

    HCABatteryType(int val) {
        typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    public Integer getCapacity() {
        return capacity;
    }

    /**
     * Returns null for an unknown code such as 5, and for null.
     */
    public static HCABatteryType fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    /**
     * Uses the constant name, for example FDK_CR_14250SE_MED, rather than the translation key.
     */
    public String getId() {
        return this.name();
    }

    public long getValue() {
        return this.getIntegerValue();
    }
}
