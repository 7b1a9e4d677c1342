/*
 * Counter modes coded 0 to 2 (not counting, up, down), with translation keys. A static lookup maps
 * codes back to constants, and getValue gives the code as a long.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomPCounterMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("Not counting") NOT_COUNTING(0), @TranslationKey("Counting up") COUNTING_UP(
            1), @TranslationKey("Counting down") COUNTING_DOWN(2);

    private int typeId;

    /**
     * Built from every constant; codes outside 0 to 2 give null.
     */
    private static Map<Integer, SupercomPCounterMode> id2type = new HashMap<Integer, SupercomPCounterMode>();

    static {
        for (SupercomPCounterMode model : SupercomPCounterMode.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomPCounterMode(int val) {
        this.typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return this.typeId;
    }

    public static SupercomPCounterMode fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant name, for example "COUNTING_UP", not the translation key.
        return name();
    }

    @Override
    public long getValue() {
        // For example, COUNTING_DOWN gives 2L.
        return getIntegerValue().intValue();
    }
}
