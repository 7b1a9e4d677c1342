/*
 * Declarative Services component that creates a Modbus slot configurator for a given Sc5HwModule
 * and hands it the injected data connection and translator factory. getModuleId reports the ids
 * taken from the MODBUS module entry.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.modbus;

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

@Component(enabled = true)
public class Sc5ModbusModuleConfiguratorFactory implements Sc5ModuleConfiguratorFactory
{

	/**
	 * Uses the default reference settings, which under Declarative Services make it mandatory and
	 * static.
	 */
	@Reference
	Supercal731DataConnection myConn;
	/**
	 * Mandatory and static: the component is active only while a translator service is bound, and
	 * a change of that service restarts the component instead of replacing the field.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Override
	public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule sc5HwModule)
	{
		return new Sc5ModbusModuleConfigurator(sc5HwModule, myConn, translatorFactory);
	}

	@Override
	public int[] getModuleId()
	{
		return Supercal5Module.MODBUS.getValidModuleIds();
	}

}
