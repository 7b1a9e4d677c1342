/*
 * Enumerates the volume scales the meter can be set to. Each constant pairs a configuration id
 * with a display name, a unit symbol, a step multiplier, a VIB byte sequence and the Volumes
 * quantity used for base-unit conversion. A static id map, filled once all constants exist, lets
 * fromIntegerValue turn a configuration id back into a constant. getWriteRecord turns a value in
 * this unit into the integer count of steps the meter stores, and getNumDecimals reads the display
 * precision back out of the name.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.devices.api.MbusRecordWithVib;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5VolumeUnit implements Supercal5UnitEnum, PhysicalQuantity<Volume>, Volume {
	
	UNIT_0_001_L(0x309, "0.001 L", "L", 0.001, new byte[] { 0x10 }, Volumes.LITRE),
	UNIT_0_01_L(0x209, "0.01 L", "L", 0.01, new byte[] { 0x11 }, Volumes.LITRE),
	UNIT_0_1_L(0x109, "0.1 L", "L", 0.1, new byte[] { 0x12 }, Volumes.LITRE),
	UNIT_1_L(0x9, "1.0 L", "L", 1.0, new byte[] { 0x13 }, Volumes.LITRE),

	UNIT_0_001_M3(0x30A, "0.001 m3", "m3", 0.001, new byte[] { 0x13 }, Volumes.CUBIC_METER),
	UNIT_0_01_M3(0x20A, "0.01 m3", "m3", 0.01, new byte[] { 0x14 }, Volumes.CUBIC_METER),
	UNIT_0_1_M3(0x10A, "0.1 m3", "m3", 0.1, new byte[] { 0x15 }, Volumes.CUBIC_METER),
	UNIT_1_M3(0xA, "1.0 m3", "m3", 1.0, new byte[] { 0x16 }, Volumes.CUBIC_METER),	
	
	UNIT_0_001_US_GAL(0x30B, "0.001 gal", "gal", 0.001, new byte[] { (byte) 0x90, 0x3D }, Volumes.US_GALLON),
	UNIT_0_01_US_GAL(0x20B, "0.01 gal", "gal", 0.01, new byte[] { (byte) 0x91, 0x3D }, Volumes.US_GALLON),
	UNIT_0_1_US_GAL(0x10B, "0.1 gal", "gal", 0.1, new byte[] { (byte) 0x92, 0x3D }, Volumes.US_GALLON),
	UNIT_1_US_GAL(0xB, "1.0 gal", "gal", 1.0, new byte[] { (byte) 0x93, 0x3D }, Volumes.US_GALLON),
	
	UNIT_0_001_KGAL(0x30C, "0.001 kgal", "kgal", 0.001, new byte[] { (byte) 0x93, 0x3D }, Volumes.US_KILO_GALLON),
	UNIT_0_01_KGAL(0x20C, "0.01 kgal", "kgal", 0.01, new byte[] { (byte) 0x94, 0x3D }, Volumes.US_KILO_GALLON),
	UNIT_0_1_KGAL(0x10C, "0.1 kgal", "kgal", 0.1, new byte[] { (byte) 0x95, 0x3D }, Volumes.US_KILO_GALLON),
	UNIT_1_KGAL(0xC, "1.0 kgal", "kgal", 1.0, new byte[] { (byte) 0x96, 0x3D }, Volumes.US_KILO_GALLON);
	
	private String unitName;
	private int unitId;
	private String unitUnit;
	private double unitMultiplier;
	private byte[] vibValue;
	private final PhysicalQuantity<Volume> phy;
	// utility lookup cache
	private static Map<Integer, Supercal5VolumeUnit> id2model = new HashMap<Integer, Supercal5VolumeUnit>();
	static {
		// Runs after every constant has been constructed, so values() is complete; the sixteen ids
		// are distinct, so no entry overwrites another.
		for (Supercal5VolumeUnit model : Supercal5VolumeUnit.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}
	
	private Supercal5VolumeUnit(int val, String model, String unit, double multiplier, byte[] vibValue,
								PhysicalQuantity<Volume> phy) {
		this.unitId = val;
		this.unitName = model;
		this.unitUnit = unit;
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
	
	@Override
	public String getUnit() {
		return unitUnit;
	}
	
	public double getMultiplier() {
		return unitMultiplier;
	}
	
	/**
	 * Returns null for any id that no constant carries.
	 */
	public static Supercal5VolumeUnit fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

	@Override
	public String getRecordNamePrefix() {
		return recordNamePrefix;
	}
	
	@Override
	public Supercal5PulseFactorUnitType getPulseFactorUnit() {
		return Supercal5PulseFactorUnitType.SC5_PF_TYPE_M3_PER_PULSE;
	}
	
	public byte[] getVibValue() {
		return vibValue;
	}
	
	@Override
	public IMbusRecord getWriteRecord(IMbusKey key, double value) {
		// Divides by the step multiplier and rounds to the nearest integer, with ties going to
		// even, to get a step count. For example, 12.3456 with UNIT_0_01_M3 gives 1234.56, which
		// becomes 1235.0 and is sent with this constant's VIB bytes.
		return new MbusRecordWithVib(key, Double.valueOf(Math.rint(value / getMultiplier())), getVibValue());
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		// Delegates to the Volumes quantity given in the constructor; the step multiplier is not
		// applied in either direction here.
		return phy.toBaseUnit(value);
	}
	
	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		return phy.fromBaseUnit(value);
	}
	
	public int getNumDecimals() {
		// The checks run in order and the first matching name prefix wins; for example, "0.01 m3"
		// yields 2. A name that matches no prefix falls back to 2.
		if (this.getName().startsWith("1 ")) {
			return 0;
		}
		if (this.getName().startsWith("1.0 ")) {
			return 0;
		}
		if (this.getName().startsWith("0.1 ")) {
			return 1;
		}
		if (this.getName().startsWith("0.01 ")) {
			return 2;
		}
		if (this.getName().startsWith("0.001 ")) {
			return 3;
		}
		if (this.getName().startsWith("0.0001 ")) {
			return 4;
		}
		if (this.getName().startsWith("0.00001 ")) {
			return 5;
		}
		
		// default
		return 2;
	}
	
	/**
	 * As a compile-time constant this is inlined, so getRecordNamePrefix can read it even though
	 * it is declared later.
	 */
	private static final String recordNamePrefix = "Volume";
	
}
