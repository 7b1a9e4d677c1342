/*
 * Serves the check-box list by passing readout values and selection events on to the presenter.
 * showData flattens the rows of every display entry into one array for the presenter and records
 * each row's name key. clearReadoutData empties those keys and presents an empty array. Tree-node
 * and select-all events go straight to the presenter's matching methods and keep no local state.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckBoxReadoutInteractors implements CheckBoxReadoutUseCase {

    public ReadoutDataListPresenter presenter;

    /**
     * Distinct name keys from the latest showData call; duplicate keys collapse into one entry.
     */
    private Set<String> nodeNames = new HashSet<String>();

    public CheckBoxReadoutInteractors(ReadoutDataListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showData(List<ReadoutDisplayData> dataList) {

        // Cleared first, so the keys reflect only this call's list and do not pile up across
        // calls.
        nodeNames.clear();
        List<ReadoutData> data = new ArrayList<ReadoutData>();

        for (final ReadoutDisplayData displayData : dataList) {
            for (final ReadoutData readData : displayData.rowDataList) {
                data.add(readData);
                nodeNames.add(readData.nameKey );
            }
        }
        // The order is kept: display entries in list order, then the rows within each entry.
        presenter.presentReadoutData(data.stream().toArray(ReadoutData[]::new));
    }

    @Override
    public void onSelectParentTreeNode(String nodeName) {
        presenter.addReadoutData(nodeName);
    }

    @Override
    public void onDeselectParentTreeNode(String nodeName) {
        presenter.removeReadoutData(nodeName);
    }

    @Override
    public void onSelectDeselectAllButton(boolean isSelectAll) {
        presenter.onSelectDeselectAllButton(isSelectAll);
    }

    @Override
    public void clearReadoutData() {
        nodeNames.clear();
        // Presents an empty array, not null.
        presenter.presentReadoutData(new ReadoutData[0]);
    }


}
