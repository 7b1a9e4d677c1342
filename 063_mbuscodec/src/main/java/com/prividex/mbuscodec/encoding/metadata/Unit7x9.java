/*
 * Lists five units, four volume scales and a plain count. Each has a text id, a code from 0 to 4,
 * a coefficient, a label, a byte sequence and a matching pulse-factor constant from the nested
 * enum. A map from code to constant gives the reverse lookup.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Unit7x9 implements MbusEnum {

	CO_0001_M3("0.001m3", 0L, 0.001, "m3",
			new byte[] { 0x13 }, PulseFactorUnit7x9.CF_0001_M3P), CO_001_M3(
			"0.01m3", 1L, 0.01, "m3", new byte[] { 0x14 },
			PulseFactorUnit7x9.CF_001_M3P), CO_01_M3("0.1m3", 2L, 0.1, "m3",
			new byte[] { 0x15 }, PulseFactorUnit7x9.CF_01_M3P), CO_1_M3("1m3",
			3L, 1.0, "m3", new byte[] { 0x16 }, PulseFactorUnit7x9.CF_1_M3P), CO_1(
					"1", 4L, 1.0, "unit/p", new byte[] { (byte) 0xFD, 0x3A },
					PulseFactorUnit7x9.CF_1_P), ;

	/**
	 * Each pulse factor repeats its unit's coefficient. Its bytes are the unit's bytes with bit
	 * 0x80 set on the last byte, so 0x13 becomes 0x93 and 0xFD 0x3A becomes 0xFD 0xBA.
	 */
	public enum PulseFactorUnit7x9 {
		CF_0001_M3P(0.001, new byte[] { (byte) 0x93 }), CF_001_M3P(0.01, new byte[] { (byte) 0x94 }), CF_01_M3P(
				0.1, new byte[] { (byte) 0x95 }), CF_1_M3P(1, new byte[] { (byte) 0x96 }), CF_1_P(
				1, new byte[] { (byte) 0xFD, (byte) 0xBA }), ;

		private double coeff;
		private byte[] vibValue;

		private PulseFactorUnit7x9(double coeff, byte[] vibValue) {
			this.coeff = coeff;
			this.vibValue = vibValue;
		}

		public double getCoeff() {
			return this.coeff;
		}

		public byte[] getVibValue() {
			return this.vibValue;
		}
	}

	private String id;
	private long value;
	private double coeff;
	private String unit;
	private byte[] vibValue;
	private PulseFactorUnit7x9 pfUnit;

	// Reverse-lookup map for getting a constant from its value
	private static Map<Long, Unit7x9> map = new HashMap<>();

	static {
		for (Unit7x9 unit : Unit7x9.values()) {
			map.put(unit.value, unit);
		}
	}

	private Unit7x9(String id, long value, double coeff, String unit,
			byte[] vibValue, PulseFactorUnit7x9 pfUnit) {
		this.id = id;
		this.value = value;
		this.coeff = coeff;
		this.unit = unit;
		this.vibValue = vibValue;
		this.pfUnit = pfUnit;
	}

	/**
	 * Any code outside 0 to 4 returns null.
	 */
	public static Unit7x9 fromValue(long value) {
		return map.get(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.mbuscodec.encoding.metadata.MbusEnum#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.mbuscodec.encoding.metadata.MbusEnum#getValue()
	 */
	@Override
	public long getValue() {
		return this.value;
	}

	public double getCoeff() {
		return this.coeff;
	}

	public String getUnit() {
		return this.unit;
	}

	/**
	 * Hands out the constant's own array, so a caller that writes into it changes the bytes every
	 * later caller sees.
	 */
	public byte[] getVibValue() {
		return this.vibValue;
	}

	public PulseFactorUnit7x9 getPfUnit() {
		return this.pfUnit;
	}
}
