/*
 * Contract that yields a slot configurator for a hardware module and reports an integer module id.
 */
package com.prividex.devices.slc.osgi.hwmodule;

public interface SlcModuleConfiguratorFactory {

	SlcSlotConfigurator<SlcHwModule> getConfigurator(SlcHwModule work);

	int getModuleId();

}
