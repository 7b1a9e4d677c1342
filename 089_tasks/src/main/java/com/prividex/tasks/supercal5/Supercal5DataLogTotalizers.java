/*
 * Describes the Supercal5 totalizer series of the data log: energy and volume for tariffs 0 to 2,
 * plus six inputs. Each constant owns one bit of a selection mask derived from its position,
 * parses its key strings into MbusKey templates and uses a storage size of 4. isSet, set and clear
 * pass that bit to BitMaskUtil. All constants share one list of four storage periods.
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

public enum Supercal5DataLogTotalizers implements Supercal5DataLogSeriesEnum<Supercal5DataLogTotalizers>, ITranslateableEnum, Supercal5EncoderConstants {
	@TranslationKey("Energy tariff 0")
	ENERGY_TARIFF_0 (0, "Energy-0-0-0-0"),
    @TranslationKey("Volume tariff 0")
    VOLUME_TARIFF_0 (1, "Volume-0-0-0-0"),
    @TranslationKey("Energy tariff 1")
    ENERGY_TARIFF_1 (2, "Energy-0-1-0-0"),
    @TranslationKey("Volume tariff 1")
    VOLUME_TARIFF_1 (3, "Volume-0-1-0-0"),
    @TranslationKey("Energy tariff 2")
    ENERGY_TARIFF_2 (4, "Energy-0-2-0-0"),
    @TranslationKey("Volume tariff 2")
    VOLUME_TARIFF_2 (5, "Volume-0-2-0-0"),
    /**
     * Input constants carry three key strings each, so their template collection holds three
     * entries where the tariff constants hold one.
     */
    @TranslationKey("Input 1")
    INPUT_1 (6, "Energy-1-0-0-0", "Volume-1-0-0-0", "Dimensionless-1-0-0-0"),
    @TranslationKey("Input 2")
    INPUT_2 (7, "Energy-2-0-0-0", "Volume-2-0-0-0", "Dimensionless-2-0-0-0"),
    @TranslationKey("Input 3")
    INPUT_3 (8, "Energy-3-0-0-0", "Volume-3-0-0-0", "Dimensionless-3-0-0-0"),
    @TranslationKey("Input 4")
    INPUT_4 (9, "Energy-4-0-0-0", "Volume-4-0-0-0", "Dimensionless-4-0-0-0"),
    @TranslationKey("Input 5")
    INPUT_5 (10, "Energy-5-0-0-0", "Volume-5-0-0-0", "Dimensionless-5-0-0-0"),
    @TranslationKey("Input 6")
    INPUT_6 (11, "Energy-6-0-0-0", "Volume-6-0-0-0", "Dimensionless-6-0-0-0");

    /**
     * Runs from 0 to 11. It is both the lookup key in fromIntegerValue and the shift count in
     * getMask, so it must stay unique and at most 30 for the mask to remain a positive int.
     */
    private int positionId;
    private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
    private int storageSize;

	Supercal5DataLogTotalizers(int val, String... key) {
        // Defaults the storage size to 4.
        this(val, 4, key);
    }

    Supercal5DataLogTotalizers(int val, int size, String... key) {
        positionId = val;
        for (String k : key) {
            MbusKey mbusKey = new MbusKey(k);
            mbusKeys.add(mbusKey);
        }
        storageSize = size;
    }

    public Integer getIntegerValue() {
		return positionId;
	}

	// one bit per position
	public Number getMask() {
        // The int shift gives one bit per constant; for example, INPUT_6 at position 11 gives
        // 2048, boxed as an Integer.
        return 1 << positionId;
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
    
    private static Map<Integer, Supercal5DataLogTotalizers> id2position = new HashMap<Integer, Supercal5DataLogTotalizers>();
    static {
        for (Supercal5DataLogTotalizers model : values()) {
            id2position.put(model.getIntegerValue(), model);
        }
    }

    /**
     * Looks up by position, not by mask: 11 returns INPUT_6, while 2048 returns null.
     */
    public static Supercal5DataLogTotalizers fromIntegerValue(Integer i) {
        return id2position.get(i);
    }
    
    private static List<DataLogStoragePeriodEnum> storagePeriodList;
    static Supercal5DataLogStoragePeriod[] validPeriods = new Supercal5DataLogStoragePeriod[]{Supercal5DataLogStoragePeriod.ONE_HOUR, Supercal5DataLogStoragePeriod.ONE_DAY, Supercal5DataLogStoragePeriod.MONTH, Supercal5DataLogStoragePeriod.SIXMONTHS};
    static {
    	// The capacity argument only sizes the backing array; the loop still adds all four
    	// periods: ONE_HOUR, ONE_DAY, MONTH and SIXMONTHS.
    	storagePeriodList = new ArrayList<DataLogStoragePeriodEnum>(3);
    	for (Supercal5DataLogStoragePeriod p : validPeriods) {
    		storagePeriodList.add(p);
    	}
    }

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		// Returns the shared static list itself, so every constant reports the same instance.
		return storagePeriodList;
	}

	public DataLogSeriesEnum<Supercal5DataLogTotalizers>[] getSeries() {
		return Supercal5DataLogTotalizers.values();
	}

	public int getStorageSize() {
		return storageSize;
	}

    public Collection<IMbusKey> getRecordKeyTemplates() {
        return mbusKeys;
    }

}
