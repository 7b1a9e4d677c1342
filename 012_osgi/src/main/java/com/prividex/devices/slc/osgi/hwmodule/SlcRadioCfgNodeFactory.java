/*
 * Creates a new SlcRadioCfgUI on each createUi call, passing it the configurator it was given, and
 * holds no state.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class SlcRadioCfgNodeFactory implements FxNodeFactory<SlcHwModule> {

	public SlcRadioCfgNodeFactory() {
		
	}
	
	
	@Override
	public Node createUi(Configurator<SlcHwModule> configurator) {
		return new SlcRadioCfgUI(configurator);
	}

}
