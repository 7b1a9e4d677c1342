/*
 * Declarative Services component that hands out M-Bus configurators: each getConfigurator call
 * builds a new Sc5MbusModuleConfigurator for the given module, all sharing the one injected data
 * connection. getModuleId reports the module ids this factory covers, taken from
 * Supercal5Module.MBUS.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.mbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5ModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.tasks.supercal5.Supercal5Module;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class Sc5MbusModuleConfiguratorFactory implements Sc5ModuleConfiguratorFactory {

	@Reference
	Supercal731DataConnection myConn;
	@Override
	public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule input) {
		return new Sc5MbusModuleConfigurator(input,myConn);
	}

	@Override
	public int[] getModuleId() {
		return Supercal5Module.MBUS.getValidModuleIds();
	}

}
