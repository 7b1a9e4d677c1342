/*
 * JavaFX controller for editing a Supercom P impulse input, built on ImpulseInputConfigUiImpl with
 * the Supercom P unit types. setConfigurator keeps the configurator when it is a
 * SupercomPImpulseConfigurator. After the base setup and the unit list, initialize registers this
 * UI with that configurator so that each holds the other.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercomp.SupercomPInputPulseFactorDisplayUnit;
import com.prividex.tasks.supercomp.SupercomPInputUnit;
import com.prividex.tasks.supercomp.SupercomPUnitEnum;

import javafx.fxml.FXML;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User interface for configuration of impulse inputs of the Supercom P device
 * 
 */
public class SupercomPImpulseCfgUI extends ImpulseInputConfigUiImpl<SupercomPUnitEnum, SupercomPInputPulseFactorDisplayUnit> {

	protected static final Logger LOG = LoggerFactory.getLogger(SupercomPImpulseCfgUI.class);

	private SupercomPImpulseConfigurator configurator;

	public SupercomPImpulseCfgUI(Configurator<SupercomPImpulseInput> cfg, SupercomPDataConnection myConn, TranslatorFactoryService translatorFactoryService,
			FxUnitService unitService, int index) {
		super(cfg, myConn, translatorFactoryService, unitService, index);
	}

	@FXML
	@Override
	public void initialize() {
		LOG.debug("Initialize " + this);
		super.initialize();
		setValidUnits(SupercomPInputUnit.values());

		// The configurator is linked back only if setConfigurator ran before initialize; if it is
		// set later, this registration does not happen here.
		if (configurator != null) {
			configurator.setImpulseInputConfigUi(this);
		}

	}

	@Override
	public void setConfigurator(Configurator<? extends IoLine> cfg) {
		// Only a SupercomPImpulseConfigurator is accepted, and any other type throws a
		// RuntimeException naming the class it received.
		if (cfg instanceof SupercomPImpulseConfigurator) {
			configurator = (SupercomPImpulseConfigurator) cfg;
		} else {
			throw new RuntimeException("Argument is not SupercomPImpulseConfigurator but " + cfg.getClass());
		}

	}

}
