/*
 * Entry point through which the graph presenter receives a list of readout display data.
 */
package com.prividex.fuji.osgi.ui.presenter.readoutGraphView;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.util.List;

public interface GraphDataEventHandler {

	void loadData(List<ReadoutDisplayData> data);
}
