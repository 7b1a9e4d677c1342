/*
 * Turns readout rows into CSV text, with one line per source and one column per distinct
 * timestamp, and returns it as a stream. serialize copies the rows into the results field and then
 * asks the base class for the map-based stream. The map-writer WriteDataset reads that field, so
 * the rows must be set before the stream is built. Preferences come from
 * ReadoutDataResultFormatter so both share one CSV format.
 */
package com.prividex.fuji.osgi.readout.export;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;

import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class ReadoutDataCsvSerializer extends AbstractCsvSerializer {

	/**
	 * Rows to be written by the map-writer WriteDataset; replaced on each serialize call.
	 */
	private java.util.List<ReadoutRowData> results = new ArrayList<>();

	public ReadoutDataCsvSerializer() {

	}

	/**
	 * @return CSV data as stream
	 */
	public InputStream serialize(ObservableList<ReadoutRowData> readoutData) {
		// Copying into a new ArrayList means later changes to the observable list do not alter
		// rows already handed over.
		this.results = new ArrayList<>(readoutData);
		return this.getMapCsvStream();
	}

	@Override
	protected CsvPreference GetPreferences() {
		return ReadoutDataResultFormatter.Preferences;
	}

	/**
	 * The bean-writer variant writes nothing; only the map-writer path produces output.
	 */
	@Override
	protected void WriteDataset(ICsvBeanWriter beanWriter) throws IOException {

	}

	@Override
	protected void WriteDataset(CsvMapWriter mapWriter) throws IOException {
		List<Map<String, String>> mapList = new ArrayList<>();
		// Columns are Source and then each timestamp in the order first seen across all rows. For
		// example, row A has t1 and t2 and row B has t2 and t3, so the header becomes
		// Source,t1,t2,t3.
		List<String> header = new ArrayList<>();
		header.add("Source");
		for (ReadoutRowData row : results) {
			Map<String, String> csvMap = new HashMap<String, String>();
			csvMap.put("Source", row.source);
			for (ReadoutData val : row.values) {
				if (!header.contains(val.timeStamp.toString())) {
					header.add(val.timeStamp.toString());
				}

				// The cell text is the value, a space, then the unit. A second value with the same
				// timestamp in one row overwrites the first.
				csvMap.put(val.timeStamp.toString(), val.getValueString() + " " + val.getPhysicalUnitString());
			}

			mapList.add(csvMap);
		}

		// separator hint line for spreadsheet applications
		mapWriter.writeHeader("sep=");
		// The header can only be written after every row has been scanned, because any row may add
		// a timestamp column.
		mapWriter.writeHeader(header.stream().toArray(String[]::new));
		for (Map<String, String> sourceCell : mapList) {
			// Each map is written against the full header so its cells land under the matching
			// timestamp columns.
			mapWriter.write(sourceCell, header.stream().toArray(String[]::new));
		}
	}
}
