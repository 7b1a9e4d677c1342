/*
 * Entry point through which the check box presenter receives readout display data.
 */
package com.prividex.fuji.osgi.ui.presenter.readOutCheckBox;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.util.List;

public interface CheckBoxReadoutEventHandler {
	
	void loadData(List<ReadoutDisplayData> data);
}
