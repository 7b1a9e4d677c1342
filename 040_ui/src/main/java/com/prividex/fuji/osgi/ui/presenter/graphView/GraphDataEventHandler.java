package com.prividex.fuji.osgi.ui.presenter.graphView;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

/**
 * 
 * ask controller to load history data.
 *
 * @param <T> of enum which represents data types set.
 */
public interface GraphDataEventHandler<T extends Enum<T> & DataLogEnum<T>> {
	
	/*
	 * ask controller to load history data.
	 * @param displayDataList List of data.
	 */
	void loadData(List<HistoryDisplayData<T>> displayDataList);
}
