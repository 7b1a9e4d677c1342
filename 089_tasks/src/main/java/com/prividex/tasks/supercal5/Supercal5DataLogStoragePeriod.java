/*
 * Lists the storage periods a Supercal5 data-log series can be recorded at. Each has a position
 * code, a time unit, and byte minimum, default and maximum values. fromIntegerValue maps a
 * position code back through a map filled at class load, and getUnitValue passes on the unit's
 * byte code.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.DataLogStoragePeriodEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5DataLogStoragePeriod implements DataLogStoragePeriodEnum<Byte, Byte>, ITranslateableEnum {
	@TranslationKey("15 minutes")
    QUARTER_H (0, Supercal5DataLogStoragePeriodUnit.UNIT_MINUTE, (byte)15, (byte)15, (byte)15),
    @TranslationKey("30 minutes")
    HALF_H    (1, Supercal5DataLogStoragePeriodUnit.UNIT_MINUTE, (byte)30, (byte)30, (byte)30),
    @TranslationKey("One hour")
    ONE_HOUR  (2, Supercal5DataLogStoragePeriodUnit.UNIT_HOUR,   (byte)1,  (byte)1,  (byte)1),
    /**
     * HOUR and DAY are the only constants whose minimum (1) and maximum (-6) differ, so isFixed is
     * false for them alone.
     */
    @TranslationKey("Hour")
    HOUR      (3, Supercal5DataLogStoragePeriodUnit.UNIT_HOUR,   (byte)1,  (byte)1,  (byte)-6),
    @TranslationKey("One day")
    ONE_DAY   (4, Supercal5DataLogStoragePeriodUnit.UNIT_DAY,    (byte)1,  (byte)1,  (byte)1),
    @TranslationKey("Day")
    DAY       (5, Supercal5DataLogStoragePeriodUnit.UNIT_DAY,    (byte)1,  (byte)1,  (byte)-6),
    @TranslationKey("One month")
    MONTH     (6, Supercal5DataLogStoragePeriodUnit.UNIT_MONTH,  (byte)1,  (byte)1,  (byte)1),
    @TranslationKey("3 months")
    THREEMONTHS (7, Supercal5DataLogStoragePeriodUnit.UNIT_MONTH, (byte)3,  (byte)3,  (byte)3),
    @TranslationKey("6 months")
    SIXMONTHS (8, Supercal5DataLogStoragePeriodUnit.UNIT_MONTH, (byte)6,  (byte)6,  (byte)6);
		

	private int positionId;
	private byte maxValue;
	private byte defValue;
	private byte minValue;
	Supercal5DataLogStoragePeriodUnit unit;

    /**
     * Arguments arrive as minimum, default, maximum, in that order.
     */
    Supercal5DataLogStoragePeriod(int val, Supercal5DataLogStoragePeriodUnit unit, byte min, byte def, byte max) {
		positionId = val;
		this.unit = unit;
		this.defValue = def;
		this.minValue = min;
		this.maxValue = max;
	}
    
    public boolean isFixed() {
    	// True when minimum equals maximum; for example, QUARTER_H has 15 and 15.
    	return minValue == maxValue;
    }
	
	public Integer getIntegerValue() {
		return positionId;
	}
	
	private static Map<Integer, Supercal5DataLogStoragePeriod> id2position = new HashMap<Integer, Supercal5DataLogStoragePeriod>();
	static {
		for (Supercal5DataLogStoragePeriod model : values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}
	/**
	 * Unknown codes and null both give null, since the map holds no null key and no code above 8.
	 */
	public static Supercal5DataLogStoragePeriod fromIntegerValue(Integer i) {
		return id2position.get(i);
	}
    

	@Override
	public Byte getDefaultValue() {
		return defValue;
	}


	@Override
	public Byte getMinimumValue() {
		return minValue;
	}

	@Override
	public Byte getMaximumValue() {
		return maxValue;
	}


	/**
	 * Reads through unit, so MONTH yields 3 from UNIT_MONTH.
	 */
	@Override
	public Byte getUnitValue() {
		return unit.getValue();
	}
	
	public Supercal5DataLogStoragePeriodUnit getUnit() {
		return unit;
	}

}
