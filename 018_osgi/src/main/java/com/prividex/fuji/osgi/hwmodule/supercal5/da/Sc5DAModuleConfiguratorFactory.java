/*
 * OSGi component that creates a Sc5DAConfigurator for a given Supercal5 hardware module, handing
 * it the injected data connection and translator service. getModuleId reports the ids taken from
 * the DA entry of Supercal5Module.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.da;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5ModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.supercal5.Supercal5Module;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class Sc5DAModuleConfiguratorFactory implements Sc5ModuleConfiguratorFactory {

	@Reference
	Supercal731DataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;	
	
	@Override
	public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule sc5HwModule) {
		return new Sc5DAConfigurator(sc5HwModule, myConn, translatorFactory);
	}

	@Override
	public int[] getModuleId() {
		return Supercal5Module.DA.getValidModuleIds();
	}
}
