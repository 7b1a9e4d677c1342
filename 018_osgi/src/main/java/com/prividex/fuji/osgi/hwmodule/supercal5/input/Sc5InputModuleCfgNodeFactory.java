/*
 * Supplies the JavaFX settings node for an Sc5HwModule input module; each createUi call builds a
 * fresh Sc5InputModuleCfgUI around the given configurator, with nothing cached.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.input;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5InputModuleCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		
		return new Sc5InputModuleCfgUI(configurator);
	}

}
