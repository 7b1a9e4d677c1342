/*
 * Gives the plugin framework a factory that builds an Sc5MetCfgUI form for a Sc5HwModule
 * configurator.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5MetCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {
	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		return new Sc5MetCfgUI(configurator);
	}
}
