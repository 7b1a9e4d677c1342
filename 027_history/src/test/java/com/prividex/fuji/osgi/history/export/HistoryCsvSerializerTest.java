/*
 * Turns history series into display rows, serialises them to CSV and reads the result back line by
 * line. Cells are matched to columns by header name, so the checks do not depend on the order the
 * exporter writes its columns in. Each test builds series with series(), takes rows from
 * HistoryDisplayData and splits every line with cells() and row().
 */
package com.prividex.fuji.osgi.history.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.entities.HistoryData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** History export as CSV: the history table's rows, written with the columns the exporter names. */
class HistoryCsvSerializerTest {

	/**
	 * Fills the public fields of one series directly; dates and values are parallel arrays, so
	 * values[i] belongs to dates[i].
	 */
	private static HistoryData<?> series(String name, String unit, String[] dates, String[] values) {
		HistoryData<?> data = new HistoryData<>();
		data.nameKey = name;
		data.physicalUnit = unit;
		data.timeEntries = dates;
		data.values = values;
		return data;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void historyTableRowsAreWrittenUnderSourceDateAndSeriesColumns() throws Exception {
		String[] dates = { "2024-01-31T00:00", "2024-02-29T00:00" };
		HistoryData[] series = { series("Volume", "m3", dates, new String[] { "10.5", "11.25" }),
				series("Energy", "kWh", dates, new String[] { "100", "110" }) };
		// the rows of the history table, as the table screen hands them to the export
		List rows = new HistoryDisplayData(series, "Monthly", null).getRowDataList();

		List<String> lines;
		// The serializer returns a stream, which is read as text line by line and closed by the
		// try block.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new HistoryCsvSerializer().serialize(rows)))) {
			lines = in.lines().collect(Collectors.toList());
		}

		// The first line is the separator hint, before the header.
		assertEquals("\"sep=\"", lines.get(0));
		List<String> header = cells(lines.get(1));
		// The header is compared as a set, because only the column names are fixed, not their
		// order.
		assertEquals(new HashSet<>(Arrays.asList("Source", "Date", "Volume", "Energy")), new HashSet<>(header));
		// 4 lines: the separator hint, the header and one row for each of the 2 shared dates.
		assertEquals(4, lines.size());
		// Each row is turned into a column-to-cell map, so its values are checked by column name.
		Map<String, String> first = row(header, lines.get(2));
		Map<String, String> second = row(header, lines.get(3));
		assertEquals(Map.of("Source", "Monthly", "Date", dates[0], "Volume", "10.5", "Energy", "100"), first);
		assertEquals(Map.of("Source", "Monthly", "Date", dates[1], "Volume", "11.25", "Energy", "110"), second);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void seriesWithDifferentDatesKeepEachValueAtItsOwnDate() throws Exception {
		HistoryData[] series = {
				series("Volume", "m3", new String[] { "2024-01-31T00:00", "2024-02-29T00:00" }, new String[] { "10.5", "11.25" }),
				series("Energy", "kWh", new String[] { "2024-02-29T00:00", "2024-03-31T00:00" }, new String[] { "100", "110" }) };
		// Here the two series share only 2024-02-29, so rows may hold an empty cell for a series
		// with no value at that row's date.
		List rows = new HistoryDisplayData(series, "Monthly", null).getRowDataList();

		List<String> lines;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new HistoryCsvSerializer().serialize(rows)))) {
			lines = in.lines().collect(Collectors.toList());
		}

		List<String> header = cells(lines.get(1));
		Set<String> shown = new HashSet<>();
		// How many rows there are is left open: the checks only require that each value appears on
		// a row carrying its own date.
		for (String line : lines.subList(2, lines.size())) {
			Map<String, String> row = row(header, line);
			for (String name : new String[] { "Volume", "Energy" }) {
				// Empty cells are skipped, so a blank in a series' column adds nothing to the set.
				if (!row.get(name).isEmpty()) {
					shown.add(row.get("Date") + " " + name + " " + row.get(name));
				}
			}
		}
		// Exactly these four date-name-value triples are allowed. A value on the wrong date, or a
		// value repeated under another date, would change the set.
		assertEquals(Set.of("2024-01-31T00:00 Volume 10.5", "2024-02-29T00:00 Volume 11.25",
				"2024-02-29T00:00 Energy 100", "2024-03-31T00:00 Energy 110"), shown);
	}

	private static List<String> cells(String line) {
		// The -1 limit keeps trailing empty cells, so a row ending in a blank cell still has as
		// many cells as the header. One leading and one trailing quote are removed, so "Volume" in
		// quotes becomes Volume.
		return Arrays.stream(line.split(";", -1)).map(c -> c.replaceAll("^\"|\"$", "")).collect(Collectors.toList());
	}

	private static Map<String, String> row(List<String> header, String line) {
		List<String> cells = cells(line);
		Map<String, String> row = new HashMap<>();
		// Walks the header's positions and takes the cell at the same index from the row.
		for (int i = 0; i < header.size(); i++) {
			row.put(header.get(i), cells.get(i));
		}
		return row;
	}
}
