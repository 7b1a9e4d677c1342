/*
 * Builds one shared Super CSV preference at class load. Readout export writers pass it so every
 * export is written in the same format.
 */
package com.prividex.fuji.osgi.readout.export;

import org.supercsv.prefs.CsvPreference;
import org.supercsv.quote.AlwaysQuoteMode;

/**
 * CSV format of the readout exports: every field is quoted, the separator is ';', and lines end
 * with LF only.
 */
public class ReadoutDataResultFormatter {

	public static final CsvPreference Preferences = new CsvPreference.Builder('"', ';', "\n")
			.useQuoteMode(new AlwaysQuoteMode()).build();
}
