/*
 * Builds the configuration view for a BACnet slot module: each createUi call passes the given
 * configurator and the stored translator factory to a new Sc5StxBacNetModuleCfgUI, so every call
 * returns a separate node.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.bacnet;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5BacNetCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {
	
	private TranslatorFactoryService translatorFactory;

	public Sc5BacNetCfgNodeFactory(TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
	}

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		return new Sc5StxBacNetModuleCfgUI(configurator, translatorFactory);
	}

}
