package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

/**
 * 
 * Creates user interface to configure range of time point an input
 *
 */
public class Sc5PlaTimeRangeCfgNodeFactory implements FxNodeFactory<Sc5PlaInput> {

	/**
	 * The configurator is expected to be a Sc5PlaTimeRangeConfigurator; the UI constructor throws
	 * otherwise.
	 */
	@Override
	public Node createUi(Configurator<Sc5PlaInput> configurator) {
		return new Sc5PlaTimeRangeCfgUI(configurator);
	}

}
