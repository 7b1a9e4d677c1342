/*
 * Turns one UserInfo into a CSV input stream, using the shared header, property mapping, write
 * processors and semicolon preferences. serialize stores the record in result and then calls the
 * inherited getCsvStream. The bean-writer WriteDataset writes the header row and that single
 * record; the map-writer overload writes nothing.
 */
package com.prividex.fuji.osgi.intallation.export;

import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;

import java.io.IOException;
import java.io.InputStream;

import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class UserInfoCSVSerializer extends AbstractCsvSerializer {

	private UserInfo result;
	
	public InputStream serialize(UserInfo userInfo) {
		// WriteDataset takes no record argument and reads this field, so it must be set before the
		// stream is built.
		result = userInfo;
		return getCsvStream();
	}
	
	@Override
	protected CsvPreference GetPreferences() {
		return UserInfoResultFormatter.getPreferences();
	}

	@Override
	protected void WriteDataset(CsvMapWriter mapWriter) throws IOException {
		
	}

	@Override
	protected void WriteDataset(ICsvBeanWriter beanWriter) throws IOException {
		final String[] header = UserInfoResultFormatter.getHeader();
		final String[] mapping = UserInfoResultFormatter.getDatamapping();
		final CellProcessor[] processors = UserInfoResultFormatter.getCellprocessors();
		
		beanWriter.writeHeader( header );
		// Each column is read through the getter named in the mapping, e.g. installationDate
		// through getInstallationDate, and a null date or installer throws.
		beanWriter.write( result, mapping, processors );
	}

}
