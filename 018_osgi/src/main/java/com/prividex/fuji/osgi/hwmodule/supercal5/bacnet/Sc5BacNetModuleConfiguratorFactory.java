/*
 * A Declarative Services component that creates a BACnet configurator for each slot module it is
 * given and passes in the injected data connection, translator and unit services. getModuleId
 * reports which module ids this factory handles.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.bacnet;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5ModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.supercal5.Supercal5Module;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class Sc5BacNetModuleConfiguratorFactory implements
		Sc5ModuleConfiguratorFactory {

	@Reference
	Supercal731DataConnection myConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference
	FxUnitService unitService;
	
	@Override
	public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule sc5HwModule) {
		// Each call builds a new configurator, which reads the current records for the module's
		// slot from the connection in its constructor.
		return new Sc5BacNetModuleConfigurator(sc5HwModule, myConn, translatorFactory, unitService);
	}

	@Override
	public int[] getModuleId() {
		// The ids come from the BACKNET module type.
		return Supercal5Module.BACKNET.getValidModuleIds();
	}

}
