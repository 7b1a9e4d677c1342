/*
 * Describes the single ambient-temperature series of a totalizer data log: UNITS at position 0,
 * built from one ExternalTemperature key template with the default storage size of 4. Its position
 * is both the key in a static lookup map and the bit of a one-bit mask that BitMaskUtil applies to
 * test, set or clear the series in a selection value. No storage periods are defined, so the
 * shared list stays empty.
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

public enum HCADataLogTotalizerAmbientTemp implements DataLogSeriesEnum<HCADataLogTotalizerAmbientTemp>,ITranslateableEnum {

	@TranslationKey("Ambient average temp.")
	UNITS(0, "ExternalTemperature-0-0-0-0");

	private int positionId;
	private List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>();
	

	private int storageSize;

	/**
	 * The static block below fills this after the constant exists, leaving a single entry that
	 * maps 0 to UNITS.
	 */
	private static Map<Integer, HCADataLogTotalizerAmbientTemp> id2position = new HashMap<Integer, HCADataLogTotalizerAmbientTemp>();

	static {
		for (HCADataLogTotalizerAmbientTemp model : HCADataLogTotalizerAmbientTemp.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	private HCADataLogTotalizerAmbientTemp(int val, String... key) {
		this(val, 4, key);
	}

	private HCADataLogTotalizerAmbientTemp(int val, int size, String... key) {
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
		// UNITS at position 0 gives a mask of 1 << 0 = 1, the lowest bit.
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

	public static HCADataLogTotalizerAmbientTemp fromIntegerValue(Integer i) {
		// Returns null for any id other than 0.
		return id2position.get(i);
	}

	private static List<DataLogStoragePeriodEnum> storagePeriodList = new ArrayList<DataLogStoragePeriodEnum>(); // emptyList

	@Override
	public List<DataLogStoragePeriodEnum> getStoragePeriods() {

		return storagePeriodList;
	}

	@SuppressWarnings("unchecked")
	public DataLogSeriesEnum<HCADataLogTotalizerAmbientTemp>[] getSeries() {
		// Each call yields a new one-element array, so callers may change it without affecting the
		// enum.
		return values();
	}

	public int getStorageSize() {
		return storageSize;
	}

	public Collection<IMbusKey> getRecordKeyTemplates() {
		return mbusKeys;
	}

}
