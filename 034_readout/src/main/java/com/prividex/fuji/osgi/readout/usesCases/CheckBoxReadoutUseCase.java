/*
 * Check-box list operations: show data, react to tree-node and select-all toggles, clear.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.util.List;

public interface CheckBoxReadoutUseCase {

    void showData(List<ReadoutDisplayData> dataList);

    void onSelectParentTreeNode(String nodeName);

    void onDeselectParentTreeNode(String nodeName);

    void onSelectDeselectAllButton(boolean isSelectAll);

    void clearReadoutData();
}
