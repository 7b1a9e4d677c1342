/*
 * Describes the two data-log series of a totalizer, each constant pairing a bit position with the
 * M-Bus record key templates that feed it and a storage size. The position doubles as a lookup id,
 * through a static map filled once the constants exist, and as a single-bit mask that BitMaskUtil
 * uses to test, set or clear that series in a numeric selection value. Storage periods come from
 * one empty list that every constant shares.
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

public enum HCADataLogTotalizer implements DataLogSeriesEnum<HCADataLogTotalizer>,ITranslateableEnum {

	@TranslationKey("Units")
	UNITS(0, "HeatCostAllocator-0-0-0-0"),
	
	@TranslationKey("Radiator max temp.")
	FLOW_TEMPERATURE(1,"FlowTemperature-0-0-0-1");

	private int positionId;
	/**
	 * Holds one MbusKey per template string, in the order the constructor received them;
	 * getRecordKeyTemplates hands out this list itself.
	 */
	private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
	

	private int storageSize;

	private static Map<Integer, HCADataLogTotalizer> id2position = new HashMap<Integer, HCADataLogTotalizer>();

	static {
		for (HCADataLogTotalizer model : HCADataLogTotalizer.values()) {
			// Runs after all constants are built, so every constant gets indexed; an id with no
			// constant makes fromIntegerValue return null.
			id2position.put(model.getIntegerValue(), model);
		}
	}

	private HCADataLogTotalizer(int val, String... key) {
		// Constants that pass only keys get a storage size of 4.
		this(val, 4, key);
	}

	private HCADataLogTotalizer(int val, int size, String... key) {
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
		// FLOW_TEMPERATURE at position 1 yields 1 << 1 = 2, and UNITS yields 1, so the two series
		// occupy separate bits.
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

	public static HCADataLogTotalizer fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<DataLogStoragePeriodEnum>(); // emptyList

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {

		return storagePeriodList;
	}

	@SuppressWarnings("unchecked")
	public DataLogSeriesEnum<HCADataLogTotalizer>[] getSeries() {
		// values() returns a fresh copy each call.
		return values();
	}

	public int getStorageSize() {
		return storageSize;
	}

	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}

}
