/*
 * Lists the volume, energy and dimensionless scales the input side can count in, from 0.001 to 1
 * of each base unit. Each constant wraps a constant from a matching unit enum and copies its id,
 * name, unit text, multiplier, VIB bytes and pulse-factor unit type. It keeps that source as its
 * PhysicalQuantity for conversions. The static block indexes constants by id for fromIntegerValue.
 * getWriteRecord tags a value with this unit's VIB bytes to build a record for writing, and
 * getNumDecimals reads the precision from the leading number of the name.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the units of the input side on a Supercal5.
 */
public enum Supercal5InputUnit implements Supercal5UnitEnum, PhysicalQuantity, Supplier<PhysicalQuantity>
{
	//Volume
	UNIT_0_001_L(Supercal5VolumeUnit.UNIT_0_001_L),
	UNIT_0_01_L(Supercal5VolumeUnit.UNIT_0_01_L),
	UNIT_0_1_L(Supercal5VolumeUnit.UNIT_0_1_L),
	UNIT_1_L(Supercal5VolumeUnit.UNIT_1_L),
	UNIT_0_001_M3(Supercal5VolumeUnit.UNIT_0_001_M3),
	UNIT_0_01_M3(Supercal5VolumeUnit.UNIT_0_01_M3),
	UNIT_0_1_M3(Supercal5VolumeUnit.UNIT_0_1_M3),
	UNIT_1_M3(Supercal5VolumeUnit.UNIT_1_M3),
	UNIT_0_001_US_GAL(Supercal5VolumeUnit.UNIT_0_001_US_GAL),
	UNIT_0_01_US_GAL(Supercal5VolumeUnit.UNIT_0_01_US_GAL),
	UNIT_0_1_US_GAL(Supercal5VolumeUnit.UNIT_0_1_US_GAL),
	UNIT_1_US_GAL(Supercal5VolumeUnit.UNIT_1_US_GAL),
	UNIT_0_001_KGAL(Supercal5VolumeUnit.UNIT_0_001_KGAL),
	UNIT_0_01_KGAL(Supercal5VolumeUnit.UNIT_0_01_KGAL),
	UNIT_0_1_KGAL(Supercal5VolumeUnit.UNIT_0_1_KGAL),
	UNIT_1_KGAL(Supercal5VolumeUnit.UNIT_1_KGAL),
	
	//Energy
	UNIT_0_001_kWh(Supercal5EnergyUnit.UNIT_0_001_kWh),
	UNIT_0_01_kWh(Supercal5EnergyUnit.UNIT_0_01_kWh),
	UNIT_0_1_kWh(Supercal5EnergyUnit.UNIT_0_1_kWh),
	UNIT_1_kWh(Supercal5EnergyUnit.UNIT_1_kWh),
	UNIT_0_001_MWh(Supercal5EnergyUnit.UNIT_0_001_MWh),
	UNIT_0_01_MWh(Supercal5EnergyUnit.UNIT_0_01_MWh),
	UNIT_0_1_MWh(Supercal5EnergyUnit.UNIT_0_1_MWh),
	UNIT_1_MWh(Supercal5EnergyUnit.UNIT_1_MWh),
	UNIT_0_001_MJ(Supercal5EnergyUnit.UNIT_0_001_MJ),
	UNIT_0_01_MJ(Supercal5EnergyUnit.UNIT_0_01_MJ),
	UNIT_0_1_MJ(Supercal5EnergyUnit.UNIT_0_1_MJ),
	UNIT_1_MJ(Supercal5EnergyUnit.UNIT_1_MJ),
	UNIT_0_001_GJ(Supercal5EnergyUnit.UNIT_0_001_GJ),
	UNIT_0_01_GJ(Supercal5EnergyUnit.UNIT_0_01_GJ),
	UNIT_0_1_GJ(Supercal5EnergyUnit.UNIT_0_1_GJ),
	UNIT_1_GJ(Supercal5EnergyUnit.UNIT_1_GJ),
	UNIT_0_001_KBTU(Supercal5EnergyUnit.UNIT_0_001_KBTU),
	UNIT_0_01_KBTU(Supercal5EnergyUnit.UNIT_0_01_KBTU),
	UNIT_0_1_KBTU(Supercal5EnergyUnit.UNIT_0_1_KBTU),
	UNIT_1_KBTU(Supercal5EnergyUnit.UNIT_1_KBTU),
	UNIT_0_001_MBTU(Supercal5EnergyUnit.UNIT_0_001_MBTU),
	UNIT_0_01_MBTU(Supercal5EnergyUnit.UNIT_0_01_MBTU),
	UNIT_0_1_MBTU(Supercal5EnergyUnit.UNIT_0_1_MBTU),
	UNIT_1_MBTU(Supercal5EnergyUnit.UNIT_1_MBTU),
	UNIT_0_001_MCAL(Supercal5EnergyUnit.UNIT_0_001_MCAL),
	UNIT_0_01_MCAL(Supercal5EnergyUnit.UNIT_0_01_MCAL),
	UNIT_0_1_MCAL(Supercal5EnergyUnit.UNIT_0_1_MCAL),
	UNIT_1_MCAL(Supercal5EnergyUnit.UNIT_1_MCAL),
	UNIT_0_001_GCAL(Supercal5EnergyUnit.UNIT_0_001_GCAL),
	UNIT_0_01_GCAL(Supercal5EnergyUnit.UNIT_0_01_GCAL),
	UNIT_0_1_GCAL(Supercal5EnergyUnit.UNIT_0_1_GCAL),
	UNIT_1_GCAL(Supercal5EnergyUnit.UNIT_1_GCAL),
	
	//Dimensionless
	UNIT_0_001(Supercal5DimensionlessUnit.UNIT_0_001),
	UNIT_0_01(Supercal5DimensionlessUnit.UNIT_0_01),
	UNIT_0_1(Supercal5DimensionlessUnit.UNIT_0_1),
	UNIT_1(Supercal5DimensionlessUnit.UNIT_1);
	
	
	private String unitName;
	private int unitId;
	private String unitUnit;
	private double unitMultiplier;
	private byte[] vibValue;
	
	private final Supercal5PulseFactorUnitType myPulseFactorType;
	
	/**
	 * The wrapped source constant: conversions and get go through it, while the other fields hold
	 * values read from it once at construction.
	 */
	private final PhysicalQuantity phy;
	
	private static Map<Integer, Supercal5InputUnit> id2model;
	
	/**
	 * Shared by every constant, energy and dimensionless units included, and returned unchanged by
	 * getRecordNamePrefix.
	 */
	private static final String recordNamePrefix = "Volume";
	
	/**
	 * Fills the id map once all constants exist. If two constants carried the same id, only the
	 * one declared last could be reached through fromIntegerValue.
	 */
	static
	{
		id2model = new HashMap<Integer, Supercal5InputUnit>();
		
		for ( Supercal5InputUnit model : Supercal5InputUnit.values())
		{
			id2model.put( model.getIntegerValue(), model);
		}
	}
	
	/**
	 * The three constructors differ only in their source type. Each reads the same seven values,
	 * so every constant answers the same getters whatever family it belongs to.
	 */
	private Supercal5InputUnit(Supercal5VolumeUnit vol)
	{
		this.unitId = vol.getIntegerValue();
		this.unitName = vol.getName();
		this.unitUnit = vol.getUnit();
		this.unitMultiplier = vol.getMultiplier();
		this.vibValue = vol.getVibValue();
		this.phy = vol;
		this.myPulseFactorType = vol.getPulseFactorUnit();
	}
	
	private Supercal5InputUnit( Supercal5EnergyUnit ener)
	{
		this.unitId = ener.getIntegerValue();
		this.unitName = ener.getName();
		this.unitUnit = ener.getUnit();
		this.unitMultiplier = ener.getMultiplier();
		this.vibValue = ener.getVibValue();
		this.phy = ener;
		this.myPulseFactorType = ener.getPulseFactorUnit();
	}
	
	
	private Supercal5InputUnit(Supercal5DimensionlessUnit dimensionless)
	{
		this.unitId = dimensionless.getIntegerValue();
		this.unitName = dimensionless.getName();
		this.unitUnit = dimensionless.getUnit();
		this.unitMultiplier = dimensionless.getMultiplier();
		this.vibValue = dimensionless.getVibValue();
		this.phy = dimensionless;
		this.myPulseFactorType = dimensionless.getPulseFactorUnit();
	}
	
	
	@Override
	public Integer getIntegerValue() {
		
		return unitId;
	}

	
	public String getName() {
		return unitName;
	}

	
	@Override
	public String getUnit() {
		return this.unitUnit;
	}

	
	public double getMultiplier() {
		return unitMultiplier;
	}
	
	/**
	 * Yields null for null or for an id that no constant carries, since the map has no entry for
	 * it.
	 */
	public static Supercal5InputUnit fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

	
	@Override
	public String getRecordNamePrefix() {
		return recordNamePrefix;
	}

	@Override
	public Supercal5PulseFactorUnitType getPulseFactorUnit() {
		return myPulseFactorType;
	}
	
	/**
	 * Returns the stored array itself, so a caller that changes it also changes the bytes that
	 * getWriteRecord uses later.
	 */
	public byte[] getVibValue() {
		return this.vibValue;
	}

	
	/**
	 * Combines the key and value passed in with this unit's VIB bytes, so the written value is
	 * tagged with this unit instead of a unit chosen elsewhere.
	 */
	@Override
	public IMbusRecord getWriteRecord(IMbusKey key, double currValue)
	{
		return new MbusRecordWithVib(key, currValue, getVibValue());
	}
	
	
	/**
	 * Conversion is handled entirely by the wrapped unit; this enum adds no factor of its own.
	 */
	@Override
	public BigDecimal toBaseUnit(BigDecimal value)
	{
		return phy.toBaseUnit(value);
	}

	
	@Override
	public BigDecimal fromBaseUnit(BigDecimal value)
	{
		return phy.fromBaseUnit(value);
	}

	@Override
	public PhysicalQuantity get() {
		return phy;
	}
	
	
	/**
	 * Reads the decimal count from the leading number of the name. The trailing space in each
	 * prefix stops "0.1 " from matching a name that begins "0.01 ". For example, a name beginning
	 * "0.001 " fails the first four tests, matches the fifth and returns 3.
	 */
	public int getNumDecimals()
	{
		if(getName().startsWith("1 "))
		{
			return 0;
		}
		
		if(getName().startsWith("1.0 "))
		{
			return 0;
		}
		
		if(getName().startsWith("0.1 "))
		{
			return 1;
		}
		
		if(getName().startsWith("0.01 "))
		{
			return 2;
		}
		
		if(getName().startsWith("0.001 "))
		{
			return 3;
		}
		
		if(getName().startsWith("0.0001 "))
		{
			return 4;
		}
		
		if(getName().startsWith("0.00001 "))
		{
			return 5;
		}

		// A name with any other leading number, or none, gets two decimals.
		return 2; //Default to 2.
	}
	
}
