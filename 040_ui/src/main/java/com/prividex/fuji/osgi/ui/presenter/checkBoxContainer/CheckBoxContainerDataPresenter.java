/*
 * Links a checkbox tree view to its use case for history data of enum type T. loadData passes the
 * rows to the interactor, then registers this presenter as the view's checkbox callback. Parent
 * and child select or deselect events are forwarded to the interactor by key. The present methods
 * send a list to one of three places: the checkbox view itself, or the graph and table views
 * reached through the screen. The view, interactor and screen must all be set through their
 * setters before any of these calls, because every method dereferences them without a null check.
 */
package com.prividex.fuji.osgi.ui.presenter.checkBoxContainer;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDataListPresenter;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.usesCases.CheckBoxContainerUseCase;
import com.prividex.fuji.osgi.ui.history.CheckBoxContainer;
import com.prividex.fuji.osgi.ui.history.HistoryTableScreen;
import com.prividex.fxcomponents.ICheckboxListener;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

/**
 * COntroller os Checkbox component.
 * 
 *
 * @param <T> of enum which represents data types set.
 */
public class CheckBoxContainerDataPresenter<T extends Enum<T> & DataLogEnum<T>> implements CheckBoxDataEventHandler<T>, HistoryDataListPresenter<T>, ICheckboxListener {
	/**
	 * Checkbox tree that receives display rows and whose callback field is pointed at this
	 * presenter.
	 */
	private CheckBoxContainer<T> view;
	/**
	 * Use case that gets the rows and every tree selection change.
	 */
	private CheckBoxContainerUseCase<T> interactor;
	/**
	 * Root screen through which the graph and table views are reached; must be set before
	 * presentGraphHistoryData or presentTableHistoryData.
	 */
	private HistoryTableScreen screen;	

	@Override
	public void loadData(List<HistoryDisplayData<T>> displayDataList) {		
		// The interactor is handed the rows first; only after that does the view route its
		// checkbox events here.
		interactor.showData(displayDataList);		
		view.checkBoxCallBack = this;
	}

	public void presentAllHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		// Fills the checkbox tree itself, unlike the graph and table variants, which go through
		// the screen.
		view.insertHistoryDisplayData(historyDisplayDataArray);
	}

	public HistoryTableScreen getRootConnector() {
		return screen;
	}

	public void setRootConnector(HistoryTableScreen screen) {
		this.screen = screen;
	}

	@Override
	public <K, V> void onParentItemSelected(String parentKey) {		
		// Only the parent key is passed on, so the interactor works out which of that node's
		// children it covers.
		interactor.onSelectParentTreeNode(parentKey);		
	}

	@Override
	public void onParentItemDeselected(String parentKey) {
		interactor.onDeselectParentTreeNode(parentKey);
	}

	@Override
	public <K, V> void onChildItemSelected(String parentKey, String key) {		
		// Both keys are passed because a child key is located under its parent node.
		interactor.onSelectChildTreeNode(parentKey, key);		
	}

	@Override
	public void onChildItemDeselected(String parentKey, String key) {
		interactor.onDeselectChildTreeNode(parentKey, key);
	}

	public void onSelectDeselectAllButton(boolean isSelectAll) {
		
	}	

	public void presentGraphHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {		
		historyDisplayDataArray.stream().toArray(HistoryDisplayData[]::new);		
		// The same list is passed on as received, so the graph view sees exactly what the caller
		// supplied.
		screen.getGraphView().initHistoryGraphData(historyDisplayDataArray);
		
	}

	public void presentTableHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		// Fails with a NullPointerException if setRootConnector has not been called.
		screen.getTableView().initTableData(historyDisplayDataArray);		
	}

	public CheckBoxContainer<T> getView() {
		return view;
	}

	public void setView(CheckBoxContainer<T> view) {
		this.view = view;
	}

	public CheckBoxContainerUseCase<T> getInteractor() {
		return interactor;
	}

	public void setInteractor(CheckBoxContainerUseCase<T> interactor) {
		this.interactor = interactor;
	}
}
