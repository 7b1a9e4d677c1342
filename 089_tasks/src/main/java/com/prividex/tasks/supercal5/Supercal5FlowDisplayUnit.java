/*
 * Lists the three flow display units with codes 0 to 2 and ties each to a flow quantity. A code
 * read from the device can be resolved with fromIntegerValue, and values converted to or from the
 * base flow unit. Unlike the scaled unit enums it has no step or multiplier, so each constant is a
 * single unit.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.Flow;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public enum Supercal5FlowDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum, PhysicalQuantity<Flow>
{
	@TranslationKey("L/h") LITRE_PER_HOUR(0,FlowUnit.LITRES_HOUR),
	@TranslationKey("m3/h") M3_PER_HOUR(1,FlowUnit.M3_HOUR),
	@TranslationKey("gal/min") GALLONS_PER_MINUTE(2,FlowUnit.US_GALLONS_MINUTE)

	;

	private int typeId;
	private final PhysicalQuantity<Flow> phy;

	private Supercal5FlowDisplayUnit(int val, PhysicalQuantity<Flow> phy) {
		this.typeId = val;
		this.phy = phy;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	private static Map<Integer, Supercal5FlowDisplayUnit > id2type;

	static {
		id2type = new HashMap< >();
		for (Supercal5FlowDisplayUnit model: Supercal5FlowDisplayUnit.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Returns null for any code other than 0, 1 or 2.
	 */
	public static Supercal5FlowDisplayUnit fromIntegerValue(Integer i) {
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
