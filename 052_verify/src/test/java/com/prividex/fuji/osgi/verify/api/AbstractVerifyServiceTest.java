/*
 * Tests the CSV exports of a verification service through a small subclass with a fixed
 * fabrication number and a settable volume. The flow export needs a recorded start and end volume,
 * while the calculator export takes all its values as arguments. The default locale is English
 * during each test, so numbers come out with a decimal point.
 */
package com.prividex.fuji.osgi.verify.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prividex.tasks.api.warnings.IKnownDevice;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.exception.SuperCsvConstraintViolationException;

/** Volume verification and its calculator: the device's volumes and the entered values exported as CSV. */
class AbstractVerifyServiceTest {

	/** The device side of a verification service: its volume register and fabrication number. */
	private static final class Meter extends AbstractVerifyService<IKnownDevice> {
		/**
		 * Read through getVolume each time a start or end volume is recorded, so a test sets it
		 * just before each record call.
		 */
		double volume;

		@Override protected Logger getLogger() { return LoggerFactory.getLogger(Meter.class); }
		@Override protected void updateBurstOutput() { }
		@Override protected Integer getFabricationNumber() { return 12345678; }
		@Override protected double getVolume() { return volume; }
		@Override public String getTypeId() { return "meter"; }
		@Override public double getSimulatedVolume() { return 0; }
	}

	private Locale locale;

	@BeforeEach
	void englishNumbers() {
		// Saved so restoreLocale can put back whatever default the run had.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.ENGLISH);
	}

	@AfterEach
	void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static List<String> lines(InputStream csv) throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(csv, Charset.defaultCharset()))) {
			return in.lines().collect(Collectors.toList());
		}
	}

	@Test
	void volumeTestExportsStartAndEndVolumeWithReferenceValues() throws Exception {
		Meter meter = new Meter();
		meter.volume = 10;
		assertEquals(10, meter.recordStartVolume());
		meter.volume = 10.25;
		assertEquals(10.25, meter.recordEndVolume());

		// The 249.5 and 20.5 arguments come out as reference weight and water temperature with
		// three decimals, "249.500" and "20.500", while the volumes get six, 10.25 becoming
		// "10.250000".
		List<String> lines = lines(meter.getFlowResultsAsStream(249.5, 20.5));

		assertEquals(2, lines.size());
		assertEquals("\"Fabrication number\";\"Date\";\"Volume before test [m3]\";\"Volume after test [m3]\";"
				+ "\"Reference weight [kg]\";\"Water temperature [°C]\"", lines.get(0));
		// Every field is quoted, so splitting on the separator leaves the quotes on each part.
		String[] row = lines.get(1).split(";");
		assertEquals("\"12345678\"", row[0]);
		// The date column is checked only by pattern: two-digit day and month, a four-digit year,
		// then hours, minutes and seconds.
		assertEquals(true, row[1].matches("\"\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\""), row[1]);
		assertEquals("\"10.000000\";\"10.250000\";\"249.500\";\"20.500\"", String.join(";", row[2], row[3], row[4], row[5]));
	}

	@Test
	void volumeTestWithoutRecordedStartIsNotExported() {
		Meter meter = new Meter();
		// With only a start recorded, the export throws a constraint violation instead of writing
		// a row.
		meter.recordStartVolume();
		// a new start drops the earlier end, so the export has no end volume
		assertThrows(SuperCsvConstraintViolationException.class, () -> meter.getFlowResultsAsStream(1, 20));
	}

	@Test
	void calculatorExportsTheEnteredAndReadValues() throws Exception {
		List<String> lines = lines(new Meter().getIntegratorResultsAsStream(70.0, 40.0, 1.5, 70.125, 39.875, 0.1234567,
				12.0, "kWh"));

		assertEquals(2, lines.size());
		assertEquals("\"Fabrication number\";\"Date\";\"Temperature bath N°1 [°C]\";\"Temperature bath N°2 [°C]\";"
				+ "\"Volume simulated [m3]\";\"Temperature sensor N°1 [°C]\";\"Temperature sensor N°2 [°C]\";"
				+ "\"Energy test\";\"Energy tariff 1\";\"Energy unit\"", lines.get(0));
		String[] row = lines.get(1).split(";");
		// From the third column on, after number and date: bath and sensor temperatures with three
		// decimals, the simulated volume with two (1.5 as "1.50"), the energies with six,
		// 0.1234567 rounding to "0.123457", and the unit as given.
		assertEquals("\"70.000\";\"40.000\";\"1.50\";\"70.125\";\"39.875\";\"0.123457\";\"12.000000\";\"kWh\"",
				String.join(";", java.util.Arrays.copyOfRange(row, 2, row.length)));
	}
}
