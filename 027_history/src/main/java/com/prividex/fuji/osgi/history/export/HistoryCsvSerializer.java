/*
 * Turns history table rows into CSV through the inherited AbstractCsvSerializer. serialize stores
 * the rows in results before asking for the stream, so results must be set before either
 * WriteDataset override runs. The bean-writer variant writes fixed Source, Date and Values
 * columns. The map-writer variant writes Source, Date and one column for each distinct value name
 * found in any row.
 */
package com.prividex.fuji.osgi.history.export;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.quote.AlwaysQuoteMode;

/**
 * Csv Serializer holding the collected History Table data 
 */
public class HistoryCsvSerializer extends AbstractCsvSerializer{
 
    protected static final Logger logger = LoggerFactory.getLogger(HistoryCsvSerializer.class);
          
    /**
     * Read by both WriteDataset overrides, and replaced rather than appended to by each serialize
     * call.
     */
    private List<HistoryRowData> results = new ArrayList<HistoryRowData>();
    
    public InputStream serialize (List<HistoryRowData> dataList){
        results = dataList;
        return getMapCsvStream();
    }
     
    @Override
    protected CsvPreference GetPreferences() {
        // Every cell is quoted, the second argument is the delimiter given as a character code,
        // and rows end with a newline.
        return new CsvPreference.Builder('\"', 59, "\n").useQuoteMode(new AlwaysQuoteMode()).build();
    }
    
    @Override
    protected void WriteDataset(ICsvBeanWriter beanWriter) throws IOException{
        final String dateFormat = "yyyy-MM-dd'T'HH:mm";
        Set<String> headerSet = new LinkedHashSet<String>();
        List<CellProcessor> processorList = new ArrayList<CellProcessor>();

        //first fill header/processor-list with default items
        headerSet.add("Source");
        // Processors match header names by position, so both lists must grow together. NotNull
        // rejects a row with no source, FmtDate formats the date to minute precision, and Optional
        // lets a missing value through.
        processorList.add(new NotNull());
        headerSet.add("Date");
        processorList.add(new FmtDate(dateFormat));
        headerSet.add("Values");
        processorList.add(new Optional());

        // write first to serialize header
        beanWriter.writeHeader(headerSet.stream().toArray(String[]::new));

        // serialize row by row
        for (HistoryRowData r : results) {
            beanWriter.write(r, headerSet.stream().toArray(String[]::new), processorList.stream().toArray(CellProcessor[]::new));
        }
    }
    
    @Override
    protected void WriteDataset(CsvMapWriter mapWriter) throws IOException{
        List<Map<String, String>> mapList = new ArrayList<>();
        // This is a HashSet, so the column order in the output follows hash order rather than
        // insertion order.
        Set<String> header = new HashSet<String>();
        
        header.add("Source");
        header.add("Date");

        // process all values
        for(HistoryRowData row: results){
            Map<String, String> csvMap = new HashMap<>();
            csvMap.put("Source", row.source);
            csvMap.put("Date", row.date);
                
            // Each entry is a name/text pair, and both parts are cast to String. If a name repeats
            // within one row, the last text wins.
            for(Object[] val : row.values){
                csvMap.put((String)val[0], (String)val[1]);
                header.add((String)val[0]);
            }

            // All rows are collected before anything is written, because the header must already
            // hold every value name seen in any row.
            mapList.add(csvMap);
        }
        
        // separator line for MS Excel
        mapWriter.writeHeader("sep=");
        
        // write first to serialize header
        mapWriter.writeHeader(header.stream().toArray(String[]::new));
        
        // serialize row by row
        for(Map<String, String> sourceCell : mapList){
           mapWriter.write(sourceCell, header.stream().toArray(String[]::new));
        }
    }      
}
