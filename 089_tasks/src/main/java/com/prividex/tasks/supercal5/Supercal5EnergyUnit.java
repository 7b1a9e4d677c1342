/*
 * Maps the device's energy unit codes to a scale step, display name, VIB byte sequence and base
 * energy quantity, and turns a user value into a scaled M-Bus write record. A code read from the
 * device is resolved with fromIntegerValue. getMultiplier, getNumDecimals and getWriteRecord then
 * all work from the same scale step, while conversion to other energy units goes through the
 * shared quantity object. Every constant reports joule per pulse as its pulse factor unit.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5EnergyUnit implements Supercal5UnitEnum, PhysicalQuantity<Energy>, Energy
{
	/**
	 * Across the table the id's low byte picks the unit group, from 0x01 for kWh up to 0x08 for
	 * Gcal. The high byte picks the step: 0x03 for 0.001, 0x02 for 0.01, 0x01 for 0.1 and 0x00 for
	 * 1, so 0x0204 is 0.01 GJ. The fourth argument holds that step as a plain double.
	 */
	UNIT_0_001_kWh(0x0301,"0.001 kWh", "kWh", 0.001, new byte[] {(byte)0x03}, EnergyUnit.KILO_WATT_HOUR),
	UNIT_0_01_kWh(0x0201,"0.01 kWh", "kWh", 0.01, new byte[] {(byte)0x04},EnergyUnit.KILO_WATT_HOUR),
	UNIT_0_1_kWh(0x0101,"0.1 kWh", "kWh", 0.1, new byte[] {(byte)0x05}, EnergyUnit.KILO_WATT_HOUR),
	UNIT_1_kWh(0x0001,"1 kWh", "kWh", 1, new byte[] {(byte)0x06}, EnergyUnit.KILO_WATT_HOUR),

	UNIT_0_001_MWh(0x0302,"0.001 MWh", "MWh", 0.001, new byte[] {(byte)0x06}, EnergyUnit.MEGA_WATT_HOUR),
	UNIT_0_01_MWh(0x0202,"0.01 MWh", "MWh", 0.01, new byte[] {(byte)0x07}, EnergyUnit.MEGA_WATT_HOUR),
	UNIT_0_1_MWh(0x0102,"0.1 MWh", "MWh", 0.1, new byte[] {(byte)0x85, (byte)0x7D}, EnergyUnit.MEGA_WATT_HOUR),
	UNIT_1_MWh(0x0002,"1 MWh", "MWh", 1, new byte[] {(byte)0xFB, (byte)0x01}, EnergyUnit.MEGA_WATT_HOUR),

	UNIT_0_001_MJ(0x0303,"0.001 MJ", "MJ", 0.001, new byte[] {(byte)0x0B}, EnergyUnit.MEGA_JOULE),
	UNIT_0_01_MJ(0x0203,"0.01 MJ", "MJ", 0.01, new byte[] {(byte)0x0C}, EnergyUnit.MEGA_JOULE),
	UNIT_0_1_MJ(0x0103,"0.1 MJ", "MJ", 0.1, new byte[] {(byte)0x0D}, EnergyUnit.MEGA_JOULE),
	UNIT_1_MJ(0x0003,"1 MJ", "MJ", 1, new byte[] {(byte)0x0E}, EnergyUnit.MEGA_JOULE),

	UNIT_0_001_GJ(0x0304,"0.001 GJ", "GJ", 0.001, new byte[] {(byte)0x0E}, EnergyUnit.GIGA_JOULE),
	UNIT_0_01_GJ(0x0204,"0.01 GJ", "GJ", 0.01, new byte[] {(byte)0x0F}, EnergyUnit.GIGA_JOULE),
	UNIT_0_1_GJ(0x0104,"0.1 GJ", "GJ", 0.1, new byte[] {(byte)0xFB, (byte)0x08}, EnergyUnit.GIGA_JOULE),
	UNIT_1_GJ(0x0004,"1 GJ", "GJ", 1, new byte[] {(byte)0xFB, (byte)0x09}, EnergyUnit.GIGA_JOULE),


	UNIT_0_001_KBTU(0x0305,"0.001 kBtu", "kBtu", 0.001, new byte[] {(byte)0x80, (byte)0x3D}, EnergyUnit.KILO_BTU),
	UNIT_0_01_KBTU(0x0205,"0.01 kBtu", "kBtu", 0.01, new byte[] {(byte)0x81, (byte)0x3D}, EnergyUnit.KILO_BTU),
	UNIT_0_1_KBTU(0x0105,"0.1 kBtu", "kBtu", 0.1, new byte[] {(byte)0x82, (byte)0x3D}, EnergyUnit.KILO_BTU),
	UNIT_1_KBTU(0x0005,"1 kBtu", "kBtu", 1, new byte[] {(byte)0x83, (byte)0x3D}, EnergyUnit.KILO_BTU),

	UNIT_0_001_MBTU(0x0306,"0.001 MBtu", "MBtu", 0.001, new byte[] {(byte)0x83, (byte)0x3D}, EnergyUnit.MEGA_BTU),
	UNIT_0_01_MBTU(0x0206,"0.01 MBtu", "MBtu", 0.01, new byte[] {(byte)0x84, (byte)0x3D}, EnergyUnit.MEGA_BTU),
	UNIT_0_1_MBTU(0x0106,"0.1 MBtu", "MBtu", 0.1, new byte[] {(byte)0x85, (byte)0x3D}, EnergyUnit.MEGA_BTU),
	UNIT_1_MBTU(0x0006,"1 MBtu", "MBtu", 1, new byte[] {(byte)0x86, (byte)0x3D}, EnergyUnit.MEGA_BTU),

	UNIT_0_001_MCAL(0x0307,"0.001 Mcal", "Mcal", 0.001, new byte[] {(byte)0xFB, (byte)0x8C, (byte)0x74}, EnergyUnit.MEGA_CALORIES),
	UNIT_0_01_MCAL(0x0207,"0.01 Mcal", "Mcal", 0.01, new byte[] {(byte)0xFB, (byte)0x8C, (byte)0x75}, EnergyUnit.MEGA_CALORIES),
	UNIT_0_1_MCAL(0x0107,"0.1 Mcal", "Mcal", 0.1, new byte[] {(byte)0xFB, (byte)0x0C}, EnergyUnit.MEGA_CALORIES),
	UNIT_1_MCAL(0x0007,"1 Mcal", "Mcal", 1, new byte[] {(byte)0xFB, (byte)0x0D}, EnergyUnit.MEGA_CALORIES),

	UNIT_0_001_GCAL(0x0308,"0.001 Gcal", "Gcal", 0.001, new byte[] {(byte)0xFB, (byte)0x0D}, EnergyUnit.GIGA_CALORIES),
	UNIT_0_01_GCAL(0x0208,"0.01 Gcal", "Gcal", 0.01, new byte[] {(byte)0xFB, (byte)0x0E}, EnergyUnit.GIGA_CALORIES),
	UNIT_0_1_GCAL(0x0108,"0.1 Gcal", "Gcal", 0.1, new byte[] {(byte)0xFB, (byte)0x0F}, EnergyUnit.GIGA_CALORIES),
	UNIT_1_GCAL(0x0008,"1 Gcal", "Gcal", 1, new byte[] {(byte)0xFB, (byte)0x8D, (byte)0x7D}, EnergyUnit.GIGA_CALORIES),

	;

	private int unitId;
	private String unitName;
	private String unit;
	/**
	 * Scale step of one raw device count, for example 0.01 for UNIT_0_01_kWh.
	 */
	private double unitMultiplier;
	private byte[] vibValue;
	private final PhysicalQuantity<Energy> phy;

	private Supercal5EnergyUnit(int val, String model, String unit, double multiplier, byte[] vibValue, PhysicalQuantity<Energy> phy) {
		this.unitId = val;
		this.unitName = model;
		this.unit = unit;
		this.unitMultiplier = multiplier;
		this.vibValue = vibValue;
		this.phy = phy;
	}

	@Override
	public Integer getIntegerValue() {
		return unitId;
	}

	public String getName() {
		return unitName;
	}

	public double getMultiplier() {
		return unitMultiplier;
	}

	/**
	 * Returns the stored array itself, which getWriteRecord hands on unchanged.
	 */
	public byte[] getVibValue()
	{
		return vibValue;
	}

	private static Map<Integer, Supercal5EnergyUnit > id2model;

	static {
		// Filled once after all constants exist; every id in the table is distinct, so each code
		// maps to exactly one constant.
		id2model = new HashMap< >();
		for (Supercal5EnergyUnit model: Supercal5EnergyUnit.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Returns null for a code that is not in the table, such as 0x0009.
	 */
	public static Supercal5EnergyUnit fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

	@Override
	public String getRecordNamePrefix() {
		return recordNamePrefix;
	}

	@Override
	public Supercal5PulseFactorUnitType getPulseFactorUnit() {
		return Supercal5PulseFactorUnitType.SC5_PF_TYPE_JOULE_PER_PULSE;
	}

	@Override
	public IMbusRecord getWriteRecord(IMbusKey key, double value)
	{
		// Divides by the step and rounds with Math.rint rather than truncating, with ties going to
		// the even integer: 12.346 in UNIT_0_01_kWh becomes a raw value of 1235.
		return new MbusRecordWithVib(
				key,
				//round to the nearest raw device value instead of truncating
				Math.rint(value/getMultiplier()),
				getVibValue());
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		// The quantity is the same for every step of one group, so 5 in UNIT_0_1_kWh and 5 in
		// UNIT_1_kWh convert alike; the step is applied only through getMultiplier.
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

	/**
	 * Prefix that getRecordNamePrefix returns for every energy constant.
	 */
	private static final String recordNamePrefix="Energy";

	/**
	 * Derives the precision from the name's leading step: "0.001 MWh" gives 3 and "1 GJ" gives 0.
	 * A name matching none of the listed prefixes gives 2.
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
