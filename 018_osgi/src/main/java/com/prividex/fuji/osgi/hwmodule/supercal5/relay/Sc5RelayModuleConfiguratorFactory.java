/*
 * An OSGi declarative-services component that creates relay configurators for Supercal5 modules.
 * The container injects the data connection, translator factory, PLA service and unit service.
 * Each getConfigurator call passes these, with the given module, to a fresh
 * Sc5RelayModuleConfigurator. getModuleId reports the relay module ids this factory answers for.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.relay;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5ModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.supercal5.Supercal5Module;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class Sc5RelayModuleConfiguratorFactory implements
		Sc5ModuleConfiguratorFactory {

	@Reference
	Supercal731DataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	PlaServiceSc5 plaService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;
	
	@Override
	public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule sc5HwModule) {
		return new Sc5RelayModuleConfigurator(sc5HwModule, myConn, translatorFactory, plaService, unitService);
	}
	
	@Override
	public int[] getModuleId() {
		return Supercal5Module.RELAY.getValidModuleIds();
	}
}
