/*
 * Builds the JavaFX configuration node for one Supercom P impulse input. The factory is created
 * with a data connection, a translator factory, a unit service and an input index, and each
 * createUi call passes these, together with the given configurator, into a new
 * SupercomPImpulseCfgUI.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

/**
 * Factory which creates UI nodes for configurator of Supercom P device.
 * 
 */
public class SupercomPImpulseCfgNodeFactory implements FxNodeFactory<SupercomPImpulseInput> {

	private final TranslatorFactoryService translatorFactory;
	private final SupercomPDataConnection myConn;
	private final FxUnitService unitService;
	private final int index;

	
	public SupercomPImpulseCfgNodeFactory(final SupercomPDataConnection myConn, final TranslatorFactoryService translatorFactory, final FxUnitService unitService,
			final int index) {
		this.translatorFactory = translatorFactory;
		this.myConn = myConn;
		this.unitService = unitService;
		this.index = index;
	}

	@Override
	public Node createUi(final Configurator<SupercomPImpulseInput> configurator) {
		// A new UI node is built on every call, and the four stored values are shared by all nodes
		// this factory creates.
		return new SupercomPImpulseCfgUI(configurator, myConn, translatorFactory, unitService, index);
	}

}
