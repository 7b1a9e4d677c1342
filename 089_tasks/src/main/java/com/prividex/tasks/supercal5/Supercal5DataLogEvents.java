/*
 * Describes the Supercal5 event series of the data log as bit masks over a 64-bit word, so one
 * long can carry many conditions at once. isSet, set and clear pass each constant's mask to
 * BitMaskUtil. fromNumber maps an exact mask back to its constant through a map filled at class
 * load. Every constant has storage size 4, no record key templates and no storage periods.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Supercal5DataLogEvents implements Supercal5DataLogSeriesEnum<Supercal5DataLogEvents>, ITranslateableEnum{
	/**
	 * Most conditions take a two-bit field, starting at bits 0 and 1 and moving up two bits per
	 * constant. COVER_OPENED and COVER_CLOSED are single bits 20 and 21, and bits 28 and 29 belong
	 * to no constant.
	 */
	@TranslationKey("AD referense 1")
	AD_REF_1           (0b00000000000000000000000000000011),
    @TranslationKey("AD referense 2")
    AD_REF_2           (0b00000000000000000000000000001100),
    @TranslationKey("AD pt sensor 1")
    AD_PT_SENSOR_1     (0b00000000000000000000000000110000),
    @TranslationKey("AD pt sensor 2")
    AD_PT_SENSOR_2     (0b00000000000000000000000011000000),
    @TranslationKey("Temperature 1 min")
    TEMP_1_MIN         (0b00000000000000000000001100000000),
    @TranslationKey("Temperature 1 max")
    TEMP_1_MAX         (0b00000000000000000000110000000000),
    @TranslationKey("Temperature 2 min")
    TEMP_2_MIN         (0b00000000000000000011000000000000),
    @TranslationKey("Temperature 2 max")
    TEMP_2_MAX         (0b00000000000000001100000000000000),
    @TranslationKey("Temperature")
    TEMPERATURE        (0b00000000000000110000000000000000),
    @TranslationKey("Flow saturation")
    FLOW_SATURATION    (0b00000000000011000000000000000000),
    @TranslationKey("Case opened")
    COVER_OPENED       (0b00000000000100000000000000000000),
    @TranslationKey("Case closed")
    COVER_CLOSED       (0b00000000001000000000000000000000),
    @TranslationKey("Mains failure")
    MAINS_FAILURE      (0b00000000110000000000000000000000),
    @TranslationKey("Module 1")
    MODULE1            (0b00000011000000000000000000000000),
    @TranslationKey("Module 2")
    MODULE2            (0b00001100000000000000000000000000),
    /**
     * The L suffix keeps bits 30 and 31 as the positive long 3221225472. As a plain int literal
     * the value would be negative and would widen to a long with all upper 32 bits set.
     */
    @TranslationKey("Radio")
    RADIO              (0b11000000000000000000000000000000L),
    /**
     * These last three share bits 32 and 33: AWAKE_RESET is bit 32 alone, SEALED is bit 33 alone
     * and UNSEALED is both, so UNSEALED's mask equals the other two combined.
     */
    @TranslationKey("Awake from reset")
    AWAKE_RESET        (0b0000000000000000000000000000000100000000000000000000000000000000L),
    @TranslationKey("Device sealed")
    SEALED             (0b0000000000000000000000000000001000000000000000000000000000000000L),
    @TranslationKey("Device unsealed")
    UNSEALED           (0b0000000000000000000000000000001100000000000000000000000000000000L);
    

	private long mask;
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private int storageSize;
	
	/**
	 * Defaults the storage size to 4; no constant uses the two-argument form.
	 */
	Supercal5DataLogEvents(long val) {
        this(val, 4);
    }

    Supercal5DataLogEvents(long val, int size) {
        mask = val;
        storageSize = size;
    }

	public Number getMask() {
		return mask;
	}

	public boolean isSet(Number value) {
		return BitMaskUtil.isSet(value, getMask());
    }

    public Number set(Number value) {
		return BitMaskUtil.set(value, getMask());
    }

    public Number clear(Number value) {
        return BitMaskUtil.clear(value, getMask());
    }
    
    private static Map<Long, Supercal5DataLogEvents> id2position = new HashMap<Long, Supercal5DataLogEvents>();
    static {
        for (Supercal5DataLogEvents model : values()) {
            id2position.put(model.getMask().longValue(), model);
        }
    }

    /**
     * Matches only whole masks: 0b1100 gives AD_REF_2, but a combined word such as 0b1111 gives
     * null. A null argument throws NullPointerException on longValue().
     */
    public static Supercal5DataLogEvents fromNumber(Number i) {
        return id2position.get(i.longValue());
    }

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		return new ArrayList<DataLogStoragePeriodEnum>();
	}

	public DataLogSeriesEnum<Supercal5DataLogEvents>[] getSeries() {
		return Supercal5DataLogEvents.values();
	}

	public int getStorageSize() {
		return storageSize;
	}

    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }

}
