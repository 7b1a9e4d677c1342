/*
 * Connects the readout check box tree to its use case and passes check box events on to the table
 * and graph presenters, which it reaches through the shared ReadoutScreen. loadData gives the list
 * to the interactor, and presentReadoutData rebuilds the view's tree from an array. Ticking or
 * unticking a top-level box goes to the interactor, while add, remove and select-all go to both
 * sibling presenters. The view, interactor and screen come only from setters and are used without
 * null checks, so all three must be set before any event arrives.
 */
package com.prividex.fuji.osgi.ui.presenter.readOutCheckBox;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.usesCases.CheckBoxReadoutUseCase;
import com.prividex.fuji.osgi.ui.readout.CheckBoxReadoutContainer;
import com.prividex.fuji.osgi.ui.readout.ReadoutScreen;
import com.prividex.fxcomponents.ICheckboxListener;

import java.util.List;
import java.util.Set;

public class CheckBoxReadoutDataPresenter implements CheckBoxReadoutEventHandler,ReadoutDataListPresenter, ICheckboxListener {

	private CheckBoxReadoutContainer view;
	private CheckBoxReadoutUseCase interactor;
	private ReadoutScreen screen;

	
	@Override
	public void loadData(List<ReadoutDisplayData> data) {
		interactor.showData(data);
		// The view calls this presenter back for box changes and for the select-all button, so
		// until this line runs the view has no listener to call.
		view.setCheckBoxCallBack(this);
	}

	@Override
	public void presentReadoutData(ReadoutData[] displayDataArray) {
		view.addCheckBoxesToContainer(displayDataArray);

	}

	public ReadoutScreen getRootConnector() {
		return screen;
	}

	public void setRootConnector(ReadoutScreen screen) {
		this.screen = screen;
	}


	@Override
	public <K, V> void onParentItemSelected(String parentKey) {
		// The parent key is the text of the check box that was ticked, which is the readout's name
		// key.
		interactor.onSelectParentTreeNode(parentKey);
	}


	@Override
	public void onParentItemDeselected(String parentKey) {
		interactor.onDeselectParentTreeNode(parentKey);
	}

	@Override
	public <K, V> void onChildItemSelected(String parentKey, String key) {
	}

	@Override
	public void onChildItemDeselected(String parentKey, String key) {
	}

	public CheckBoxReadoutContainer getView() {
		return view;
	}

	public void setView(CheckBoxReadoutContainer view) {
		this.view = view;
	}

	public CheckBoxReadoutUseCase getInteractor() {
		return interactor;
	}

	public void setInteractor(CheckBoxReadoutUseCase interactor) {
		this.interactor = interactor;
	}

	@Override
	public void removeReadoutData(String rowDataKeyNames) {
		// Both presenters get the same key, table first and then graph, so one untick hides the
		// readout in both places.
		screen.getTableViewPresenter().removeReadoutData(rowDataKeyNames);
		screen.getGraphViewPresenter().removeReadoutData(rowDataKeyNames);
	}

	@Override
	public void addReadoutData(String rowDataKeyNames) {
		screen.getTableViewPresenter().addReadoutData(rowDataKeyNames);
		screen.getGraphViewPresenter().addReadoutData(rowDataKeyNames);

	}

	@Override
	public void onSelectDeselectAllButton(boolean isSelectAll) {
		// Here the graph is told before the table, the reverse of the order used for add and
		// remove.
		screen.getGraphViewPresenter().onSelectDeselectAllButton(isSelectAll);
		screen.getTableViewPresenter().onSelectDeselectAllButton(isSelectAll);		
	}
	
	public Set<String> getCheckboxesState(){
		// The set holds the names of unchecked boxes, and it is the view's own set, so later
		// changes show through it.
		return view.getCbState();
	}
}
