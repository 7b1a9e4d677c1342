package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;
import com.prividex.units.conversion.FixedDecimalUnit;

/**
 * Unit enums for the Supercal 5 expose a pulse factor unit type and a fixed decimal representation
 * alongside their integer value.
 */
public interface Supercal5UnitEnum extends IntegerValueEnum, NamedEnum, PulseFactorProvider<Supercal5PulseFactorUnitType>, FixedDecimalUnit {

	/**
	 * Prefix used when building record names for values in this unit.
	 */
	public String getRecordNamePrefix();

	/**
	 * Allow the caller to create an mBus record with the unit of the enum.
	 */
	public IMbusRecord getWriteRecord(IMbusKey key, double value);
}
