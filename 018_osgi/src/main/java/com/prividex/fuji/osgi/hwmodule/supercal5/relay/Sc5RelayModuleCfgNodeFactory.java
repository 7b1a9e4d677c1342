/*
 * Builds the JavaFX configuration view for a relay module by wrapping the given configurator in a
 * new Sc5RelayModuleCfgUI on every createUi call.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.relay;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5RelayModuleCfgNodeFactory implements FxNodeFactory<Sc5HwModule>{

	@Override
	public Node createUi(Configurator<Sc5HwModule> t) {
		return new Sc5RelayModuleCfgUI(t);
	}

}
