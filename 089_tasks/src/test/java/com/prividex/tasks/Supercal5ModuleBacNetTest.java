package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.tasks.supercal5.Supercal5ModuleBacNet;

import org.junit.jupiter.api.Test;

class Supercal5ModuleBacNetTest {

	/** A vendor name longer than its 15-byte field, typed in the BACnet module's page. */
	@Test
	void aLongVendorNameLeavesTheFieldsAfterItAlone() {
		Supercal5ModuleBacNet module = new Supercal5ModuleBacNet("0".repeat(96));
		module.setDeviceId(1234);
		module.setCovuObjList(5);
		module.setVendorName("Prividex Metering AG");

		assertEquals(96, module.getConfiguration().length());
		assertEquals(1234, module.getDeviceId());
		assertEquals(5L, module.getCovuObjList());
		assertEquals("Prividex Meteri", module.getVendorName());
	}
}
