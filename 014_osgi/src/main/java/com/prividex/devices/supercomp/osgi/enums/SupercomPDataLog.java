/*
 * Describes the single data log the device offers, monthly history, tying it to the totalizer
 * series it carries and to a storage range, and lets callers find it by its integer id. Each
 * constant turns its position id into a one-bit mask, and the flag methods hand that mask to
 * BitMaskUtil to test, set or clear that bit in a number the caller passes.
 */
package com.prividex.devices.supercomp.osgi.enums;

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

public enum SupercomPDataLog implements DataLogEnum<SupercomPDataLog>, ITranslateableEnum<SupercomPDataLog>, IntegerValueEnum, DataLogStorageEnum {

	@TranslationKey("Monthly History")
	MONTHLY_HISTORY(0, SupercomPDataLogTotalizers.values(), 1, 15);

	private int positionId;
	private DataLogSeriesEnum<?>[] myEnums;
	private List<IMbusKey> mbusKeys = new ArrayList<>();
	private IMbusKey recordName;
	
	private final int firstStorage;
	private final int lastStorage;
	
	SupercomPDataLog(int val, DataLogSeriesEnum<?>[] e, int start,int stop) {
		this.positionId = val;
		this.myEnums = e;
		firstStorage = start;
		lastStorage = stop;
	}
	
	public Integer getIntegerValue() {
		return positionId;
	}
	
	public IMbusKey getCfgMbusKey() {
		return recordName;
	}
	
	/**
	 * Filled by the static block once all constants exist; an id with no constant makes
	 * fromIntegerValue return null.
	 */
	private static Map<Integer, SupercomPDataLog> id2position = new HashMap<>();

	static {
		for (SupercomPDataLog model : SupercomPDataLog.values()) {
			id2position.put(model.getIntegerValue(), model);
		}		
	}
	public static SupercomPDataLog fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	@Override
	public DataLogSeriesEnum[] getSeries() {
		return myEnums;
	}

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {
		// A new empty list on each call, so one caller's changes never reach another caller.
		return new ArrayList<>();
	}

	@Override
	public int getStorageSize() {
		return 0;
	}
	
	@Override
	public Number getMask() {
		// Position 0 gives 1 << 0 = 1, so MONTHLY_HISTORY owns the lowest bit.
		return 1 << positionId;
	}

	@Override
	public boolean isSet(Number value) {
		return BitMaskUtil.isSet(value, getMask());
	}

	@Override
	public Number set(Number value) {
		return BitMaskUtil.set(value, getMask());
	}

	@Override
	public Number clear(Number value) {
		return BitMaskUtil.clear(value, getMask());
	}
	
	@Override
	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}

	public int getFirstStorage() {
		return firstStorage;
	}

	public int getLastStorage() {
		return lastStorage;
	}
}
