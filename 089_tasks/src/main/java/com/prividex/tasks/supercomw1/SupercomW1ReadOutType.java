/*
 * Enumerates the on-demand read-out types, each keyed by the application reset value it sends and
 * holding a frame count. A static map built after the constants turns that integer back into a
 * constant.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * On demand read out types
 * 
 */
public enum SupercomW1ReadOutType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    /**
     * Its integer value is W1ApplicationReset.ALL's value, 0, so fromIntegerValue(0) returns this
     * constant; two constants with the same reset value would overwrite each other in the map.
     */
    @TranslationKey("All values")              ALL_VALUES   (W1ApplicationReset.ALL.getValue(),   1);
    
    private int appReset;
    private int numberOfFrames;
    private static Map<Integer, SupercomW1ReadOutType> id2type = new HashMap<Integer, SupercomW1ReadOutType>();
    static {
        for (SupercomW1ReadOutType model : SupercomW1ReadOutType.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    SupercomW1ReadOutType(int app, int frames)
    {
        appReset = app;
        numberOfFrames = frames;
    }

    @Override
    public Integer getIntegerValue () {
        return appReset;
    }
   
    public static SupercomW1ReadOutType fromIntegerValue (Integer i) {
        return id2type.get(i);
    }

    public String getId () {
        return name();
    }

    @Override
    public long getValue () {
        return getIntegerValue().intValue();
    }
    
    public int getNumberOfFrames() {
        return numberOfFrames;
    }

}
