package com.prividex.fuji.osgi.ui.presenter.checkBoxContainer;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

/**
 * This is implemented by CheckBoxContainerDataPresenter, which passes the list on to its checkbox
 * use case.
 */
public interface CheckBoxDataEventHandler<T extends Enum<T> & DataLogEnum<T>> {

	/*
	 * Ask controller to load history data.
	 * 
	 * @param displayDataList list of data.
	 */
	void loadData(List<HistoryDisplayData<T>> displayDataList);
	
}
