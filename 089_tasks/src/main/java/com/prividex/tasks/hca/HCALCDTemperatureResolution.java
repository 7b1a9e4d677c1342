/*
 * Maps the two LCD temperature resolution settings to their codes, 0 and 1, and back; id2type is
 * filled from values() once at class load and fromIntegerValue reads it.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Device settings.
 */
public enum HCALCDTemperatureResolution implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("0.1°C")
    TENTHS(0),
    @TranslationKey("0.01°C")
    HUNDREDTHS(1);


    private int typeId;

    /**
     * Only the two-argument constructor sets this; both constants use the one-argument form, so
     * getCapacity returns 0 for each.
     */
    private int capacity;

    private static Map<Integer, HCALCDTemperatureResolution> id2type = new HashMap<Integer, HCALCDTemperatureResolution>();

    static {
        for(HCALCDTemperatureResolution model : values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    HCALCDTemperatureResolution(int val, int cap) {
        typeId = val;
        this.capacity = cap;
    }

    HCALCDTemperatureResolution(int val) {
        typeId = val;

    }


    @Override
    public Integer getIntegerValue() {
        return typeId;
    }


    public Integer getCapacity() {
        return capacity;
    }


    public static HCALCDTemperatureResolution fromIntegerValue(Integer i) {
        // Unknown codes and null both give null, since HashMap.get returns null for absent keys
        // and no null key is stored.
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
