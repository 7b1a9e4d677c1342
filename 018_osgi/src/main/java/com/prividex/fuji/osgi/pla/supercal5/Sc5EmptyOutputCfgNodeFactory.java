/*
 * Supplies the JavaFX node for the state-output configuration category: createUi wraps the given
 * configurator in a new Sc5EmptyStateOutputCfgUI, which itself decides whether that configurator
 * is usable.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

/**
 * An configuration category for state outputs
 * @see Sc5EmptyStateConfigurator
 */
public class Sc5EmptyOutputCfgNodeFactory implements FxNodeFactory<Sc5IoLine> {

	@Override
	public Node createUi(Configurator<Sc5IoLine> configurator) {
		return new Sc5EmptyStateOutputCfgUI(configurator);
	}

}
