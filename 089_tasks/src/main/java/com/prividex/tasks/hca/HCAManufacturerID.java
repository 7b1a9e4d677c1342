/*
 * Maps the two manufacturer ID codes to named constants and back; id2type is built from values()
 * at class load and read by fromIntegerValue, so a code with no constant gives null.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCAManufacturerID implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("SON")
    SON(61005),
    @TranslationKey("DFS")
    DFS(4307);


    private int typeId;

    /**
     * Set only by the two-argument constructor, which neither constant calls, so getCapacity
     * returns 0.
     */
    private int capacity;

    private static Map<Integer, HCAManufacturerID> id2type = new HashMap<Integer, HCAManufacturerID>();

    static {
        for(HCAManufacturerID model : values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    HCAManufacturerID(int val, int cap) {
        typeId = val;
        this.capacity = cap;
    }

    HCAManufacturerID(int val) {
        typeId = val;

    }


    @Override
    public Integer getIntegerValue() {
        return typeId;
    }


    public Integer getCapacity() {
        return capacity;
    }


    public static HCAManufacturerID fromIntegerValue(Integer i) {
        // Any code other than 61005 or 4307, or null, yields null.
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
