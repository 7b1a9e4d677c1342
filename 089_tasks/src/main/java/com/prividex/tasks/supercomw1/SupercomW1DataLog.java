/*
 * Describes the data logs this device type offers, each with a bit position in a configuration
 * mask, its series and its first and last storage numbers. The bit position doubles as the lookup
 * id for fromIntegerValue and sets the mask that isSet, set and clear pass to BitMaskUtil. Storage
 * periods are always an empty list and the storage size is always zero.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStorageEnum;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SupercomW1DataLog
		implements DataLogEnum<SupercomW1DataLog>, ITranslateableEnum<SupercomW1DataLog>, IntegerValueEnum,
		DataLogStorageEnum {
	/**
	 * Bit position 0, series taken from the totalizer values, storages 8 to 22.
	 */
	@TranslationKey(value = "Monthly volume") MONTHLY_HISTORY(0, SupercomW1DataLogTotalizers.values(), 8, 22);

	private int positionId;
	private DataLogSeriesEnum[] myEnums;
	private List<IMbusKey> mbusKeys = new ArrayList<>();

	private IMbusKey recordName;
	private final int firstStorage;
	private final int lastStorage;

	private SupercomW1DataLog(final int val, final DataLogSeriesEnum[] e, final int start, final int stop) {
		positionId = val;
		myEnums = e;
		firstStorage = start;
		lastStorage = stop;
	}

	@Override
	public Integer getIntegerValue() {
		return positionId;
	}

	public IMbusKey getCfgMbusKey() {
		return recordName;
	}

	/**
	 * Filled once at class load from every constant, keyed by bit position.
	 */
	private static Map<Integer, SupercomW1DataLog> id2position = new HashMap<Integer, SupercomW1DataLog>();
	static {
		for (final SupercomW1DataLog model : SupercomW1DataLog.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * fromIntegerValue(0) gives MONTHLY_HISTORY; any other value, including null, gives null.
	 */
	public static SupercomW1DataLog fromIntegerValue(final Integer i) {
		return id2position.get(i);
	}

	public DataLogSeriesEnum[] getSeries() {
		return myEnums;
	}

	/**
	 * Returns a new empty list on each call.
	 */
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		return new ArrayList<>();
	}

	public int getStorageSize() {
		return 0;
	}

	/**
	 * 1 shifted left by the bit position: 1 for MONTHLY_HISTORY, while a position of 3 would give
	 * 8.
	 */
	public Number getMask() {
		return (1 << positionId);
	}

	public boolean isSet(final Number value) {
		return BitMaskUtil.isSet(value, getMask());
	}

	public Number set(final Number value) {
		return BitMaskUtil.set(value, getMask());
	}

	public Number clear(final Number value) {
		return BitMaskUtil.clear(value, getMask());
	}

	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}

	/**
	 * @return the firstStorage
	 */
	public int getFirstStorage() {
		return firstStorage;
	}

	/**
	 * @return the lastStorage
	 */
	public int getLastStorage() {
		return lastStorage;
	}
}
