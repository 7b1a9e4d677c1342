/*
 * Chooses a configurator for a hardware module from the slot it sits in and from records read over
 * the device data connection. As an OSGi component, it collects module configurator factories
 * keyed by module id as they are registered and removed. It uses them only for the WAN slot, where
 * an InterfaceType record gives the module id. The main, radio and power-supply slots get fixed
 * configurator types, and any case it cannot resolve falls back to a not-defined or empty
 * configurator.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;
import com.prividex.tasks.superlinkc.SuperlinkCPowerSupply;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = SlcSlotConfiguratorFactory.class, immediate = true)
public class SlcSlotConfiguratorFactory implements SuperlinkCEncoderConstants {
	/**
	 * Bit in the WAN error record that marks the module as absent; when it is set, no module
	 * factory is looked up.
	 */
	private static final int MODULE_NOT_INSTALLED = 0x01;
	protected static final Logger LOG = LoggerFactory.getLogger(SlcSlotConfiguratorFactory.class);
	/**
	 * Module id to factory; a later factory with the same id replaces the earlier one.
	 */
	private Map<Integer, SlcModuleConfiguratorFactory> factories = new HashMap<>();
	private boolean activated = false;

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setModuleFactory(SlcModuleConfiguratorFactory prod, Map<String, ?> props) {
		LOG.debug("Got module factory for " + prod.getModuleId());
		factories.put(prod.getModuleId(), prod);
	}

	/**
	 * Removes by module id, so it also drops a different factory that later replaced this one
	 * under the same id.
	 */
	public void unsetModuleFactory(SlcModuleConfiguratorFactory prod) {
		LOG.debug("Got module factory for " + prod.getModuleId());
		factories.remove(prod.getModuleId());
	}

	/**
	 * Always returns a configurator. With a null connection, only SLC_MAIN still gets a real one,
	 * and the radio, WAN and power-supply slots get the not-defined configurator.
	 */
	public SlcSlotConfigurator<SlcHwModule> getConfigurator(final SlcHwModule sc5HwModule, SuperlinkCDataConnection myConn,
			TranslatorFactoryService translatorFactory, FxUnitService unitService) {
		LOG.info("Look configurator for " + sc5HwModule.getSlot());
		String keyName = null, errName = null, verName = null;
		switch (sc5HwModule.getSlot()) {
		case SLC_MAIN:
			return new SlcMetConfigurator(sc5HwModule, myConn, translatorFactory, unitService);
		case MB_RADIO:
			if (myConn != null) {
				return new SlcRadioConfigurator(sc5HwModule, myConn, translatorFactory);
			} else {
				return new SlcNotDefinedConfigurator(sc5HwModule, myConn);
			}
		case WAN_MODULE:
			keyName = "InterfaceType" + "-1-0-0-0";
			errName = "DeviceSpecificValue3-1-0-0-0";
			verName = "OtherSoftwareVersion" + "-1-0-0-0";
			if (myConn != null) {
				IMbusRecord rec = myConn.getRecord(new MbusKey(keyName));
				IMbusRecord errRec = myConn.getRecord(new MbusKey(errName));
				myConn.getRecord(new MbusKey(verName));
				// The module counts as installed only when both records exist and bit 0x01 of the
				// error value is clear; for example, an error value of 0x03 ends at the
				// not-defined configurator.
				if (rec != null && errRec != null && (errRec.getValueAsInteger() & MODULE_NOT_INSTALLED) == 0) {
					// The InterfaceType value is the module id; if no factory is registered for
					// it, the slot gets an empty configurator.
					SlcModuleConfiguratorFactory factory = factories.get(rec.getValueAsInteger());
					if (factory != null) {
						return factory.getConfigurator(sc5HwModule);
					} else {
						return new SlcEmptyConfigurator(sc5HwModule, myConn);
					}
				}
			}
			return new SlcNotDefinedConfigurator(sc5HwModule, myConn);
		case PWR_SUPPLY:
			LOG.info("Resolve PWR_SUPPLY");
			if (myConn != null) {
				IMbusRecord rec = myConn.getRecord(new MbusKey("DeviceSpecificValue2-0-0-0-0"));
				LOG.info("PS record is " + rec);
				if (rec != null) {
					SuperlinkCPowerSupply type = SuperlinkCPowerSupply.fromIntegerValue(rec.getValueAsInteger());
					// A value that maps to no supply type is treated as NOT_DETECTED, which leads
					// to the empty configurator.
					if (type == null) {
						type = SuperlinkCPowerSupply.NOT_DETECTED;
					}
					LOG.info("PS type is " + type);
					// Every detected type, UNSUPPORTED included, gets the power-supply
					// configurator, while NONE is reported as not defined.
					switch (type) {
					case ONE_D_CELL:
					case THREE_D_CELL:
					case SIX_D_CELL:
					case VAC:
					case UNSUPPORTED:
						return new SlcPsConfigurator(sc5HwModule, myConn, type, translatorFactory);
					case NONE:
						return new SlcNotDefinedConfigurator(sc5HwModule, myConn);
					case NOT_DETECTED:
					default:
						return new SlcEmptyConfigurator(sc5HwModule, myConn);
					}
				}
			}
			return new SlcNotDefinedConfigurator(sc5HwModule, myConn);
		// Reached only by a slot constant the cases above do not handle; all four current
		// constants are handled.
		default:
			return new SlcEmptyConfigurator(sc5HwModule, myConn);
		}
	}

}
