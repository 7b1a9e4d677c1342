/*
 * Lists the confirm modes (disabled, enabled, once or twice a day) with their integer codes 0 to 3
 * and translation keys. A static map built at class load resolves a code back to its constant, and
 * getValue returns the same code as a long.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomW2LConfirmMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("Disabled")
    DISABLED(0),
    @TranslationKey("Enabled")
    ENABLED(1),
    @TranslationKey("Once a day")
    ONE_TIME_PER_DAY(2),
    @TranslationKey("Twice a day")
    TWO_TIMES_PER_DAY(3);

    private int typeId;

    private static Map<Integer, SupercomW2LConfirmMode> id2type = new HashMap<Integer, SupercomW2LConfirmMode>();

    static {
        for (SupercomW2LConfirmMode model : SupercomW2LConfirmMode.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomW2LConfirmMode(int val) {
        typeId = val;
    }

    public Integer getIntegerValue() {
        return typeId;
    }

    public static SupercomW2LConfirmMode fromIntegerValue(Integer i) {
        // An unknown code, e.g. 4, is absent from the map and yields null.
        return id2type.get(i);
    }

    public String getId() {
        return name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }

}
