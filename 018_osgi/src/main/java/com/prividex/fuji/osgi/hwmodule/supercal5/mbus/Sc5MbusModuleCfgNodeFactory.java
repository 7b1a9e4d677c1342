/*
 * Builds the M-Bus configuration view by passing the configurator straight to a new
 * Sc5StxMbusModuleCfgUI, which links itself to it when the types match.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.mbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5MbusModuleCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		return new Sc5StxMbusModuleCfgUI(configurator);
	}

}
