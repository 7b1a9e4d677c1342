/*
 * Sits between the table use case and the table view. presentReadoutData inserts rows into the
 * view, and loadData and select-all pass to the interactor. The interactor tracks unchecked keys,
 * so adding a readout means removing its key from that set, and removing one means adding it. The
 * screen must be set before getCheckboxesState is called.
 */
package com.prividex.fuji.osgi.ui.presenter.readoutTableView;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.usesCases.TableViewUseCase;
import com.prividex.fuji.osgi.ui.readout.ReadoutScreen;
import com.prividex.fuji.osgi.ui.readout.ReadoutTableView;

import java.util.List;
import java.util.Set;

public class ReadoutTableViewDataPresenter implements ReadoutTableDataListEventHandler, ReadoutDataListPresenter {

	private ReadoutTableView view;
	private TableViewUseCase interactor;
	ReadoutScreen screen;

	public ReadoutTableViewDataPresenter() {
	}
	
	@Override
	public void loadData(List<ReadoutDisplayData> data) {
		this.interactor.showReadoutData(data);
		
	}
	
	public ReadoutScreen getRootConnector() {
		return screen;
	}

	public void setRootConnector(ReadoutScreen screen) {
		this.screen = screen;
	}

	
	public TableViewUseCase getInteractor() {
		return interactor;
	}

	public void setInteractor(TableViewUseCase interactor) {
		this.interactor = interactor;
	}

	public ReadoutTableView getView() {
		return view;
	}

	public void setView(ReadoutTableView view) {
		this.view = view;
	}
	
	@Override
	public void presentReadoutData(ReadoutData[] data) {
		view.insertRows(data);
	}

	@Override
	public void addReadoutData(String keyName) {
		// Showing a readout again takes its key out of the interactor's unchecked set, which is
		// why add maps to removeUncheckBoxes.
		getInteractor().removeUncheckBoxes(keyName);
		
	}
	@Override
	public void removeReadoutData(String keyName) {
		// Hiding a readout records its key as unchecked in the interactor.
		getInteractor().addUncheckBoxes(keyName);
		
	}
	
	public void onSelectDeselectAllButton( boolean isSelectAll ){
		getInteractor().onSelectDeselectAllButton(isSelectAll  );
	}
	public Set<String> getCheckboxesState(){
		return screen.getChecboxesState();
	}
}
