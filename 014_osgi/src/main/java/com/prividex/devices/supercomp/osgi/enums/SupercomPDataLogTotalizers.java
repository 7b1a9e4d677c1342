/*
 * Lists the twelve totalizer series (volume, energy and mass for two counters and two reversal
 * counters), each built with one Mbus key made from its string and a storage size. The position id
 * only tells the quantity apart, so the three quantities reuse ids 0, 1 and 2, and so the masks 1,
 * 2 and 4, across all four counters. The bit-mask helpers work like those of the data-log enum,
 * and lookups go through a static id map.
 */
package com.prividex.devices.supercomp.osgi.enums;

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

public enum SupercomPDataLogTotalizers implements DataLogSeriesEnum<SupercomPDataLogTotalizers>, ITranslateableEnum {

	
	@TranslationKey("Volume Counter1")
	VOLUME_C1(0,  "Volume-1-0-0-0"),

	@TranslationKey("Energy Counter1")
	ENERGY_C1(1,  "Energy-1-0-0-0"),
	
	@TranslationKey("Mass Counter1")
	MASS_C1(2,  "Mass-1-0-0-0"),
	
	@TranslationKey("Volume Counter2")
	VOLUME_C2(0,  "Volume-2-0-0-0"),

	@TranslationKey("Energy Counter2")
	ENERGY_C2(1,  "Energy-2-0-0-0"),
	
	@TranslationKey("Mass Counter2")
	MASS_C2(2,  "Mass-2-0-0-0"),

	@TranslationKey("Volume Reversal Counter1")
	VOLUME_RC1(0,  "Volume-1-1-0-0"),

	@TranslationKey("Energy Reversal Counter1")
	ENERGY_RC1(1,  "Energy-1-1-0-0"),
	
	@TranslationKey("Mass Reversal Counter1")
	MASS_RC1(2,  "Mass-1-1-0-0"),
	
	@TranslationKey("Volume Reversal Counter2")
	VOLUME_RC2(0,  "Volume-2-1-0-0"),

	@TranslationKey("Energy Reversal Counter2")
	ENERGY_RC2(1,  "Energy-2-1-0-0"),
	
	@TranslationKey("Mass Reversal Counter2")
	MASS_RC2(2,  "Mass-2-1-0-0"),
	;
	
	private int positionId;
	private List<IMbusKey> mbusKeys = new ArrayList<>();
	private int storageSize;
	
	/**
	 * Uses storage size 4, which every constant here gets.
	 */
	SupercomPDataLogTotalizers(int val,  String... key) {
		this(val, 4, key);		
	}
	
	SupercomPDataLogTotalizers(int val, int size, String... key) {
		this.positionId = val;
		// One MbusKey per string passed; each constant passes one.
		for (String k : key) {
			MbusKey mbusKey = new MbusKey(k);
			mbusKeys.add(mbusKey);
		}
		this.storageSize = size;
	}

	public Integer getIntegerValue() {
		return positionId;
	}
	
	public Number getMask() {
		// VOLUME_C1 and VOLUME_RC2 both give 1 << 0 = 1, so their bits cannot be told apart.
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
	
	/**
	 * Because ids repeat, later constants overwrite earlier ones: fromIntegerValue(0) returns
	 * VOLUME_RC2, 1 returns ENERGY_RC2, 2 returns MASS_RC2, and any other id returns null.
	 */
	private static Map<Integer, SupercomPDataLogTotalizers> id2position = new HashMap<>();

	static {
		for (SupercomPDataLogTotalizers model : SupercomPDataLogTotalizers.values()) {
			id2position.put(model.getIntegerValue(), model);
		}		
	}
	public static SupercomPDataLogTotalizers fromIntegerValue(Integer i) {
		return id2position.get(i);
	}


	/**
	 * One static empty list shared by every constant.
	 */
	private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<>();
	
	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		return storagePeriodList;
	}

	@Override
	public DataLogSeriesEnum<SupercomPDataLogTotalizers>[] getSeries() {
		// values() returns a fresh array of all twelve constants on each call.
		return values();
	}


	@Override
	public int getStorageSize() {
		return storageSize;
	}

	@Override
	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}

}
