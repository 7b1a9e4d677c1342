/*
 * Presents history data of enum type T in a graph view. loadData hands the rows to the graph use
 * case. presentAllHistoryData and presentGraphHistoryData both pass the list unchanged to the
 * view's initHistoryGraphData. The view and interactor must be set through their setters first,
 * since neither is null-checked.
 */
package com.prividex.fuji.osgi.ui.presenter.graphView;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDataListPresenter;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.usesCases.GraphViewUseCase;
import com.prividex.fuji.osgi.ui.history.HistoryGraphView;
import com.prividex.fuji.osgi.ui.history.HistoryTableScreen;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

public class GraphViewDataPresenter<T extends Enum<T> & DataLogEnum<T>> implements GraphDataEventHandler<T>, HistoryDataListPresenter<T> {
	private HistoryGraphView<T> view;
	private GraphViewUseCase interactor;
	/**
	 * Package-private and set through setRootConnector.
	 */
	HistoryTableScreen screen;

	@Override
	public void loadData(List<HistoryDisplayData<T>> displayDataList) {
		// The rows go straight to the use case; the graph itself is filled later, through the
		// present methods.
		interactor.showHistoryData(displayDataList);		
	}

	public void presentAllHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		historyDisplayDataArray.stream().toArray(HistoryDisplayData[]::new);		
		// Throws a NullPointerException if setView was not called first.
		view.initHistoryGraphData(historyDisplayDataArray);
	}

	

	public void setRootConnector(HistoryTableScreen screen) {
		this.screen = screen;
	}

	public HistoryGraphView<T> getView() {
		return view;
	}

	public void setView(HistoryGraphView<T> view) {
		this.view = view;
	}

	public GraphViewUseCase getInteractor() {
		return interactor;
	}

	public void setInteractor(GraphViewUseCase interactor) {
		this.interactor = interactor;
	}

	public void presentGraphHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		historyDisplayDataArray.stream().toArray(HistoryDisplayData[]::new);		
		// Shows the same result as presentAllHistoryData: either path fills the graph with the
		// full list it is given.
		view.initHistoryGraphData(historyDisplayDataArray);
	}

	public void presentTableHistoryData(List<HistoryDisplayData<T>> historyDisplayDataArray) {
		
	}

}
