/*
 * Checks that constants of two device enums come back from their integer values; the flowmeter
 * type also makes the trip through an M-Bus record.
 */
package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.sq1.SQ1FlowmeterType;
import com.prividex.tasks.supercal5.Supercal5OutputPulseFactorDisplayUnit;

import org.junit.jupiter.api.Test;

class EnumValueLookupTest {

	/** A flowmeter type put into a record and looked up again from the record's value. */
	@Test
	void flowmeterTypeComesBackFromItsRecordValue() {
		for (SQ1FlowmeterType type : SQ1FlowmeterType.values()) {
			// Each type is stored as the record's value and read back with getValueAsInteger, so
			// the lookup gets the number the record yields.
			MbusRecord record = new MbusRecord(new MbusKey("FlowmeterModel-0-0-0-0"), type);
			assertEquals(type, SQ1FlowmeterType.fromIntegerValue(record.getValueAsInteger()));
		}
	}

	@Test
	void outputPulseFactorUnitComesBackFromItsWireValue() {
		for (Supercal5OutputPulseFactorDisplayUnit unit : Supercal5OutputPulseFactorDisplayUnit.values()) {
			assertEquals(unit, Supercal5OutputPulseFactorDisplayUnit.fromIntegerValue(unit.getIntegerValue()));
		}
	}
}
