/*
 * Builds the quantified-double editor for a PLA input and passes along its translator service,
 * which may be null; in that case the editor gets one through FxUtils.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5PlaQuantifiedDoubleCfgNodeFactory implements FxNodeFactory<Sc5PlaInput> {
	private TranslatorFactoryService translatorFactory;

	public Sc5PlaQuantifiedDoubleCfgNodeFactory(TranslatorFactoryService tfs) {
		translatorFactory = tfs;
	}

	public Node createUi(Configurator<Sc5PlaInput> cfg) {
		return new Sc5PlaQuantifiedDoubleCfgUI(cfg, translatorFactory);
	}
}
