/*
 * Keeps every batch of display data passed to showReadoutData and redraws the graph from that
 * growing list whenever the data or the check-box state changes. The private helper builds an
 * array of the rows whose name key the presenter does not report as unchecked, and hands it to the
 * presenter. addReadoutData and removeReadoutData ignore their key argument and simply rerun the
 * helper. Select-all also reruns it, deselect-all presents an empty array, and clearReadoutData
 * empties the stored data.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphViewInteractors implements GraphViewUseCase {

    public ReadoutDataListPresenter presenter;

    /**
     * Grows with each showReadoutData call and is emptied only by clearReadoutData.
     */
    private List<ReadoutDisplayData> dataList = new ArrayList<ReadoutDisplayData>();

    /**
     * Filled only by select-all, which refills it from empty on each press, and emptied by clear.
     */
    private List<ReadoutData> readoutDisplayDataList = new ArrayList<>();
    /**
     * Gathers every name key seen by any redraw; clearReadoutData does not reset it.
     */
    private Set<String> allCheckBoxKeys = new HashSet<String>();


    public GraphViewInteractors(ReadoutDataListPresenter presenter) {
        this.presenter = presenter;
    }

    private void presentReadoutDataDisplay(boolean shouldPresentAll) {
        // Filtering works by exclusion, so any key the presenter does not list as unchecked is
        // shown. For example, with keys A, B and C and unchecked {B}, the rows for A and C are
        // presented.
        Set<String> uncheckedBoxes = presenter.getCheckboxesState();

        // when presenting all, the shared field list is filled instead of a fresh one
        List<ReadoutData> readoutDisplayDataList = new ArrayList<>();
        if (shouldPresentAll) {
            readoutDisplayDataList = this.readoutDisplayDataList;
            readoutDisplayDataList.clear();
        }

        for (final ReadoutDisplayData displayData : dataList) {
            for (final ReadoutData readData : displayData.rowDataList) {
                allCheckBoxKeys.add(readData.nameKey);
                if (!uncheckedBoxes.contains((readData.nameKey)))
                    readoutDisplayDataList.add(readData);
            }
        }

        // Rows come out in stored-batch order, then row order within each batch.
        presenter.presentReadoutData(readoutDisplayDataList.stream().toArray(ReadoutData[]::new));
    }

    @Override
    public void clearReadoutData() {
        // Both lists are emptied first, so the presented array is built from the now-empty field
        // and has no elements.
        dataList.clear();
        readoutDisplayDataList.clear();
        presenter.presentReadoutData(readoutDisplayDataList.stream().toArray(ReadoutData[]::new));
    }

    @Override
    public void removeReadoutData(final String keys) {
        // The key argument is unused. The redraw reads the unchecked set from the presenter, so
        // the presenter must hold the new state before this is called.
        presentReadoutDataDisplay(false);
    }

    @Override
    public void addReadoutData(String keys) {
        presentReadoutDataDisplay(false);
    }

    @Override
    public void showReadoutData(List<ReadoutDisplayData> dataList) {
        // Appends rather than replaces, so passing the same batch twice shows its rows twice.
        this.dataList.addAll(dataList);
        presentReadoutDataDisplay(false);
    }

    @Override
    public void onSelectDeselectAllButton(boolean isSelectAll) {
        if (isSelectAll) {
            presentReadoutDataDisplay(true);
        } else {
            // Deselect-all shows nothing, without reading the check-box state or the stored data.
            ReadoutData[] data = new ReadoutData[0];
            presenter.presentReadoutData(data);
        }
    }
}
