package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulsePerVolumeUnit;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.VolumePulseFactor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Pulse factor display unit of the meter. The first three of the six units are volume per pulse,
 * the other three pulses per volume.
 */
public enum Supercal5VolumePulseFactorDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum, PhysicalQuantity<VolumePulseFactor> {
	/**
	 * The raw casts let both unit families be stored as PhysicalQuantity<VolumePulseFactor>.
	 */
	@TranslationKey("m3/pulse")M3_PER_PULSE(0, (PhysicalQuantity) VolumePerPulseUnit.M3_PER_PULSE), 
	@TranslationKey("pulse/m3")PULSE_PER_M3(1, (PhysicalQuantity) PulsePerVolumeUnit.PULSE_PER_M3), 
	@TranslationKey("L/pulse")LITRE_PER_PULSE(2, (PhysicalQuantity) VolumePerPulseUnit.LITRE_PULSE), 
	@TranslationKey("pulse/L")PULSE_PER_LITRE(3, (PhysicalQuantity) PulsePerVolumeUnit.PULSE_PER_LITRE), 
	@TranslationKey("gal/pulse")GALLON_PER_PULSE(4, (PhysicalQuantity) VolumePerPulseUnit.GALLON_PULSE), 
	@TranslationKey("pulse/gal")PULSE_PER_GALLON(5, (PhysicalQuantity) PulsePerVolumeUnit.PULSE_PER_GALLON); 

	private int typeId;
	
	/**
	 * The map is filled in a static block that runs after every constant has been built, so all
	 * six values are present before the first lookup.
	 */
	private static Map<Integer, Supercal5VolumePulseFactorDisplayUnit> id2type = new HashMap<Integer, Supercal5VolumePulseFactorDisplayUnit>();
	static {
		for (Supercal5VolumePulseFactorDisplayUnit model : values())
			id2type.put(model.getIntegerValue(), model);
	}

	private final PhysicalQuantity<VolumePulseFactor> pq ;
	
	Supercal5VolumePulseFactorDisplayUnit(int val, PhysicalQuantity<VolumePulseFactor> pq) {
		this.typeId=val;
		this.pq = pq;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}
	
	/**
	 * Returns null for values outside 0 to 5.
	 */
	public static Supercal5VolumePulseFactorDisplayUnit fromIntegerValue(Integer i) {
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
}
