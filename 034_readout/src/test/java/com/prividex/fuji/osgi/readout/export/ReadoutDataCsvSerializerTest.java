/*
 * Checks the CSV readout export. The header holds Source plus each read-out time, in the order the
 * times first appear across the rows. Each row then gets one line, with each cell written as value
 * and unit, and an empty cell where the row has no reading at that time.
 */
package com.prividex.fuji.osgi.readout.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;

import org.junit.jupiter.api.Test;

/** Readout export as CSV: one line per source, one column per read-out time. */
class ReadoutDataCsvSerializerTest {

	/**
	 * Builds one reading. The expected lines show the serializer joining value and unit with a
	 * space, as in 12.5 m3.
	 */
	private static ReadoutData<?> value(String time, String value, String unit) {
		ReadoutData<?> data = new ReadoutData<>();
		data.timeStamp = time;
		data.setValueString(value);
		data.setPhysicalUnitString(unit);
		return data;
	}

	/**
	 * The source becomes the first cell of the row's line, and the readings are kept in the given
	 * order.
	 */
	private static ReadoutRowData row(String source, ReadoutData<?>... values) {
		ReadoutRowData row = new ReadoutRowData();
		row.source = source;
		row.values.addAll(Arrays.asList(values));
		return row;
	}

	@Test
	void readoutRowsAreWrittenUnderSourceAndTimeColumns() throws Exception {
		ReadoutRowData volume = row("Volume", value("10:00", "12.5", "m3"), value("10:05", "12.75", "m3"));
		ReadoutRowData energy = row("Energy", value("10:05", "100", "kWh"));

		List<String> lines;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new ReadoutDataCsvSerializer().serialize(FXCollections.observableArrayList(volume, energy))))) {
			lines = in.lines().collect(Collectors.toList());
		}

		// The first line holds the quoted text sep=. Energy has no 10:00 reading, so its cell is
		// empty and, unlike every other field, unquoted, which gives the two separators in a row.
		assertEquals(Arrays.asList("\"sep=\"", "\"Source\";\"10:00\";\"10:05\"", "\"Volume\";\"12.5 m3\";\"12.75 m3\"",
				"\"Energy\";;\"100 kWh\""), lines);
	}
}
