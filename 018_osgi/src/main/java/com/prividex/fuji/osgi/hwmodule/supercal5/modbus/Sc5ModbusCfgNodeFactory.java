/*
 * Supplies the configuration view for a Modbus module: each createUi call builds a fresh
 * Sc5StxModbusModuleCfgUI from the given configurator and passes along the translator factory held
 * since construction.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.modbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5ModbusCfgNodeFactory implements FxNodeFactory<Sc5HwModule>
{
	private TranslatorFactoryService translatorFactory;

	public Sc5ModbusCfgNodeFactory(TranslatorFactoryService translatorFactory)
	{
		this.translatorFactory = translatorFactory;
	}

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator)
	{
		return new Sc5StxModbusModuleCfgUI(configurator, translatorFactory);
	}

}
