/*
 * Maps each input-side pulse-factor display unit onto a volume, energy or dimensionless
 * pulse-factor unit, and passes unit conversion and unit text on to that unit. Each constant
 * copies its integer id from the wrapped unit when it is constructed. The static block then
 * indexes all constants by that id, so fromIntegerValue can turn a device value back into a
 * constant. getValue exposes the same id as a long, and get hands out the wrapped quantity itself.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulseFactor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5InputPulseFactorDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum<Supercal5InputPulseFactorDisplayUnit>, PhysicalQuantity<Supercal5InputPulseFactorDisplayUnit>, Supplier<PhysicalQuantity>
{
	/* Pulse Factor */
	//Volume
	@TranslationKey("m3/p")
	M3_PER_PULSE(Supercal5IOVolumePulseFactorDisplayUnit.M3_PER_PULSE),
	@TranslationKey("p/m3")
	PULSE_PER_M3(Supercal5IOVolumePulseFactorDisplayUnit.PULSE_PER_M3),
	@TranslationKey("l/p")
	LITRE_PER_PULSE(Supercal5IOVolumePulseFactorDisplayUnit.LITRE_PER_PULSE),
	@TranslationKey("p/l")
	PULSE_PER_LITRE(Supercal5IOVolumePulseFactorDisplayUnit.PULSE_PER_LITRE),
	@TranslationKey("gal/p")
	GALLON_PER_PULSE(Supercal5IOVolumePulseFactorDisplayUnit.GALLON_PER_PULSE),
	@TranslationKey("p/gal")
	PULSE_PER_GALLON(Supercal5IOVolumePulseFactorDisplayUnit.PULSE_PER_GALLON),
	
	//Energy
	@TranslationKey("kWh/p")
	KILO_WATT_HOUR_PER_PULSE(Supercal5IOEnergyPulseFactorDisplayUnit.KILO_WATT_HOUR_PER_PULSE),
	@TranslationKey("p/kWh")
	PULSE_PER_KILO_WATT_HOUR(Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_KILO_WATT_HOUR),
	@TranslationKey("MJ/p")
	MEGA_JOULE_PER_PULSE(Supercal5IOEnergyPulseFactorDisplayUnit.MEGA_JOULE_PER_PULSE),
	@TranslationKey("p/MJ")
	PULSE_PER_MEGA_JOULE(Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_MEGA_JOULE),
	@TranslationKey("kBtu/p")
	KILO_BTU_PER_PULSE(Supercal5IOEnergyPulseFactorDisplayUnit.KILO_BTU_PER_PULSE),
	@TranslationKey("p/kBtu")
	PULSE_PER_KILO_BTU(Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_KILO_BTU),
	@TranslationKey("Mcal/p")
	MEGA_CAL_PER_PULSE(Supercal5IOEnergyPulseFactorDisplayUnit.MEGA_CAL_PER_PULSE),
	@TranslationKey("p/Mcal")
	PULSE_PER_MEGA_CAL(Supercal5IOEnergyPulseFactorDisplayUnit.PULSE_PER_MEGA_CAL),
	
	//Dimensionless target
	@TranslationKey("u/p")
	UNIT_PER_PULSE(Supercal5IODimensionlessPulseFactorDisplayUnit.UNIT_PER_PULSE),
	@TranslationKey("p/u")
	PULSE_PER_UNIT(Supercal5IODimensionlessPulseFactorDisplayUnit.PULSE_PER_UNIT);
	//end Pulse Factor
	
	private int typeId;
	
	private static Map<Integer, Supercal5InputPulseFactorDisplayUnit> id2type;
	/**
	 * Runs after every constant has been constructed, so values() is complete and each typeId is
	 * already set. If two wrapped units shared an id, the constant declared later would replace
	 * the earlier one in the map.
	 */
	static
	{
		id2type = new HashMap<Integer, Supercal5InputPulseFactorDisplayUnit>();
		
		for ( Supercal5InputPulseFactorDisplayUnit model : Supercal5InputPulseFactorDisplayUnit.values())
		{
			id2type.put( model.getIntegerValue(), model);
		}
	}

	private final PhysicalQuantity<? extends PulseFactor> pq;
	
	/**
	 * The intersection bound requires the argument to be both a pulse-factor quantity and an
	 * IntegerValueEnum, which lets the id and the conversion delegate come from one object.
	 */
	private <T extends PhysicalQuantity<? extends PulseFactor> & IntegerValueEnum> Supercal5InputPulseFactorDisplayUnit(T pq)			
	{
		this.typeId = pq.getIntegerValue();
		this.pq = pq;
	}
	
	@Override
	public Integer getIntegerValue()
	{
		return typeId;
	}

	/**
	 * Returns null for null or for an id that no constant carries, because HashMap.get yields null
	 * when no key matches.
	 */
	public static Supercal5InputPulseFactorDisplayUnit fromIntegerValue(Integer i)
	{
		return id2type.get(i);
	}

	public String getId()
	{
		return this.name();
	}

	/**
	 * Widens the same id to long; for example, an id of 3 from getIntegerValue comes back as 3L.
	 */
	@Override
	public long getValue()
	{
		return this.getIntegerValue();
	}


	/**
	 * Delegates to the wrapped unit, so the conversion factors are defined only in the wrapped
	 * enums.
	 */
	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		return pq.toBaseUnit(value);
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		return pq.fromBaseUnit(value);
	}

	@Override
	public String getUnit() {
		return pq.getUnit();
	}

	/**
	 * Returns the wrapped quantity rather than this constant, so callers see the underlying
	 * volume, energy or dimensionless unit.
	 */
	@Override
	public PhysicalQuantity get() {
		return pq;
	}
}
