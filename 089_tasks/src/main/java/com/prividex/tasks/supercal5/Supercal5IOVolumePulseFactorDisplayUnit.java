/*
 * Lists the display units for a volume pulse factor, as volume per pulse and pulses per volume for
 * cubic metres, litres and gallons. Each unit has an M-Bus code and a conversion object it
 * forwards to, and fromIntegerValue maps a code back.
 */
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

public enum Supercal5IOVolumePulseFactorDisplayUnit implements VolumePulseFactor, IntegerValueEnum, MbusEnum, ITranslateableEnum,
		PhysicalQuantity<VolumePulseFactor> {

	@TranslationKey("m3/p")
	M3_PER_PULSE(0x00, (PhysicalQuantity) VolumePerPulseUnit.M3_PER_PULSE),

	@TranslationKey("p/m3")
	PULSE_PER_M3(0x01, (PhysicalQuantity) PulsePerVolumeUnit.PULSE_PER_M3),

	@TranslationKey("l/p")
	LITRE_PER_PULSE(0x02, (PhysicalQuantity) VolumePerPulseUnit.LITRE_PULSE),

	@TranslationKey("p/l")
	PULSE_PER_LITRE(0x03, (PhysicalQuantity) PulsePerVolumeUnit.PULSE_PER_LITRE),

	@TranslationKey("gal/p")
	GALLON_PER_PULSE(0x04, (PhysicalQuantity) VolumePerPulseUnit.GALLON_PULSE),

	@TranslationKey("p/gal")
	PULSE_PER_GALLON(0x05, (PhysicalQuantity) PulsePerVolumeUnit.PULSE_PER_GALLON);

	private int typeId;
	private final static Map<Integer, Supercal5IOVolumePulseFactorDisplayUnit> id2type;

	static {
		id2type = new HashMap<Integer, Supercal5IOVolumePulseFactorDisplayUnit>();
		// Runs once after all six constants are built. Since the codes are unique, the map ends
		// with six entries.
		for (Supercal5IOVolumePulseFactorDisplayUnit model : Supercal5IOVolumePulseFactorDisplayUnit.values()) {
			id2type.put(model.getIntegerValue(), model);
		};
	}

	private final PhysicalQuantity<VolumePulseFactor> pq;

	Supercal5IOVolumePulseFactorDisplayUnit(int val, PhysicalQuantity<VolumePulseFactor> pq) {
		this.typeId = val;
		this.pq = pq;
	}

	@Override
	public Integer getIntegerValue() {
		return this.typeId;
	}

	public static Supercal5IOVolumePulseFactorDisplayUnit fromIntegerValue(Integer i) {
		// Returns null for unknown codes, such as 0x06, which belongs to the energy display units.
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
