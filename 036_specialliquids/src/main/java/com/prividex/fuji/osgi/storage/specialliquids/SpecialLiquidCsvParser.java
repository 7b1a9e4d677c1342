/*
 * Parses the decrypted special liquids CSV. parseFileDate reads rows only until the first Date
 * row. parse reads every row: it keeps the date, turns each row of exactly dataLen cells that is
 * not the title into a liquid, and stores the date for getLastFileDate. The caller supplies
 * dataLen; the parser does not derive it from the file.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;

/**
 * Parses the CSV text of a special liquids file: a line "Date,yyyy-MM-dd" (the file's version), a
 * title line starting with "Name", and one line per liquid (see {@link SpecialLiquidBean}).
 */
class SpecialLiquidCsvParser {

    static final String DATE_KEY = "Date";
    static final String TITLE_KEY = "Name";

    /**
     * Reset at the start of every parse, so it never carries the date of an earlier file.
     */
    private String lastFileDate;

    /**
     * The date of the file, as yyyy-MM-dd.
     */
    String parseFileDate(BufferedReader reader) throws IOException {
        // The list reader is never closed, so the caller's reader stays open and the caller owns
        // closing it.
        ICsvListReader csvReader = new CsvListReader(reader, SpecialLiquidBean.Preferences);
        List<String> row;
        while ((row = csvReader.read()) != null) {
            if (isDateRow(row)) {
                return date(row);
            }
        }
        throw new IOException("Special liquids file has no date");
    }

    /**
     * The liquids of the rows with dataLen columns; the file date is kept for
     * {@link #getLastFileDate()}.
     */
    List<ILiquidDefinition> parse(Reader reader, int dataLen) throws IOException {
        // A dataLen below 104 could never hold a full liquid row, so it is refused before any
        // reading.
        if (dataLen < SpecialLiquidBean.COLUMNS) {
            throw new IOException("Special liquids file holds no liquid definitions");
        }
        lastFileDate = null;
        List<ILiquidDefinition> definitions = new ArrayList<>();
        ICsvListReader csvReader = new CsvListReader(reader, SpecialLiquidBean.Preferences);
        List<String> row;
        while ((row = csvReader.read()) != null) {
            // With several Date rows, the last one read wins.
            if (isDateRow(row)) {
                lastFileDate = date(row);
            } else if (row.size() == dataLen && !TITLE_KEY.equals(row.get(0))) {
                definitions.add(SpecialLiquidBean.fromRow(row, csvReader.getLineNumber()));
            }
        }
        // A file without a date is refused even when liquids were parsed.
        if (null == lastFileDate) {
            throw new IOException("Special liquids file has no date");
        }
        return definitions;
    }

    String getLastFileDate() {
        return lastFileDate;
    }

    private static boolean isDateRow(List<String> row) {
        return row.size() >= 2 && DATE_KEY.equals(row.get(0));
    }

    private static String date(List<String> row) throws IOException {
        // The cell must be an ISO date such as 2024-01-15. LocalDate.parse only validates it, and
        // the trimmed text is returned unchanged.
        String date = null == row.get(1) ? "" : row.get(1).trim();
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new IOException("Invalid special liquids file date " + date, e);
        }
        return date;
    }
}
