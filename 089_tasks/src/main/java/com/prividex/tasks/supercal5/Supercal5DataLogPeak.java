/*
 * Describes the Supercal5 peak-value series of the data log, where each constant owns a two-bit
 * field within bits 0 to 9 of a selection mask. Each constant also parses its key strings into
 * MbusKey templates and uses a storage size of 8. All constants offer ONE_DAY and MONTH from one
 * shared list.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Supercal5DataLogPeak implements Supercal5DataLogSeriesEnum<Supercal5DataLogPeak>, ITranslateableEnum, Supercal5EncoderConstants {
	@TranslationKey("Flow")
	FLOW              (0b00000000000000000000000000000011, "VolumeFlow-0-0-0-1"),
    @TranslationKey("Power")
    POWER             (0b00000000000000000000000000001100, "Power-0-0-0-1"),
    @TranslationKey("High temperature")
    TEMPERATURE_HIGH  (0b00000000000000000000000000110000, "FlowTemperature-0-0-0-1"),
    @TranslationKey("Low temperature")
    TEMPERATURE_LOW   (0b00000000000000000000000011000000, "ReturnTemperature-0-0-0-1"),
    @TranslationKey("Temperature difference")
    TEMPERATURE_DELTA (0b00000000000000000000001100000000, "TemperatureDifference-0-0-0-1");

    private final long mask;
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private int storageSize;

	/**
	 * Takes the mask as an int, which is widened into the long field, and defaults the storage
	 * size to 8.
	 */
	Supercal5DataLogPeak(int val, String... key) {
        this(val, 8, key);
    }

    Supercal5DataLogPeak(int val, int size, String... key) {
        mask = val;
        // Each string becomes one MbusKey, kept in order; every constant here passes exactly one.
        for (String k : key) {
            MbusKey mbusKey = new MbusKey(k);
            mbusKeys.add(mbusKey);
        }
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
    
    /**
     * Keys are Long boxes, because getMask autoboxes the long field.
     */
    private static Map<Number, Supercal5DataLogPeak> id2position = new HashMap<Number, Supercal5DataLogPeak>();
    static {
        for (Supercal5DataLogPeak model : values()) {
            id2position.put(model.getMask(), model);
        }
    }

    /**
     * Converting to long before the lookup matters: an Integer never equals a Long, so passing the
     * Integer straight through would always miss. A null argument returns null, and 0b1100 returns
     * POWER.
     */
    public static Supercal5DataLogPeak fromIntegerValue(Integer i) {
        // keys are the Long masks
        return i == null ? null : id2position.get(i.longValue());
    }
    
    /**
     * Static fields initialise in textual order after the constants, so validPeriods is set before
     * the block below copies it. getStoragePeriods hands this same list instance to every
     * constant.
     */
    private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<DataLogStoragePeriodEnum>();
	static Supercal5DataLogStoragePeriod[] validPeriods = new Supercal5DataLogStoragePeriod[]{Supercal5DataLogStoragePeriod.ONE_DAY, Supercal5DataLogStoragePeriod.MONTH};
	static {
		for (Supercal5DataLogStoragePeriod p : validPeriods) {
			storagePeriodList.add(p);
		}
	}

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		return storagePeriodList;
	}

	public DataLogSeriesEnum<Supercal5DataLogPeak>[] getSeries() {
		return Supercal5DataLogPeak.values();
	}

	public int getStorageSize() {
		return storageSize;
	}

    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }

}
