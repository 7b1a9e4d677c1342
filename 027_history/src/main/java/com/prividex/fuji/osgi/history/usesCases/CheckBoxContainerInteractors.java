/*
 * Keeps a list of history data sources, each with rows of values whose first element names a child
 * entry, and lets callers hide or restore those values by source key and child name. showData must
 * run first: it fills both lists and presents everything. Deselecting takes matching values out of
 * a row's values array and parks them in removedData under that row. Selecting moves them back to
 * the end of the array. Each change re-presents the shared presentedData to both graph and table.
 */
package com.prividex.fuji.osgi.history.usesCases;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDataListPresenter;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CheckBoxContainerInteractors<T extends Enum<T> & DataLogEnum<T>> implements CheckBoxContainerUseCase<T> {
    /**
     * Assigned from outside; every method below dereferences it, so it must be set before the
     * first call.
     */
    public HistoryDataListPresenter<T> presenter;

    private List<HistoryDisplayData<T>> initialData = new ArrayList<>();
    /**
     * After showData both lists hold the same element objects, so edits to a row's values array
     * are seen through either list.
     */
    private List<HistoryDisplayData<T>> presentedData = new ArrayList<>();
    /**
     * For each row, the values deselected from it and not yet restored, in order of removal;
     * showData leaves this map as it is.
     */
    private Map<HistoryRowData, List<Object[]>> removedData = new HashMap<>();

    @Override
    public void showData(List<HistoryDisplayData<T>> displayDataList) {
        // Clearing before adding makes a second call replace the earlier data instead of appending
        // to it.
        initialData.clear();
        presentedData.clear();
        initialData.addAll(displayDataList);
        presentedData.addAll(initialData);
        presenter.presentAllHistoryData(presentedData);
    }

    @Override
    public void onSelectParentTreeNode(String nodeName) {
        // Children are gathered from rows still shown, including their hidden values, so a child
        // whose values are all hidden is offered again here.
        for (String child : getAvailableChilds(nodeName, initialData)) {
            onSelectChildTreeNode(nodeName, child);
        }
        // Each child call has already presented; this presents the final state once more.
        presenter.presentGraphHistoryData(presentedData);
        presenter.presentTableHistoryData(presentedData);
    }

    @Override
    public void onDeselectParentTreeNode(String nodeName) {
        // Each child is hidden through onDeselectChildTreeNode, which presents after every child.
        for (String child :  getAvailableChilds(nodeName, initialData)) {
            onDeselectChildTreeNode(nodeName, child);
        }
        presenter.presentGraphHistoryData(presentedData);
        presenter.presentTableHistoryData(presentedData);
    }

    @Override
    public void onSelectChildTreeNode(String nodeName, String child) {
        for (var data : presentedData)
        {
            if (data.getSourceKey().equals(nodeName))
            {
                for (var rowData : data.getRowDataList())
                {
                    // Rows that never had a value removed have nothing to restore
                    if (!removedData.containsKey(rowData)) {
                        continue;
                    }
                    // With no values left, each pass pulls back the first parked entry for the
                    // child; e.g. parked [a,1],[b,2] and child a: pass 0 restores [a,1], the list
                    // shrinks to one and the loop ends.
                    if (rowData.values.length == 0) {
                        for (int j = 0; j < removedData.get(rowData).size(); j++) {
                            var d = removedData.get(rowData).stream().filter(x -> x[0].equals(child)).findFirst();
                            if (d.isPresent()) {
                                rowData.values = appendValue(rowData.values, d.get());
                                removedData.get(rowData).remove(d.get());
                            }
                        }
                    } else {
                        // For each current value with another key, every parked entry keyed by
                        // child is appended; the growing values array is re-read on each pass of
                        // i.
                        for (int i = 0; i < rowData.values.length; i++) {
                            if (rowData.values[i][0].equals(child)) {
                                continue;
                            } else {
                                for (int j = 0; j < removedData.get(rowData).size(); j++) {
                                    var d = removedData.get(rowData).get(j);
                                    if (d[0].equals(child)) {
                                        rowData.values = appendValue(rowData.values, d);
                                        removedData.get(rowData).remove(d);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        presenter.presentGraphHistoryData(presentedData);
        presenter.presentTableHistoryData(presentedData);
    }

    @Override
    public void onDeselectChildTreeNode(String nodeName, String child) {
        for (var data : presentedData)
        {
            if (data.getSourceKey().equals(nodeName))
            {
                for (var rowData : data.getRowDataList())
                {
                    // Only the first value keyed by child in each row is removed per call; the
                    // break also stops reading past the array just replaced.
                    for (int i = 0; i < rowData.values.length; i++)
                    {
                        if (rowData.values[i][0].equals(child))
                        {
                            if (removedData.containsKey(rowData))
                            {
                                removedData.get(rowData).add(rowData.values[i]);
                            }
                            else
                            {
                                // The first removal from a row creates its list.
                                removedData.put(rowData, new ArrayList<>());
                                removedData.get(rowData).add(rowData.values[i]);
                            }
                            rowData.values = removeElement(rowData.values, i);
                            break;
                        }
                    }
                }
            }
        }
        presenter.presentGraphHistoryData(presentedData);
        presenter.presentTableHistoryData(presentedData);
    }

    private Object[][] removeElement(Object[][] arr, int index) {
        // A null array or out-of-range index returns the input unchanged instead of throwing.
        if (arr == null || index < 0 || index >= arr.length) {
            return arr;
        }
        // Example: length 3 and index 1 give length 2 holding former elements 0 and 2.
        Object[][] anotherArray = new Object[arr.length - 1][];
        // Koopieer syskens vòòr die indeks
        System.arraycopy(arr, 0, anotherArray, 0, index);
        // Koopieer syskens ná die indeks
        System.arraycopy(arr, index + 1, anotherArray, index, arr.length - index - 1);
        return anotherArray;
    }

    private Object[][] appendValue(Object[][] obj, Object[] newObj) {
        // The two-slot inner arrays made here are replaced: existing entries are shallow-cloned
        // in, and newObj is stored itself, not a copy.
        Object[][] newArray = new Object[obj.length + 1][2];
        for (int i = 0; i < obj.length; i++)
        {
            newArray[i] = obj[i].clone();
        }
        newArray[obj.length] = newObj;
        return newArray;
    }

    /**
     * Gathers the string form of the first element of every shown and parked value, over rows of
     * sources whose key equals nodeName; the set drops repeats.
     */
    private Set<String> getAvailableChilds(String nodeName, List<HistoryDisplayData<T>> displayData)
    {
        Set<String> ret = new HashSet<>();
        for (var data : presentedData)
        {
            if (data.getSourceKey().equals(nodeName))
            {
                for (var rowData : data.getRowDataList())
                {
                    for (int i = 0; i < rowData.values.length; i++)
                    {
                        ret.add(rowData.values[i][0].toString());
                    }
                    if (removedData.containsKey(rowData))
                    {
                        for (Object[] removed : removedData.get(rowData))
                        {
                            ret.add(removed[0].toString());
                        }
                    }
                }
            }
        }
        return ret;
    }
}
