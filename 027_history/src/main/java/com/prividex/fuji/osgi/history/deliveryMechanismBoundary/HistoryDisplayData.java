/*
 * Turns one source's per-series history data into table rows keyed by time stamp. The constructor
 * walks every value of every series and builds a row whose cells hold each series' name, value,
 * unit and color, filling a cell only when that series has the same time stamp at the same
 * position. For Supercal731HistoryService services, a value that does not match is blanked in the
 * row and moved to its own row. Rows that repeat an existing one are skipped.
 */
package com.prividex.fuji.osgi.history.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.api.Supercal731HistoryService;
import com.prividex.fuji.osgi.history.entities.HistoryData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryDisplayData<T extends Enum<T> & DataLogEnum<T>> {
    private String sourceKey = "";
    /**
     * Rows are kept in insertion order and are not sorted by date.
     */
    private List<HistoryRowData> rowDataList = new ArrayList<>();
    private HistoryData<T>[] historyDataArray;
    private HistoryService<T> historyService;

    /**
     * It is the model that we are using to "render" the UI, and build
     * the individual table rows that will eventually be packed as nested data in a treeTable.
     * 
     *
     * @param historyDataArray HistoryData<?>[] the datalog information as the service is capable of providing,
     * instantiated in {@see AbstractDeviceHistoryService}
     * @param source the name of the source these rows belong to
     * @param service the history service providing the data
     */
    public HistoryDisplayData(HistoryData<T>[] historyDataArray, String source, HistoryService<T> service) {
        this.historyDataArray = historyDataArray;
        rowDataList.clear();
        this.sourceKey = source;
        this.historyService = service;
        
        for (int i = 0; i < historyDataArray.length; i++) {
            constructHistoryInnerLayerFor(i);
        }
    }

    /**
     * A candidate counts as a duplicate when an existing row has the same non-null date and source
     * and at least one column where both series name and value match; two null values match. A
     * candidate with a null date is never a duplicate.
     */
    private boolean rowIsAlreadyAdded(HistoryRowData data) {
        for (HistoryRowData row : rowDataList) {
                if (data.date != null && row.date != null && (row.date.equals(data.date) && row.source.equals(data.source))) {
                    for (int i = 0; i < row.values.length; i++) {
                        if (row.values[i].length > 0 && ((String) row.values[i][0]).equals(data.values[i][0])
                                && Objects.equals(row.values[i][1], data.values[i][1])) {
                            return true;
                        }
                    }
                }
        }
        
        return false;
    }

    /**
     * Sets the value and unit to empty strings but keeps the series color in the cell.
     */
    private void setEmptyDataToHistoryRowDataAtIndex(HistoryRowData historyData, int k) {
        historyData.values[k][1] = "";
        historyData.values[k][2] = "";
        historyData.values[k][3] = historyDataArray[k].color;
    }

    /**
     * Row j of series i takes that series' j-th time stamp, and every other series k is compared
     * only at its own index j, never searched for the same time. Example with Supercal: A at t1,t2
     * and B at t1,t3 gives rows t1 {A,B}, a special t3 {B only}, then t2 {A, blank B}; the rows
     * built later from B are dropped as duplicates.
     */
    private void constructHistoryInnerLayerFor(int i) {
        for (int j = 0; j < historyDataArray[i].values.length; j++) {
            HistoryRowData historyData = new HistoryRowData();
            historyData.source = sourceKey;
            // A value without a time stamp produces no row.
            if (historyDataArray[i].timeEntries.length > 0 && historyDataArray[i].timeEntries[j] != null) {
                historyData.date = historyDataArray[i].timeEntries[j];
                // There is one inner array per series, holding name, value, unit and color. Cells
                // of series that do not match stay null unless the service is a
                // Supercal731HistoryService.
                historyData.values = new Object[historyDataArray.length][4];
                List<String> timeStamps = new ArrayList<String>();
                for (int k = 0; k < historyDataArray.length; k++) {
                    historyData.values[k][0] = historyDataArray[k].nameKey;
                    // Each series fills its cell only when its j-th time stamp equals the date of
                    // this row.
                    if (historyDataArray[k].timeEntries.length > j && historyData.date.equals(historyDataArray[k].timeEntries[j])) {
                        if (historyDataArray.length - 1 >= k && (historyDataArray[k].values.length - 1 >= j )) {
                            historyData.values[k][1] = historyDataArray[k].values[j];
                        }
                        historyData.values[k][2] = historyDataArray[k].physicalUnit;
                        historyData.values[k][3] = historyDataArray[k].color;
                    } else {
                        // The value of series k that does not match moves out of this row into a
                        // row of its own. That row is dated with series k's j-th time stamp, and
                        // every other series in it is blank.
                        if (historyService instanceof Supercal731HistoryService) {
                            setEmptyDataToHistoryRowDataAtIndex(historyData, k);
                            HistoryRowData specialHistoryData = new HistoryRowData();
                            specialHistoryData.source = sourceKey;
                            // Without a j-th time stamp the special row keeps a null date, so the
                            // duplicate check never rejects it.
                            if (historyDataArray[k].timeEntries.length > j ) {
                                specialHistoryData.date = historyDataArray[k].timeEntries[j];
                            }
                            specialHistoryData.values = new Object[historyDataArray.length][4];
                            for (int m = 0; m < historyDataArray.length; m++) {
                                specialHistoryData.values[m][0] = historyDataArray[m].nameKey;
                                if (m != k) {
                                    setEmptyDataToHistoryRowDataAtIndex(specialHistoryData, m);
                                } else {
                                    if (historyDataArray.length - 1 >= k && (historyDataArray[k].values.length - 1 >= j)) {
                                        specialHistoryData.values[k][1] = historyDataArray[k].values[j];
                                        specialHistoryData.values[k][2] = historyDataArray[k].physicalUnit;
                                        specialHistoryData.values[k][3] = historyDataArray[k].color;
                                    }
                                }
                            }
                            
                            // The special row is added only when no matching row exists yet.
                            if (!rowIsAlreadyAdded(specialHistoryData))
                                rowDataList.add(specialHistoryData);
                        }
                    }
                    // Builds the list of time stamps seen for this row.
                    if ((historyDataArray[k].timeEntries.length > j)) {
                        timeStamps.add(historyDataArray[k].timeEntries[j]);
                    }
                }
                // The row is added after any special rows made for it, so those rows come before
                // it in the list.
                if (!rowIsAlreadyAdded(historyData))
                    rowDataList.add(historyData);
            }
        }
    }

    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * This is the live list. It is empty when no series value had a time stamp.
     */
    public List<HistoryRowData> getRowDataList() {
        return rowDataList;
    }
    
    public HistoryService<T> getHistoryService() {
        return historyService;
    }

    public void setHistoryService(HistoryService<T> historyService) {
        this.historyService = historyService;
    }

}
