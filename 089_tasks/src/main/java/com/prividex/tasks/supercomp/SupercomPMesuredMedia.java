/*
 * Gives each medium of the codec's Medium enum a counterpart constant whose integer value is that
 * medium's value, and resolves constants from that integer through a static map filled once when
 * the class loads.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomPMesuredMedia implements ITranslateableEnum<SupercomPMesuredMedia>, IntegerValueEnum {

    OTHER(Medium.OTHER),
    OIL(Medium.OIL),
    ELECTRICITY(Medium.ELECTRICITY),
    GAS(Medium.GAS),
    HEAT(Medium.HEAT),
    STEAM(Medium.STEAM),
    WARM_WATER(Medium.WARM_WATER),
    WATER(Medium.WATER),
    COMPRESSED_AIR(Medium.COMPRESSED_AIR),
    COOLING_RETURN(Medium.COOLING_RETURN),
    COOLING_FLOW(Medium.COOLING_FLOW),
    HEAT_FLOW(Medium.HEAT_FLOW),
    HEAT_COOLING(Medium.HEAT_COOLING),
    HOT_WATER(Medium.HOT_WATER),
    COLD_WATER(Medium.COLD_WATER),
    UNKNOWN(Medium.UNKNOWN);

    private final int unitId;
    private final Medium medium;
    private static Map<Integer, SupercomPMesuredMedia> id2model;

    SupercomPMesuredMedia(Medium med) {
        // The medium's value is cast to int so it can act both as the map key and as the integer
        // value.
        this.unitId = (int) med.getValue();
        this.medium = med;
    }

    static{
        id2model = new HashMap<Integer, SupercomPMesuredMedia>();
        for (SupercomPMesuredMedia model : SupercomPMesuredMedia.values()) {
            // If two media shared a value, the later constant would replace the earlier one in the
            // map.
            id2model.put(model.getIntegerValue(), model);
        }
    }


    @Override
    public Integer getIntegerValue() {
        return unitId;
    }

    public String getName(){
        // Returns the name of the wrapped Medium constant, which here matches this constant's own
        // name.
        return medium.name();
    }


    /**
     * Returns null for a value that no constant carries.
     */
    public static SupercomPMesuredMedia fromIntegerValue(Integer i) {
        return id2model.get(i);
    }


    private static final String recordNamePrefix = "Volume";

}
