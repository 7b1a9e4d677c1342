/*
 * Turns readout rows into CSV with one line per source and one column per distinct timestamp.
 * serialize stores a copy of the rows in a field and returns the stream from the base class's
 * getMapCsvStream. WriteDataset(CsvMapWriter) reads that field, so the field ties the two
 * together. The bean-writer variant writes nothing.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.export.ReadoutDataResultFormatter;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class MetExportCsvSerializer extends AbstractCsvSerializer {
	private static final Logger logs = LoggerFactory.getLogger(MetExportCsvSerializer.class);
	private List<ReadoutRowData> results = new ArrayList<>();

	public InputStream serialize(List<ReadoutRowData> dataList) {
		// The list is copied so later changes to the caller's list do not change the output. A
		// null list throws NullPointerException here.
		results = new ArrayList<>(dataList);
		return getMapCsvStream();

	}

	@Override
	protected CsvPreference GetPreferences() {
		return ReadoutDataResultFormatter.Preferences;
	}

	@Override
	protected void WriteDataset(ICsvBeanWriter beanWriter) throws IOException {

	}

	@Override
	protected void WriteDataset(CsvMapWriter mapWriter) throws IOException {
		List<Map<String, String>> mapList = new ArrayList<>();
		// Columns are Source followed by timestamps in the order they are first seen across all
		// rows.
		List<String> header = new ArrayList<>();
		header.add("Source");
		logs.debug("number of values: " + results.size());
		for (ReadoutRowData row : results) {
			// Logs the row's first value, if any, before anything is written.
			logs.debug("row values: " + (row.values.isEmpty() ? "none" : row.values.get(0)));

			Map<String, String> csvMap = new HashMap<>();
			csvMap.put("Source", row.source);

			for (ReadoutData val : row.values) {
				// The linear contains check keeps each timestamp column unique. For example, row A
				// with t1,t2 and row B with t2,t3 give the header Source,t1,t2,t3, and A's map has
				// no t3 entry.
				if (!header.contains(val.timeStamp.toString())) {
					header.add(val.timeStamp.toString());
				}
				// The cell is the value, a space and the unit. If one row repeats a timestamp, its
				// later value overwrites the earlier one.
				csvMap.put(val.timeStamp.toString(), val.getValueString() + " " + val.getPhysicalUnitString());
			}
			mapList.add(csvMap);
		}
		// An extra header line holding only "sep=" is written before the column header.
		mapWriter.writeHeader("sep=");				
		mapWriter.writeHeader(header.stream().toArray(String[]::new));

		for (Map<String, String> sourceCell : mapList) {
			// Every map is written against the same header order, so each cell lands under its own
			// timestamp column.
			mapWriter.write(sourceCell, header.stream().toArray(String[]::new));
		}
	}

}
