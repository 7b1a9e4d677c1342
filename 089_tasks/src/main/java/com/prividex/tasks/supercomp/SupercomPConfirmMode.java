/*
 * Confirm modes coded 0 to 3 (disabled, enabled, once a day, twice a day), with translation keys.
 * A static lookup maps codes to constants, and getValue gives the code as a long.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomPConfirmMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("Disabled") DISABLED(0), @TranslationKey("Enabled") ENABLED(1), @TranslationKey(
            "Once a day") ONE_TIME_PER_DAY(2), @TranslationKey("Twice a day") TWO_TIMES_PER_DAY(3);

    private int typeId;

    /**
     * Built from every constant; codes outside 0 to 3 give null.
     */
    private static Map<Integer, SupercomPConfirmMode> id2type = new HashMap<Integer, SupercomPConfirmMode>();

    static {
        for (SupercomPConfirmMode model : SupercomPConfirmMode.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomPConfirmMode(int val) {
        this.typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return this.typeId;
    }

    public static SupercomPConfirmMode fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant name, for example "ONE_TIME_PER_DAY", not the translation key.
        return name();
    }

    @Override
    public long getValue() {
        // For example, TWO_TIMES_PER_DAY gives 3L.
        return getIntegerValue().intValue();
    }
}
