/*
 * Declares a single entry point that hands a list of history display rows to the table controller.
 */
package com.prividex.fuji.osgi.ui.presenter.tableView;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

public interface HistoryTableDataListEventHandler<T extends Enum<T> & DataLogEnum<T>> {
	void loadData(List<HistoryDisplayData<T>> displayDataList);
}
