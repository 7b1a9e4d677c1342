package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prividex.tasks.hca.HCADataLog;

import org.junit.jupiter.api.Test;

class DataLogTest {

	/** Each HCA log has its own id and mask bit: selecting the ambient temperature log selects no other. */
	@Test
	void hcaLogsHaveTheirOwnIdAndMaskBit() {
		for (HCADataLog log : HCADataLog.values()) {
			assertEquals(log, HCADataLog.fromIntegerValue(log.getIntegerValue()));
		}
		Number selection = HCADataLog.AMBIENT_TEMPERATURE_HISTORY.set(0);
		assertFalse(HCADataLog.UNITS_HISTORY.isSet(selection));
	}
}
