/*
 * Turns one flow-meter test into a CSV stream. serialize clears the row list, wraps its arguments
 * in a single FlowmeterResultFormatter row and asks the base class for the stream. The overrides
 * supply the semicolon-separated, always-quoted format. They write the header and rows through a
 * bean writer driven by the formatter's header, mapping and cell processors.
 */
package com.prividex.fuji.osgi.verify.export;

import com.prividex.fxcomponents.utils.AbstractCsvSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class FlowmeterCsvSerializer extends AbstractCsvSerializer {

	/**
	 * Shared between serialize and WriteDataset, and cleared on each serialize so earlier tests do
	 * not reappear in a new stream.
	 */
	private final List<FlowmeterResultFormatter> results = new ArrayList<>();

	void addDatum(Integer fabricationNumber, LocalDateTime date, Double volumeBeforeTest, Double volumeAfterTest,
			Double referenceWeight, Double waterTemperature) {

		results.add(new FlowmeterResultFormatter(fabricationNumber, date, volumeBeforeTest, volumeAfterTest,
				referenceWeight, waterTemperature));
	}

	/**
	 * Processes a single test, and returns the {@link InputStream} corresponding to
	 * the CSV file representing the test.
	 * 
	 * @return the {@link InputStream} on the CSV file.
	 */
	public InputStream serialize(Integer fabricationNumber, LocalDateTime date, Double volumeBeforeTest,
			Double volumeAfterTest, Double referenceWeight, Double waterTemperature) {

		results.clear();
		addDatum(fabricationNumber, date, volumeBeforeTest, volumeAfterTest, referenceWeight, waterTemperature);
		return getCsvStream();
	}

	@Override
	protected CsvPreference GetPreferences() {
		return FlowmeterResultFormatter.Preferences;
	}

	@Override
	protected void WriteDataset(ICsvBeanWriter beanWriter) throws IOException {

		final String[] header = FlowmeterResultFormatter.Header;
		final String[] mapping = FlowmeterResultFormatter.DataMapping;
		final CellProcessor[] processors = FlowmeterResultFormatter.CellProcessors;

		beanWriter.writeHeader(header);

		// Mapping entries are bean property names, so each cell comes from the matching getter,
		// for example FabricationNumber from getFabricationNumber.
		for (FlowmeterResultFormatter r : results) {
			beanWriter.write(r, mapping, processors);
		}
	}

	@Override
	protected void WriteDataset(CsvMapWriter mapWriter) throws IOException {
		// unusable for this type
	}
}
