/*
 * Table view operations: show data, react to check-box changes and select-all, clear.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.util.List;

public interface TableViewUseCase {

    void showReadoutData(List<ReadoutDisplayData> dataList);

    void addUncheckBoxes(String uncheckedBoxes);

    void removeUncheckBoxes(String uncheckedBoxes);

    void onSelectDeselectAllButton(boolean isSelectAll);

    void clearReadoutData();
}
