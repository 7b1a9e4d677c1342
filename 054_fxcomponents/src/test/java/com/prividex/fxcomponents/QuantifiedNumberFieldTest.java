package com.prividex.fxcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.tasks.supercomw1.SupercomW1VolumeUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A number field with a fixed-decimal unit keeps entered values within the max it is given; a long
 * field takes as many digits as it is sized for.
 */
class QuantifiedNumberFieldTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void explicitMaxBelowDigitLimitIsEnforced() throws Exception {
		FxToolkit.onFx(() -> {
			QuantifiedDouble field = new QuantifiedDouble();
			field.setNumDigits(6);
			// 3 decimals: the six digits alone would allow up to 999.999
			field.setPhysicalUnit((PhysicalQuantity) SupercomW1VolumeUnit.UNIT_0_001_M3);
			field.setMax(100);

			field.updateSource("500");
			assertEquals(100.0, field.getValue().doubleValue());
			return null;
		});
	}

	/** A long field with no min or max takes an 11-digit number as typed. */
	@Test
	void longFieldWithoutBoundsTakesMoreThanTenDigits() throws Exception {
		String shown = FxToolkit.onFx(() -> {
			QuantifiedLong field = new QuantifiedLong();
			field.tfOutput.setText("12345678901");
			return field.tfOutput.getText();
		});
		assertEquals("12345678901", shown);
	}
}
