/*
 * Maps the device's dimensionless unit codes to a scale step, a VIB byte sequence and a plain unit
 * quantity, and turns a user value into an M-Bus write record at that scale. A raw code read from
 * the device is resolved through fromIntegerValue. getMultiplier then gives the scale step and
 * getNumDecimals the matching display precision. getWriteRecord divides a value by the step and
 * rounds it to a whole raw count.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MultiplicativeCorrectionFactor;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.DimensionlessUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5DimensionlessUnit implements Supercal5UnitEnum, PhysicalQuantity<Dimensionless>, Dimensionless
{
	/**
	 * In these four ids the high byte grows by one for each extra decimal place and the low byte
	 * stays zero. UNIT_1 carries no correction factor, which getMultiplier treats as a step of
	 * 1.0.
	 */
	UNIT_0_001(0x0300,"0.001 unit", "unit", MultiplicativeCorrectionFactor.FACTOR_0_001, new byte[] {(byte)0xFD, (byte)0xBA, (byte)0x73}, DimensionlessUnit.UNIT),
	UNIT_0_01(0x0200,"0.01 unit", "unit", MultiplicativeCorrectionFactor.FACTOR_0_01, new byte[] {(byte)0xFD, (byte)0xBA, (byte)0x74}, DimensionlessUnit.UNIT),
	UNIT_0_1(0x0100,"0.1 unit", "unit", MultiplicativeCorrectionFactor.FACTOR_0_1, new byte[] {(byte)0xFD, (byte)0xBA, (byte)0x75}, DimensionlessUnit.UNIT),
	UNIT_1(0x0000,"1.0 unit", "unit", null, new byte[] {(byte)0xFD, (byte)0x3A}, DimensionlessUnit.UNIT)

	;

	private int unitId;
	private String unitName;
	private String unitUnit;
	private MultiplicativeCorrectionFactor unitMultiplier;
	private byte[] vibValue;
	private final PhysicalQuantity<Dimensionless> phy;

	private Supercal5DimensionlessUnit(int val, String model, String unit, MultiplicativeCorrectionFactor multiplier, byte[] vibValue,
			PhysicalQuantity<Dimensionless> phy) {
		this.unitId = val;
		this.unitName = model;
		this.unitUnit = unit;
		this.unitMultiplier = multiplier;
		this.vibValue = vibValue;
		this.phy=phy;
	}

	@Override
	public Integer getIntegerValue() {
		return unitId;
	}

	public String getName() {
		return unitName;
	}

	public double getMultiplier() {
		return unitMultiplier != null ? unitMultiplier.getFactor() : 1.0;
	}

	MultiplicativeCorrectionFactor getMultiplicativeCorrectionFactor() {
		return unitMultiplier;
	}

	private static Map<Integer, Supercal5DimensionlessUnit > id2model;

	static {
		id2model = new HashMap< >();
		for (Supercal5DimensionlessUnit model: Supercal5DimensionlessUnit.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}


	public static Supercal5DimensionlessUnit fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

	@Override
	public String getRecordNamePrefix() {
		return recordNamePrefix;
	}

	@Override
	public Supercal5PulseFactorUnitType getPulseFactorUnit() {
		return Supercal5PulseFactorUnitType.SC5_PF_TYPE_UNIT_PER_PULSE;
	}

	public byte[] getVibValue()
	{
		return vibValue;
	}

	@Override
	public IMbusRecord getWriteRecord(IMbusKey key, double value)
	{
		// Divides by the step and rounds with Math.rint, so ties go to the even integer. With
		// UNIT_1 the step is 1.0, so 7.6 becomes a raw value of 8.0.
		return new MbusRecordWithVib(
				key,
				//round to the nearest raw device value instead of truncating
				Math.rint(value/getMultiplier()),
				"",
				getVibValue());
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		// All four constants share DimensionlessUnit.UNIT, so conversion ignores the scale step;
		// scaling happens only through getMultiplier.
		return phy.toBaseUnit(value);
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		return phy.fromBaseUnit(value);
	}

	@Override
	public String getUnit() {
		return phy.getUnit();
	}

	private static final String recordNamePrefix="Dimensionless";

	/**
	 * Reads the precision from the name's leading scale. "1.0 unit" fails the "1 " test because a
	 * dot follows the 1, matches "1.0 " and gives 0, while "0.001 unit" gives 3. A name matching
	 * no prefix gives 2.
	 */
	public int getNumDecimals()
	{
		if( getName().startsWith("1 "))
		{
			return 0;
		}
		if( getName().startsWith("1.0 "))
		{
			return 0;
		}
		if( getName().startsWith("0.1 "))
		{
			return 1;
		}
		if( getName().startsWith("0.01 "))
		{
			return 2;
		}
		if( getName().startsWith("0.001 "))
		{
			return 3;
		}
		if( getName().startsWith("0.0001 "))
		{
			return 4;
		}
		if( getName().startsWith("0.00001 "))
		{
			return 5;
		}

		return 2;
	}

}
