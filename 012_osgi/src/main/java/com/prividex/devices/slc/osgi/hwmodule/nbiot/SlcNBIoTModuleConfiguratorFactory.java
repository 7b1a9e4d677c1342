/*
 * Supplies the slot configurator for hardware modules with id 1, giving each request a new
 * SlcNBIoTModuleConfigurator built from the module, the injected data connection and the
 * translator factory.
 */
package com.prividex.devices.slc.osgi.hwmodule.nbiot;

import com.prividex.devices.slc.osgi.hwmodule.SlcHwModule;
import com.prividex.devices.slc.osgi.hwmodule.SlcModuleConfiguratorFactory;
import com.prividex.devices.slc.osgi.hwmodule.SlcSlotConfigurator;
import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class SlcNBIoTModuleConfiguratorFactory implements SlcModuleConfiguratorFactory {

	@Reference
	SuperlinkCDataConnection myConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Override
	public SlcSlotConfigurator<SlcHwModule> getConfigurator(SlcHwModule sc5HwModule) {
		// A fresh configurator is made on every call, so separate calls share nothing except the
		// two injected services.
		return new SlcNBIoTModuleConfigurator(sc5HwModule, myConn, translatorFactory);
	}

	@Override
	public int getModuleId() {
		// A fixed id that does not depend on any module passed to getConfigurator.
		return 1;
	}
}
