/*
 * Lists the display units for an energy pulse factor, in pairs of energy per pulse and pulses per
 * energy for kWh, MJ, kBtu and Mcal. Each unit carries an M-Bus code and a conversion object.
 * Conversions and the unit text forward to that object, and fromIntegerValue turns a code back
 * into a constant.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.EnergyPerPulseUnit;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulsePerEnergyUnit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5IOEnergyPulseFactorDisplayUnit implements EnergyPulseFactor, IntegerValueEnum, MbusEnum, ITranslateableEnum,
		PhysicalQuantity<EnergyPulseFactor> {

	@TranslationKey("kWh/p")
	KILO_WATT_HOUR_PER_PULSE(0x06, (PhysicalQuantity) EnergyPerPulseUnit.KWH_PER_PULSE),

	@TranslationKey("p/kWh")
	PULSE_PER_KILO_WATT_HOUR(0x07, (PhysicalQuantity) PulsePerEnergyUnit.PULSE_PER_KWH),

	@TranslationKey("MJ/p")
	MEGA_JOULE_PER_PULSE(0x08, (PhysicalQuantity) EnergyPerPulseUnit.MJ_PER_PULSE),

	@TranslationKey("p/MJ")
	PULSE_PER_MEGA_JOULE(0x09, (PhysicalQuantity) PulsePerEnergyUnit.PULSE_PER_MJ),

	@TranslationKey("kBtu/p")
	KILO_BTU_PER_PULSE(0x0A, (PhysicalQuantity) EnergyPerPulseUnit.KBTU_PER_PULSE),

	@TranslationKey("p/kBtu")
	PULSE_PER_KILO_BTU(0x0B, (PhysicalQuantity) PulsePerEnergyUnit.PULSE_PER_KBTU),

	@TranslationKey("Mcal/p")
	MEGA_CAL_PER_PULSE(0x0C, (PhysicalQuantity) EnergyPerPulseUnit.MCAL_PER_PULSE),

	@TranslationKey("p/Mcal")
	PULSE_PER_MEGA_CAL(0x0D, (PhysicalQuantity) PulsePerEnergyUnit.PULSE_PER_MCAL);

	private int typeId;
	private final static Map<Integer, Supercal5IOEnergyPulseFactorDisplayUnit> id2type;

	/**
	 * Set once per constant. toBaseUnit, fromBaseUnit and getUnit return what this object gives,
	 * so the unit choice alone decides the arithmetic.
	 */
	private final PhysicalQuantity<EnergyPulseFactor> pq;

	static {
		id2type = new HashMap<Integer, Supercal5IOEnergyPulseFactorDisplayUnit>();
		for (Supercal5IOEnergyPulseFactorDisplayUnit model : Supercal5IOEnergyPulseFactorDisplayUnit.values()) {
			id2type.put(model.getIntegerValue(), model);
		};
	}

	Supercal5IOEnergyPulseFactorDisplayUnit(int val, PhysicalQuantity<EnergyPulseFactor> pq) {
		this.typeId = val;
		this.pq = pq;
	}

	@Override
	public Integer getIntegerValue() {
		return this.typeId;
	}

	public static Supercal5IOEnergyPulseFactorDisplayUnit fromIntegerValue(Integer i) {
		// Yields null for codes outside 0x06 to 0x0D.
		return id2type.get(i);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		// Auto-unboxes the Integer code and widens it to long, so 0x0A gives 10.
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
