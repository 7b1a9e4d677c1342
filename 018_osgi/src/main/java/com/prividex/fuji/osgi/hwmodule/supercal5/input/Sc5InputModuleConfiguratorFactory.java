/*
 * Declarative Services component that builds an Sc5InputModuleConfigurator for each Sc5HwModule
 * passed to getConfigurator, handing it the five injected services. getModuleId reports the module
 * ids this factory serves, taken from Supercal5Module.INPUT.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.input;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5ModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.supercal5.Supercal5Module;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class Sc5InputModuleConfiguratorFactory implements Sc5ModuleConfiguratorFactory {

	/**
	 * Relies on the annotation defaults, which for a field reference are mandatory and static, the
	 * same as the explicit settings below.
	 */
	@Reference
	Supercal731DataConnection myConn;
	
	/**
	 * Mandatory and static: the component is activated only once all these services exist, and it
	 * is restarted rather than rebound when one of them is replaced.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	PlaServiceSc5 plaService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	StageService stageService;
	
	@Override
	public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule input) {
		// Builds a new configurator on every call, so each one reads its records again and binds
		// its own properties.
		return new Sc5InputModuleConfigurator(input, myConn, translatorFactory, plaService, unitService, stageService);
	}

	@Override
	public int[] getModuleId() {
		return Supercal5Module.INPUT.getValidModuleIds();
	}

}
