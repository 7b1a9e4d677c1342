/*
 * Builds the NB-IoT module view: every createUi call returns a new SlcNBIoTModuleCfgUI for the
 * given configurator and passes along the translator factory given at construction.
 */
package com.prividex.devices.slc.osgi.hwmodule.nbiot;

import com.prividex.devices.slc.osgi.hwmodule.SlcHwModule;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class SlcNBIoTCfgNodeFactory implements FxNodeFactory<SlcHwModule> {
	private TranslatorFactoryService translatorFactory;

	public SlcNBIoTCfgNodeFactory(TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
	}

	/**
	 * Returns a new pane on each call; nothing is cached.
	 */
	@Override
	public Node createUi(Configurator<SlcHwModule> configurator) {
		return new SlcNBIoTModuleCfgUI(configurator, translatorFactory);
	}
}
