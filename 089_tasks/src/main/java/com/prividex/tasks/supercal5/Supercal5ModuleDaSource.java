/*
 * Maps D/A channel source codes 0 to 4 to constants, each carrying the physical unit its channel
 * limits are expressed in. A static map built from the codes serves fromIntegerValue, and getUnit
 * returns the unit under a wider generic type.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PowerUnit;
import com.prividex.units.conversion.Temperatures;

import java.util.HashMap;
import java.util.Map;

/**
 * Measured value a D/A module channel puts out; the unit is the one its minimum and maximum are
 * given in.
 */
public enum Supercal5ModuleDaSource implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
    @TranslationKey("Power")
    POWER(0, PowerUnit.KILO_WATT),
    @TranslationKey("Flow")
    FLOW(1, FlowUnit.M3_HOUR),
    @TranslationKey("Flow temperature")
    FLOW_TEMPERATURE(2, Temperatures.CELSIUSES),
    @TranslationKey("Return temperature")
    RETURN_TEMPERATURE(3, Temperatures.CELSIUSES),
    /**
     * The temperature difference uses kelvins, while the two single temperatures use degrees
     * Celsius.
     */
    @TranslationKey("Temperature difference")
    TEMPERATURE_DIFFERENCE(4, Temperatures.KELVINS);

    private int typeId;
    private PhysicalQuantity<?> unit;

    Supercal5ModuleDaSource(int val, PhysicalQuantity<?> unit) {
        typeId = val;
        this.unit = unit;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    @SuppressWarnings("unchecked")
    public PhysicalQuantity<PhysicalQuantity<?>> getUnit() {
        // The cast is unchecked and changes only the static type, so no runtime check backs the
        // wider type callers receive.
        return (PhysicalQuantity<PhysicalQuantity<?>>) unit;
    }

    private static Map<Integer, Supercal5ModuleDaSource> id2type = new HashMap<>();
    static {
        for (Supercal5ModuleDaSource model : Supercal5ModuleDaSource.values()) {
            // Codes are unique, so each constant keeps its own entry in the map.
            id2type.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Returns null for codes without an entry and for null.
     */
    public static Supercal5ModuleDaSource fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    public String getId() {
        // Returns the constant name, such as FLOW, not the code.
        return this.name();
    }

    @Override
    public long getValue() {
        // Gives the same code as getIntegerValue, widened to long.
        return getIntegerValue();
    }
}
