/*
 * Enum with no constants that meets the pulse-factor display-unit type bounds; its conversions
 * return the input value unchanged and its accessors return null or 0.
 */
package com.prividex.osgi.ioline.api;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;

public enum EmptyPulseFactorDisplayUnit  implements IntegerValueEnum, MbusEnum, ITranslateableEnum<EmptyPulseFactorDisplayUnit>,
		PhysicalQuantity<EmptyPulseFactorDisplayUnit> {
	
	/**
	 * No constants are declared, so values() is empty and none of the instance methods below can
	 * ever be reached.
	 */
	;
	public BigDecimal toBaseUnit(BigDecimal value) {
		return value;
	}

	public BigDecimal fromBaseUnit(BigDecimal value) {
		return value;
	}

	@Override
	public String getUnit() {
		return null;
	}

	public String getId() {
		return null;
	}

	public long getValue() {
		return 0;
	}

	@Override
	public Integer getIntegerValue() {
		return null;
	}

}
