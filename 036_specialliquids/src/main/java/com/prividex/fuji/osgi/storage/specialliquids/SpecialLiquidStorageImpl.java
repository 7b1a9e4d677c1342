/*
 * Keeps an observable list of liquid definitions and a version string, both loaded from encrypted
 * definition data, and offers a scratch file for staging incoming data. On activation the
 * definitions come from the stored file when one exists, otherwise from the bundled resource. A
 * newer bundled copy replaces the stored one in memory only. Every load decrypts the stream and
 * duplicates it, so that one copy sizes the rows and the other is parsed; it then replaces the
 * list contents and the version together. The temporary-storage methods share one lazily created
 * file, whatever version argument they get.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;
import com.prividex.fuji.osgi.storage.api.LiquidsStorageService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.io.CsvBeanReader;
import org.supercsv.io.ICsvBeanReader;

@Component(immediate = true)
public class SpecialLiquidStorageImpl implements LiquidsStorageService {

    private static final Logger LOG = LoggerFactory.getLogger(SpecialLiquidStorageImpl.class);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns null, after logging, when the text does not match DATE_FORMAT, so getVersionDate can
     * yield null.
     */
    private static Date parseVersion(String version) {
        Date ret = null;
        try {
            ret = DATE_FORMAT.parse(version);
        } catch (ParseException e) {
            LOG.error("Error parsing special liquids version as Date", e);
        }
        return ret;
    }

    public static final String TEMPORARY_FILE_PREFIX = "specialLiquids";
    public static final String TEMPORARY_FILE_SUFFIX = ".stx";

    /**
     * Replaced in place by setAll on each load, so callers holding the list from
     * getLiquidDefinitions see every reload.
     */
    private final ObservableList<ILiquidDefinition> liquidDefinitions = FXCollections.observableArrayList();
    /**
     * Set from the parser's last file date after each load; readDefinitions compares the bundled
     * version against it.
     */
    private final StringProperty versionProperty = new SimpleStringProperty();

    /**
     * Created on the first output request and kept afterwards; deletion removes the file but keeps
     * this path.
     */
    private Path temporaryFile;

    @Reference
    private SpecialLiquidsResourceProvider specialLiquidsResourceProvider;

    @Reference
    private SpecialLiquidsFileProvider specialLiquidsFileProvider;

    @Reference
    private AESKeyProvider aesKeyProvider;

    @Activate
    public void activate(ComponentContext ctx) throws IOException {
        LOG.info("Activated component {}", ctx.getProperties().get("component.id"));
        readDefinitions();
    }

    private void readDefinitions() throws IOException {
        if (!specialLiquidsFileProvider.fileExists()) {
            // With no stored copy, the bundled resource is the only source.
            loadDefinitions(specialLiquidsResourceProvider.getSpecialLiquids());
            return;
        }

        loadDefinitions(specialLiquidsFileProvider.getSpecialLiquids());

        // Prefer the bundled definitions when they are newer than the stored ones
        try (InputStream fromResources = new SpecialLiquidsInputStream(specialLiquidsResourceProvider.getSpecialLiquids(),
                aesKeyProvider.getSpecialLiquidsDecryptionKey())) {
            try (BufferedReader resourceFileReader = new BufferedReader(new InputStreamReader(fromResources))) {
                // Only the bundled version is read here; this stream is consumed, so the resource
                // is opened again for the full load.
                String versionFromBundleResources = new SpecialLiquidCsvParser().parseFileDate(resourceFileReader);
                // Plain string comparison, which follows date order for yyyy-MM-dd text; an equal
                // bundled version keeps the stored definitions.
                if (versionFromBundleResources.compareTo(versionProperty.getValue()) > 0) {
                    loadDefinitions(specialLiquidsResourceProvider.getSpecialLiquids());
                }
            }
        }
    }

    @Override
    public ObservableList<ILiquidDefinition> getLiquidDefinitions() {
        return liquidDefinitions;
    }

    @Override
    public String getVersion() {
        return versionProperty.get();
    }

    @Override
    public OutputStream getTemporaryStorageOutputStream(String version) throws IOException {
        // One file serves every version argument, and Files.newOutputStream truncates any earlier
        // content.
        if (null == temporaryFile) {
            temporaryFile = Files.createTempFile(TEMPORARY_FILE_PREFIX, TEMPORARY_FILE_SUFFIX);
        }
        return Files.newOutputStream(temporaryFile);
    }

    @Override
    public long getTemporaryStorageSize(String version) {
        if (null == temporaryFile) {
            // Zero when no file was ever created; after a deletion File.length also reports 0 for
            // the missing file.
            return 0L;
        }
        return temporaryFile.toFile().length();
    }

    @Override
    public InputStream getTemporaryStorageInputStream(String version) throws IOException {
        if (null == temporaryFile) {
            // An empty stream rather than null, so readers reach end of input at once.
            return new ByteArrayInputStream(new byte[0]);
        }
        return Files.newInputStream(temporaryFile);
    }

    @Override
    public void deleteTemporaryStorage(String version) {
        // The path is kept, so the next output request recreates the file at the same location.
        temporaryFile.toFile().delete();
    }

    @Override
    public void saveNewDefinitions(InputStream inputStream) throws IOException {
        specialLiquidsFileProvider.writeSpecialLiquids(inputStream);
        // Reloads from the stored file rather than the given stream, which the write has already
        // consumed; list and version then match what was persisted.
        loadDefinitions(specialLiquidsFileProvider.getSpecialLiquids());
    }

    private void loadDefinitions(InputStream inputStream) throws IOException {
        // The cloner lets the decrypted data be read twice: once to measure row width, once to
        // parse.
        try (InputStreamCloner streamCloner = new InputStreamCloner(new SpecialLiquidsInputStream(inputStream,
                aesKeyProvider.getSpecialLiquidsDecryptionKey()))) {
            try (InputStream lenInputStream = streamCloner.getNewInputStream()) {
                try (InputStreamReader inputStreamReader = new InputStreamReader(streamCloner.getNewInputStream())) {
                    // A result of 0 means no fixed width was found, and it is passed to the parser
                    // unchanged.
                    int dataLen = findDataLen(lenInputStream);
                    SpecialLiquidCsvParser csvParser = new SpecialLiquidCsvParser();
                    liquidDefinitions.setAll(csvParser.parse(inputStreamReader, dataLen));
                    versionProperty.set(csvParser.getLastFileDate());
                }
            }
        }
    }

    /**
     * Reads rows as CSV headers and returns the column count once five consecutive rows repeat the
     * previous row's count within 50 rows and that count exceeds 90, otherwise 0. Example: widths
     * 3,120,120,120,120,120,120 reset at the second row and reach five repeats at the seventh,
     * returning 120; the same pattern at width 80 returns 0.
     */
    int findDataLen(InputStream input) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(input))) {
            try (ICsvBeanReader iCsvBeanReader = new CsvBeanReader(br, SpecialLiquidBean.Preferences)) {
                int maxConsFullLineCount = 5;
                String[] header;
                int heightLineCount = 50;
                int lastLineLength = 0;
                int fullLineCount = 0;
                int line = 0;
                while (line < heightLineCount && fullLineCount < maxConsFullLineCount) {
                    line++;
                    header = iCsvBeanReader.getHeader(false);
                    // The first row compares against 0, so six equal rows are needed for five
                    // repeats.
                    if (header.length == lastLineLength) {
                        fullLineCount++;
                    } else {
                        fullLineCount = 0;
                    }
                    lastLineLength = header.length;
                }
                // Reaching the 50-row cap counts as failure even when the fifth repeat lands on
                // the last row.
                if (line >= heightLineCount || fullLineCount != maxConsFullLineCount || lastLineLength <= 90) {
                    return 0;
                }
                return lastLineLength;
            }
        } catch (Exception e) {
            // Any read error ends here and yields 0; this includes running out of rows, where the
            // null header throws.
            LOG.error("Updating special liquid definitions failed", e);
        }
        return 0;
    }

    @Override
    public Date getVersionDate() {
        // Null when the current version is not in DATE_FORMAT form.
        return parseVersion(getVersion());
    }
}
