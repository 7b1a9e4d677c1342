/*
 * Contract for loading history display data and then toggling tree nodes, a parent by its name or
 * a child by parent and child name; CheckBoxContainerInteractors implements it.
 */
package com.prividex.fuji.osgi.history.usesCases;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

public interface CheckBoxContainerUseCase<T extends Enum<T> & DataLogEnum<T>> {
    void showData(List<HistoryDisplayData<T>> displayDataList);
    void onSelectParentTreeNode(String nodeName);
    void onDeselectParentTreeNode(String nodeName);
    void onSelectChildTreeNode(String nodeName, String child);
    void onDeselectChildTreeNode(String nodeName, String child);
}
