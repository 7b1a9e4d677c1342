/*
 * Frame layouts coded 1 to 6: short and long frames for the counters and for two slaves. Each code
 * maps back to its constant through a static lookup, and translation keys give the display text.
 * getValue returns the code as a long for M-Bus use.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomPFrameConfiguration implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    /**
     * Codes do not follow declaration order: COUNTERS_LONG is declared second with code 4, and
     * SLAVE1_SHORT third with code 2. Use getIntegerValue, not ordinal, for the wire value.
     */
    @TranslationKey("Counters short frame") COUNTERS_SHORT(1, 16,
            SupercomPMbusRecordId.values()), @TranslationKey("Counters long frame") COUNTERS_LONG(
            4, 32,
                    SupercomPMbusRecordId.values()), @TranslationKey("Slave 1 short frame") SLAVE1_SHORT(2, 16,
                            SupercomPSlaveMbusRecordId.values()), @TranslationKey("Slave 1 long frame") SLAVE1_LONG(
                                    5, 32,
                                    SupercomPSlaveMbusRecordId.values()), @TranslationKey(
                                            "Slave 2 short frame") SLAVE2_SHORT(3, 16,
                                            SupercomPSlaveMbusRecordId.values()), @TranslationKey(
                                                    "Slave 2 long frame") SLAVE2_LONG(6, 32,
                                                            SupercomPSlaveMbusRecordId.values());

    private int typeId;

    /**
     * Built from every constant; a code of 0 or above 6 gives null.
     */
    private static Map<Integer, SupercomPFrameConfiguration> id2type = new HashMap<Integer, SupercomPFrameConfiguration>();

    static {
        for (SupercomPFrameConfiguration model : SupercomPFrameConfiguration.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomPFrameConfiguration(int val, int len, @SuppressWarnings("rawtypes") Enum[] values) {
        this.typeId = val;
    }

    @Override
    public Integer getIntegerValue() {
        return this.typeId;
    }

    public static SupercomPFrameConfiguration fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant name, for example "SLAVE2_LONG", not the translation key.
        return name();
    }

    @Override
    public long getValue() {
        // For example, SLAVE2_SHORT gives 3L.
        return getIntegerValue().intValue();
    }
}
