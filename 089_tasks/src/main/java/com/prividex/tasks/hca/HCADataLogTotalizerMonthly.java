/*
 * Describes the monthly totalizer data-log series, which has one member: UNITS at position 0, read
 * from a single HeatCostAllocator key template and given a size of 4 by the short constructor. The
 * position serves as the id that fromIntegerValue resolves through a static map. It is also the
 * bit of the mask handed to BitMaskUtil for testing, setting or clearing the series in a selection
 * value.
 */
package com.prividex.tasks.hca;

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

public enum HCADataLogTotalizerMonthly implements DataLogSeriesEnum<HCADataLogTotalizerMonthly>,ITranslateableEnum {

	@TranslationKey("Units")
	UNITS(0, "HeatCostAllocator-0-0-0-0");
	

	private int positionId;
	private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
	

	private int storageSize;

	private static Map<Integer, HCADataLogTotalizerMonthly> id2position = new HashMap<Integer, HCADataLogTotalizerMonthly>();

	static {
		for (HCADataLogTotalizerMonthly model : HCADataLogTotalizerMonthly.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	private HCADataLogTotalizerMonthly(int val, String... key) {
		// Delegates with a storage size of 4, the only size the constant here uses.
		this(val, 4, key);
	}

	private HCADataLogTotalizerMonthly(int val, int size, String... key) {
		this.positionId = val;
		for (String k : key) {
			MbusKey mbusKey = new MbusKey(k);
			this.mbusKeys.add(mbusKey);

		}

		this.storageSize = size;
	}

	public Integer getIntegerValue() {
		return positionId;
	}

	public Number getMask() {
		// Position 0 gives mask 1; the shift is done on int, so the returned Number is a boxed
		// Integer.
		return (1 << positionId);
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

	public static HCADataLogTotalizerMonthly fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<DataLogStoragePeriodEnum>(); // emptyList

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {

		// Every call returns the same empty list instance.
		return storagePeriodList;
	}

	@SuppressWarnings("unchecked")
	public DataLogSeriesEnum<HCADataLogTotalizerMonthly>[] getSeries() {
		return values();
	}

	public int getStorageSize() {
		return storageSize;
	}

	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}

}
