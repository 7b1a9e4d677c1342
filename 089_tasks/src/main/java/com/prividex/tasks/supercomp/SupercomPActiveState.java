/*
 * Maps the integer codes 1 and 0 to open and closed states, with translation keys for display
 * text. Through getValue, it also gives the same code as a long for M-Bus use.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomPActiveState implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("Open") OPEN(1), @TranslationKey("Closed") CLOSED(0);

    private int typeId;

    /**
     * Built from every constant; codes other than 0 and 1 give null.
     */
    private static Map<Integer, SupercomPActiveState> id2type = new HashMap<Integer, SupercomPActiveState>();

    static {
        for (SupercomPActiveState model : SupercomPActiveState.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomPActiveState(int val) {
        this.typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return this.typeId;
    }

    public static SupercomPActiveState fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // The constant's name, for example "OPEN", not its translation key.
        return name();
    }

    @Override
    public long getValue() {
        // For example, CLOSED gives 0L.
        return getIntegerValue().intValue();
    }
}
