/*
 * Produces the integrator-test CSV in the same way as the flow export. serialize replaces the row
 * list with a single IntegrationResultFormatter built from its arguments and returns the base
 * class's stream. The overrides provide the formatter's preferences and write its header and rows
 * with the bean writer. The map-writer override writes nothing.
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

public class IntegratorCsvSerializer extends AbstractCsvSerializer {

	/**
	 * Rows live on the instance between serialize and WriteDataset, so the list is cleared at the
	 * start of each serialize.
	 */
	private final List<IntegrationResultFormatter> results = new ArrayList<>();

	void addDatum(Integer fabricationNumber, LocalDateTime date, Double temperatureBath1, Double temperatureBath2,
			Double volumeSimulated, Double temperatureSensor1, Double temperatureSensor2, Double energyTest,
			Double energyTariff1, String energyUnit) {

		// Arguments pass through in DataMapping order; temperatures, volume and energies are not
		// checked here, only by the cell processors at write time.
		results.add(new IntegrationResultFormatter(fabricationNumber, date, temperatureBath1, temperatureBath2,
				volumeSimulated, temperatureSensor1, temperatureSensor2, energyTest, energyTariff1, energyUnit));
	}

	/**
	 * Processes a single test, and returns the {@link InputStream} corresponding to
	 * the CSV file representing the test.
	 * 
	 * @return the {@link InputStream} on the CSV file.
	 */
	public InputStream serialize(Integer fabricationNumber, LocalDateTime date, Double temperatureBath1,
			Double temperatureBath2, Double volumeSimulated, Double temperatureSensor1, Double temperatureSensor2,
			Double energyTest, Double energyTariff1, String energyUnit) {

		results.clear();
		addDatum(fabricationNumber, date, temperatureBath1, temperatureBath2, volumeSimulated, temperatureSensor1,
				temperatureSensor2,energyTest,energyTariff1,energyUnit);
		return getCsvStream();
	}

	@Override
	protected CsvPreference GetPreferences() {
		return IntegrationResultFormatter.Preferences;
	}

	@Override
	protected void WriteDataset(ICsvBeanWriter beanWriter) throws IOException {

		final String[] header = IntegrationResultFormatter.Header;
		final String[] mapping = IntegrationResultFormatter.DataMapping;
		final CellProcessor[] processors = IntegrationResultFormatter.CellProcessors;

		// The header row goes out before any data row, using the titles aligned with the mapping.
		beanWriter.writeHeader(header);

		for (IntegrationResultFormatter r : results) {
			beanWriter.write(r, mapping, processors);
		}
	}

	@Override
	protected void WriteDataset(CsvMapWriter mapWriter) throws IOException {
		// unusable for this type
	}
}
