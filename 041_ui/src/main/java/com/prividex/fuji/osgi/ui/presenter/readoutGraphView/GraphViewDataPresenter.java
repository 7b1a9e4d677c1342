/*
 * Sits between the graph use case and the graph view. presentReadoutData hands an array of
 * readouts to the view, while loadData, add, remove and select-all pass straight to the interactor
 * with their arguments unchanged. Check box state is read through the shared ReadoutScreen rather
 * than the view, so setRootConnector must run before getCheckboxesState is used.
 */
package com.prividex.fuji.osgi.ui.presenter.readoutGraphView;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.usesCases.GraphViewUseCase;
import com.prividex.fuji.osgi.ui.readout.ReadoutGraphView;
import com.prividex.fuji.osgi.ui.readout.ReadoutScreen;

import java.util.List;
import java.util.Set;

public class GraphViewDataPresenter implements GraphDataEventHandler, ReadoutDataListPresenter {
	
	private ReadoutGraphView view;
	private GraphViewUseCase interactor;
	/**
	 * Package-private and set only by setRootConnector; it is null until then.
	 */
	ReadoutScreen screen;
		
	public void setRootConnector(ReadoutScreen screen) {
		this.screen = screen;
	}

	public ReadoutGraphView getView() {
		return view;
	}

	public void setView(ReadoutGraphView view) {
		this.view = view;
	}

	public GraphViewUseCase getInteractor() {
		return interactor;
	}

	public void setInteractor(GraphViewUseCase interactor) {
		this.interactor = interactor;
	}

	@Override
	public void presentReadoutData(ReadoutData[] displayDataArray) {
		view.initReadoutGraphData(displayDataArray);
	}

	@Override
	public void removeReadoutData(String rowDataKeyName) {
		interactor.removeReadoutData(rowDataKeyName);
	}

	@Override
	public void addReadoutData(String rowDataKeyName) {
		interactor.addReadoutData(rowDataKeyName);
	}

	@Override
	public void loadData(List<ReadoutDisplayData> data) {
		interactor.showReadoutData(data);
	}

	public void onSelectDeselectAllButton( boolean isSelectAll ){
		interactor.onSelectDeselectAllButton(isSelectAll );
	}
	public Set<String> getCheckboxesState(){
		// Asks the screen, not this presenter's own view, so the answer reflects the check box
		// tree owned by the screen.
		return screen.getChecboxesState();
	}

}
