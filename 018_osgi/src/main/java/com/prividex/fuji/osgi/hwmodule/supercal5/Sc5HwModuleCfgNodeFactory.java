/*
 * Builds a slot's configuration view. Every configurator gets an Sc5EmptyHwModuleCfgUI, which
 * keeps it only if it is an Sc5EmptyConfigurator.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5HwModuleCfgNodeFactory implements FxNodeFactory<Sc5HwModule>{

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		return new Sc5EmptyHwModuleCfgUI(configurator);
	}
}
