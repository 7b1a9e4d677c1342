/*
 * Creates the configuration UI for an SC5 state output line as a `Sc5EmptyStateOutputCfgUI` built
 * from the given configurator.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5StateOutputCfgNodeFactory implements FxNodeFactory<Sc5IoLine> {

	@Override
	public Node createUi(Configurator<Sc5IoLine> configurator) {
		return new Sc5EmptyStateOutputCfgUI(configurator);
	}

}
