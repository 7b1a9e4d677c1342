package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Temperature;
import com.prividex.units.conversion.Temperatures;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Display unit setting of the meter. Conversion and the unit string are delegated to the wrapped
 * temperature quantity.
 */
public enum Supercal5TemperatureDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum, PhysicalQuantity<Temperature> {
	/**
	 * The raw cast lets the shared Temperatures constants be stored as
	 * PhysicalQuantity<Temperature>.
	 */
	@TranslationKey("Celcius")CELCIUS(0, (PhysicalQuantity) Temperatures.CELSIUSES), 
	@TranslationKey("Fahrenheit")FAHRENHEIT(1, (PhysicalQuantity) Temperatures.FAHRENHEITS); 

	private int typeId;
	private final PhysicalQuantity<Temperature> phy;
	
	Supercal5TemperatureDisplayUnit(int val, PhysicalQuantity<Temperature> physicalQuantity) {
		this.typeId=val;
		phy = physicalQuantity;
	}

	@Override
	public Integer getIntegerValue() {
		return this.typeId;
	}
	
	private static Map<Integer, Supercal5TemperatureDisplayUnit>id2type=new HashMap<Integer, Supercal5TemperatureDisplayUnit>();
	static {
		for (Supercal5TemperatureDisplayUnit model : values())
			id2type.put(model.getIntegerValue(), model);
	}
	/**
	 * Returns null for a setting value other than 0 or 1.
	 */
	public static Supercal5TemperatureDisplayUnit fromIntegerValue(Integer i) {
		return id2type.get(i);
	}
	/**
	 * An ID that is unique for all constants, and, as such, can be used to identify the
	 * constant in user interfaces.
	 * 
	 * @return a unique String id
	 */
	public String getId() {
		return name();
	}

	/**
	 * The value, which is assigned to this enum constant. Different constants can have
	 * the same value - just don't return strange values.
	 * 
	 * @return a value assigned to this enum constant. 
	 */
	@Override
	public long getValue() {
		return getIntegerValue();
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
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
	
}
