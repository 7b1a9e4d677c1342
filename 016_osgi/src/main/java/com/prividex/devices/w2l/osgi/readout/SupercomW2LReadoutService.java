/*
 * Registers an OSGi Declarative Services component as a ReadoutService for readout types of kind
 * SupercomW1ReadOutType. With immediate set to false, it is activated only when the service is
 * first requested. Activation hands the injected data connection, translator factory and unit
 * service to the base class, then assigns a translator for the readout-type enum.
 */
package com.prividex.devices.w2l.osgi.readout;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.readout.api.AbstractDeviceReadoutService;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercomw1.SupercomW1ReadOutType;

import java.util.Arrays;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <p>
 * Readout tasks implementation SPI
 *
 */
@Component(service = ReadoutService.class, immediate = false, enabled = true, name = "SupercomW2LReadoutService")
public class SupercomW2LReadoutService<T> extends AbstractDeviceReadoutService<SupercomW1ReadOutType> {

	protected static final Logger logs = LoggerFactory.getLogger(SupercomW2LReadoutService.class);

	/**
	 * Mandatory static references keep the component unactivated until all three services exist,
	 * and rebind only by deactivating and reactivating the component.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomWXLDataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactoryService;

	@Activate
	public void activate(final ComponentContext context) {
		// Injected fields are set before the activate method runs, so they are non-null here.
		super.activate(context, dataConn, translatorFactoryService, unitService);
		this.readoutTypeTranslator = translatorFactoryService.getTranslator(SupercomW1ReadOutType.class);
	}

	@Override
	public List<SupercomW1ReadOutType> getReadoutTypes() {
		// Returns a fixed-size list over a fresh values() array, so add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(SupercomW1ReadOutType.values());
	}

	@Override
	public int getNumberOfFrames(final IntegerValueEnum type) {
		// Throws ClassCastException if the caller passes an IntegerValueEnum that is not a
		// SupercomW1ReadOutType, so callers must only use values returned by getReadoutTypes.
		return ((SupercomW1ReadOutType) type).getNumberOfFrames();
	}
}
