/*
 * Presents history data of enum type T in a table view. loadData forwards the rows to the table
 * use case. presentAllHistoryData and presentTableHistoryData both hand the list to the view's
 * initTableData, so either call fills the table the same way. The view and interactor must be set
 * before use.
 */
package com.prividex.fuji.osgi.ui.presenter.tableView;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDataListPresenter;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.usesCases.TableViewUseCase;
import com.prividex.fuji.osgi.ui.history.HistoryTableScreen;
import com.prividex.fuji.osgi.ui.history.HistoryTableView;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

public class HistoryTableViewDataPresenter<T extends Enum<T> & DataLogEnum<T>> implements HistoryTableDataListEventHandler<T>, HistoryDataListPresenter<T> {
	private HistoryTableView<T> view;
	private TableViewUseCase<T> interactor;
	/**
	 * Package-private and set through setRootConnector.
	 */
	HistoryTableScreen<T> screen;

	@Override
	public void loadData(List<HistoryDisplayData<T>> displayDataList) {
		// Does not touch the view; the table is filled only when a present method is called.
		interactor.showHistoryData(displayDataList);
	}

	public void presentAllHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		// Fails with a NullPointerException if setView was not called before this.
		view.initTableData(historyDisplayDataArray);
	}

	public void presentGraphHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
			
	}

	public void presentTableHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		// Same call as presentAllHistoryData, so the table gets whichever list is supplied last.
		view.initTableData(historyDisplayDataArray);		
	}

	public HistoryTableScreen<T> getRootConnector() {
		return screen;
	}

	public void setRootConnector(HistoryTableScreen<T> screen) {
		this.screen = screen;
	}

	public TableViewUseCase<T> getInteractor() {
		return interactor;
	}

	public void setInteractor(TableViewUseCase<T> interactor) {
		this.interactor = interactor;
	}

	public HistoryTableView<T> getView() {
		return view;
	}

	public void setView(HistoryTableView<T> view) {
		this.view = view;
	}
}
