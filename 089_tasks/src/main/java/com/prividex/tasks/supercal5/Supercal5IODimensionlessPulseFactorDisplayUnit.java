/*
 * Lists the display units for a dimensionless pulse factor, units per pulse or pulses per unit,
 * each with an M-Bus code and a conversion object. The enum's conversions and unit text forward to
 * that object, and fromIntegerValue maps a code back to a constant.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.DimensionlessPerPulseUnit;
import com.prividex.units.conversion.DimensionlessPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulsePerDimensionlessUnit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5IODimensionlessPulseFactorDisplayUnit implements DimensionlessPulseFactor, IntegerValueEnum, MbusEnum,
		ITranslateableEnum, PhysicalQuantity<DimensionlessPulseFactor> {

	@TranslationKey("u/p")
	UNIT_PER_PULSE(0x0E, (PhysicalQuantity) DimensionlessPerPulseUnit.UNIT_PER_PULSE),

	@TranslationKey("p/u")
	PULSE_PER_UNIT(0x0F, (PhysicalQuantity) PulsePerDimensionlessUnit.PULSE_PER_UNIT);

	/**
	 * Codes 0x0E and 0x0F follow the energy units' 0x06 to 0x0D and the volume units' 0x00 to
	 * 0x05, so no code is used by two display-unit enums.
	 */
	private int typeId;
	private final static Map<Integer, Supercal5IODimensionlessPulseFactorDisplayUnit> id2type;

	static {
		id2type = new HashMap<Integer, Supercal5IODimensionlessPulseFactorDisplayUnit>();
		for (Supercal5IODimensionlessPulseFactorDisplayUnit model : Supercal5IODimensionlessPulseFactorDisplayUnit.values()) {
			id2type.put(model.getIntegerValue(), model);
		};
	}

	private final PhysicalQuantity<DimensionlessPulseFactor> pq;

	Supercal5IODimensionlessPulseFactorDisplayUnit(int val, PhysicalQuantity<DimensionlessPulseFactor> pq) {
		this.typeId = val;
		this.pq = pq;
	}

	@Override
	public Integer getIntegerValue() {
		return this.typeId;
	}

	public static Supercal5IODimensionlessPulseFactorDisplayUnit fromIntegerValue(Integer i) {
		// Returns null for any code other than 0x0E or 0x0F.
		return id2type.get(i);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue();
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		return this.pq.toBaseUnit(value);
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		return this.pq.fromBaseUnit(value);
	}

	@Override
	public String getUnit() {
		return this.pq.getUnit();
	}

}
