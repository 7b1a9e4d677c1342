/*
 * Describes the data-log series of a logger, here a single volume totalizer, as an enum that also
 * works as a bit mask over those series. Each constant keeps a position id that serves both as its
 * integer value and as its bit index. It also keeps M-Bus record key templates parsed from strings
 * and a storage size. A static map built after the constants resolves integer values back to
 * constants.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SupercomW2LDataLogTotalizers implements
				DataLogSeriesEnum<SupercomW2LDataLogTotalizers>, ITranslateableEnum, IntegerValueEnum {

	@TranslationKey("Volume")
	VOLUME(1, "Volume-0-0-0-0");

	private int positionId;

	private List<IMbusKey> mbusKeys = new ArrayList<>();

	private int storageSize;

	/**
	 * Delegates with a default storage size of 4.
	 */
	SupercomW2LDataLogTotalizers(int val, String... key) {
		this(val, 4, key);
	}

	SupercomW2LDataLogTotalizers(int val, int size, String... key) {
		positionId = val;
		for (String k : key) {
			// Each key string becomes one record key template, kept in the order given.
			IMbusKey mbusKey = new MbusKey(k);
			mbusKeys.add(mbusKey);
		}
		storageSize = size;
	}

	@Override
	public Integer getIntegerValue() {
		return positionId;
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.api.IBitMaskEnum#getMask()
	 */
	@Override
	public Number getMask() {
		// Shifts a single bit to the position id, so VOLUME with id 1 gives mask 2 (binary 10);
		// ids must stay below 32, since an int shift wraps modulo 32.
		return 1 << positionId; // Integer type
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.api.IBitMaskEnum#isSet(java.lang.Number)
	 */
	@Override
	public boolean isSet(Number value) {
		return BitMaskUtil.isSet(value, getMask());
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.api.IBitMaskEnum#set(java.lang.Number)
	 */
	@Override
	public Number set(Number value) {
		return BitMaskUtil.set(value, getMask());
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.api.IBitMaskEnum#clear(java.lang.Number)
	 */
	@Override
	public Number clear(Number value) {
		return BitMaskUtil.clear(value, getMask());
	}

	private static Map<Integer, SupercomW2LDataLogTotalizers> id2position = new HashMap<Integer, SupercomW2LDataLogTotalizers>();

	static {
		// Runs after all constants exist, because enum constants are initialized before later
		// static fields.
		for (SupercomW2LDataLogTotalizers model : values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Returns null for any id with no constant, such as 0.
	 */
	public static SupercomW2LDataLogTotalizers fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		return storagePeriodList;
	}

	@Override
	public DataLogSeriesEnum<SupercomW2LDataLogTotalizers>[] getSeries() {
		// values() returns a new array on each call, holding every constant.
		return values();
	}

	private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<>();

	@Override
	public int getStorageSize() {
		return storageSize;
	}

	@Override
	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}
}
