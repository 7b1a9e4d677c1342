/*
 * Receives lists of history display data to present in one of three ways: all of it, as a graph,
 * or as a table.
 */
package com.prividex.fuji.osgi.history.deliveryMechanismBoundary;

import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

/**
 * Presents lists of history display data.
 */
public interface HistoryDataListPresenter<T extends Enum<T> & DataLogEnum<T>> {

    void presentAllHistoryData(List<HistoryDisplayData<T>> histories);

    void presentGraphHistoryData(List<HistoryDisplayData<T>> histories);

    void presentTableHistoryData(List<HistoryDisplayData<T>> histories);
}
