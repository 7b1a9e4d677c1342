/*
 * Lists the display units for temperature differences, with Kelvin as code 0 and Fahrenheit as
 * code 1, and exposes them through IntegerValueEnum and MbusEnum. fromIntegerValue maps a code
 * back through a map filled at class load and returns null for any other code.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5DeltaTemperatureDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("Kelvin")
	KELVIN (0),
	@TranslationKey("Fahrenheit")
    FAHRENHEIT (1);

	private int typeId;

    Supercal5DeltaTemperatureDisplayUnit(int val) {
		typeId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}
	
	private static Map<Integer, Supercal5DeltaTemperatureDisplayUnit> id2type = new HashMap<Integer, Supercal5DeltaTemperatureDisplayUnit>();
	static {
	    for (Supercal5DeltaTemperatureDisplayUnit model : values()) {
	      id2type.put(model.getIntegerValue(), model);
	    }
	}
	public static Supercal5DeltaTemperatureDisplayUnit fromIntegerValue(Integer i) {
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
