/*
 * Contract with one operation that hands a list of history display data over for display.
 */
package com.prividex.fuji.osgi.history.usesCases;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

public interface TableViewUseCase<T extends Enum<T> & DataLogEnum<T>> {
    void showHistoryData(List<HistoryDisplayData<T>> displayDataList);
}
