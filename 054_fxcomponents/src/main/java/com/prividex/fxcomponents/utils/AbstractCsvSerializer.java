/*
 * Base for classes that write their data as CSV into memory through Super CSV writers. A subclass
 * supplies the CSV preferences and writes its header and rows in one of the WriteDataset
 * overloads. getCsvStream or getMapCsvStream then wrap the written bytes in an InputStream, and
 * saveToFilesystem can copy such a stream to a file. I/O failures are logged: the stream methods
 * then return null instead of throwing.
 */
package com.prividex.fxcomponents.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.InvalidParameterException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public abstract class AbstractCsvSerializer {

    private static final Logger logs = LoggerFactory.getLogger(AbstractCsvSerializer.class);

    /**
     * Serialize object in CSV format
     * @return InputStream containing object's serialization
     */
    protected InputStream getCsvStream() {
        InputStream is = null;
        // No charset is given to OutputStreamWriter, so the text is encoded with the platform
        // default charset.
        try (ByteArrayOutputStream os = new ByteArrayOutputStream();
             Writer writer = new OutputStreamWriter(os);
             ICsvBeanWriter beanWriter = new CsvBeanWriter(writer, GetPreferences())) {

            WriteDataset(beanWriter);
            // Resources close only after this block, so the flush is what pushes the buffered text
            // through the writer into os before toByteArray copies it.
            beanWriter.flush();

            is = new ByteArrayInputStream(os.toByteArray());

            logs.debug("done");
        } catch (IOException e) {
            // On IOException the method returns null, and passing that null on to saveToFilesystem
            // throws InvalidParameterException.
            logs.error("CSV serialization failed", e);
        }
        return is;
    }

    /**
     * Same pipeline as getCsvStream but with a CsvMapWriter, so it calls the map overload of
     * WriteDataset. Every subclass must implement both overloads, even one that uses only one of
     * the two streams.
     */
    protected InputStream getMapCsvStream() {
        InputStream is = null;
        try (ByteArrayOutputStream os = new ByteArrayOutputStream();
             Writer writer = new OutputStreamWriter(os);
             CsvMapWriter mapWriter = new CsvMapWriter(writer, GetPreferences())) {

            WriteDataset(mapWriter);
            mapWriter.flush();

            is = new ByteArrayInputStream(os.toByteArray());
            logs.debug("done");
        } catch (IOException e) {
            logs.error("CSV serialization failed", e);
        }
        return is;
    }

    protected abstract CsvPreference GetPreferences();
    /**
     * The overload is picked by writer type: getCsvStream calls the bean version and
     * getMapCsvStream the map version.
     */
    protected abstract void WriteDataset(ICsvBeanWriter beanWriter) throws IOException;
    protected abstract void WriteDataset(CsvMapWriter mapWriter) throws IOException;

    /**
     * Save InputStream object to the filesystem
     * @param stream InputStream
     * @param path Path to write to
     */
    public static void saveToFilesystem(InputStream stream, File path) {
        // Null arguments throw the unchecked InvalidParameterException; I/O errors below are only
        // logged.
        if (stream == null) {
            throw new InvalidParameterException("stream cannot be null");
        }
        if (path == null) {
            throw new InvalidParameterException("path cannot be null");
        }
        try {
            // A name with no dot at all gets .csv appended, so report becomes report.csv, while
            // data.v2 is kept unchanged.
            if (!path.getName().contains(".")) {
                path = new File(path.getAbsolutePath() + ".csv");
            }
            if (!path.exists()) {
                path.createNewFile();
            }
            // FileOutputStream truncates an existing file, so earlier content is replaced. The
            // input stream is read to its end but not closed here, so the caller still owns it.
            try (OutputStream outputStream = new FileOutputStream(path)) {
                int read = 0;
                byte[] bytes = new byte[1024];
                // Copies in chunks of up to 1024 bytes until read signals the end of the stream
                // with -1.
                while ((read = stream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
            }
            logs.debug("CSV written to {}", path);

        } catch (IOException e) {
            // The exception is not rethrown, so the method returns normally whether or not the
            // file was written.
            logs.error("CSV serialization failed", e);
        }
    }
}
