/*
 * Keeps the readout display data built up for a table and presents only the rows whose name key
 * the presenter does not report as unchecked, sorted by ReadoutData's natural order.
 * showReadoutData and addRemoveReadoutDataFromTable run the same filter. Check-box add and remove
 * events and select-all rerun the filter over the stored list and ignore their string argument.
 * Deselect-all presents an empty array, and clear empties the stored list and passes null to the
 * presenter.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TableViewInteractors implements TableViewUseCase {

    private ReadoutDataListPresenter presenter;
    /**
     * Grows with each showReadoutData call; it is emptied by clearReadoutData or swapped out by
     * setDataList.
     */
    private List<ReadoutDisplayData> dataList = new ArrayList<>();


    public TableViewInteractors(ReadoutDataListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showReadoutData(List<ReadoutDisplayData> dataList) {
        this.dataList.addAll(dataList);
        // The passed list is appended to the stored data, and the whole stored data is filtered here.
        Set<String> uncheckedBoxes = presenter.getCheckboxesState();

        var data = new ArrayList<ReadoutData>();

        for (final ReadoutDisplayData displayData : this.dataList) {
            for (final ReadoutData readData : displayData.rowDataList) {
                if (!uncheckedBoxes.contains((readData.nameKey)))
                data.add(readData);
            }
        }
        // Collections.sort uses ReadoutData's compareTo and is stable, so rows that compare equal
        // keep their stored order.
        Collections.sort(data);

       presenter.presentReadoutData(data.stream().toArray(ReadoutData[]::new));
    }

    /**
     * Runs the same filter and sort as showReadoutData but adds no new data, so it redraws the
     * table after a check-box change.
     */
    public void addRemoveReadoutDataFromTable() {
        Set<String> uncheckedBoxes = presenter.getCheckboxesState();

        var rowData = new ArrayList<ReadoutData>();
        for (final ReadoutDisplayData displayData : dataList) {
            for (final ReadoutData readData : displayData.rowDataList) {
                if (!uncheckedBoxes.contains((readData.nameKey)))
                    rowData.add(readData);

            }
        }
        Collections.sort(rowData);
        presenter.presentReadoutData(rowData.stream().toArray(ReadoutData[]::new));
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change what the next redraw filters.
     */
    public List<ReadoutDisplayData> getDataList() {
        return dataList;
    }

    /**
     * Replaces the stored reference. Later appends and clears then act on the caller's list, so a
     * list that cannot be modified makes those calls throw.
     */
    public void setDataList(List<ReadoutDisplayData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void addUncheckBoxes(String uncheckedBoxes) {
        // The string argument is unused; the unchecked set is read from the presenter again.
        addRemoveReadoutDataFromTable();
    }

    @Override
    public void removeUncheckBoxes(String uncheckedBoxes) {
        addRemoveReadoutDataFromTable();
    }

    @Override
    public void onSelectDeselectAllButton(boolean isSelectAll) {
        if (isSelectAll) {
            addRemoveReadoutDataFromTable();
        } else {
            // The stored data is untouched, so a later select-all brings the rows back.
            ReadoutData[] data = new ReadoutData[0];
           presenter.presentReadoutData(data);
        }
    }

    @Override
    public void clearReadoutData() {
        dataList.clear();
        // Passes null, whereas deselect-all presents an empty array.
        presenter.presentReadoutData(null);
    }


}
