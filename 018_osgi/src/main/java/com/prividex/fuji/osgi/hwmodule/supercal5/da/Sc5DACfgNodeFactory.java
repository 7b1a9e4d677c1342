/*
 * Supplies the JavaFX editor for a D/A module's settings: each createUi call builds a new
 * Sc5StxDaModuleCfgUI around the given configurator, passing along the translator service held
 * since construction.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.da;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5DACfgNodeFactory implements FxNodeFactory<Sc5HwModule> {

	private TranslatorFactoryService translatorFactory;
	
	public Sc5DACfgNodeFactory(TranslatorFactoryService translatorFactory) {
		this.translatorFactory=translatorFactory;
	}
	
	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		// Builds a fresh pane on every call, and no UI instance is kept here.
		return new Sc5StxDaModuleCfgUI(configurator, translatorFactory);
	}

}
