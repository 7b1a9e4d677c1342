/*
 * Entry point through which the table presenter receives a list of readout display data for
 * display.
 */
package com.prividex.fuji.osgi.ui.presenter.readoutTableView;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.util.List;

public interface ReadoutTableDataListEventHandler {


	void loadData(List<ReadoutDisplayData> data);
	
}
