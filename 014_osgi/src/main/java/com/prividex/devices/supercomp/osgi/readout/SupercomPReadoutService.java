/*
 * Publishes a lazily activated OSGi Declarative Services ReadoutService for SupercomP devices and
 * leaves the generic readout logic to the base class. The runtime injects the three references
 * first, then calls activate, which passes them on and sets up a translator for the readout-type
 * enum.
 */
package com.prividex.devices.supercomp.osgi.readout;

import com.prividex.devices.supercomp.osgi.enums.SupercomPReadOutType;
import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.readout.api.AbstractDeviceReadoutService;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.IntegerValueEnum;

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

@Component(service = ReadoutService.class, immediate = false, enabled = true, name = "SupercomPReadoutService")
public class SupercomPReadoutService<T> extends AbstractDeviceReadoutService<SupercomPReadOutType> {

	protected final static Logger logs = LoggerFactory.getLogger(SupercomPReadoutService.class);

	/**
	 * A static mandatory reference is bound before activate runs; if the service goes away, the
	 * component is deactivated rather than rebound.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)

	private SupercomPDataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)

	private FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)

	private TranslatorFactoryService translatorFactoryService;

	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataConn, translatorFactoryService, unitService);
		// Assigned after super.activate, so whatever the base class sets there is replaced.
		readoutTypeTranslator = translatorFactoryService.getTranslator(SupercomPReadOutType.class);

	}

	@Override
	public List<SupercomPReadOutType> getReadoutTypes() {

		// A fixed-size list in enum declaration order; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(SupercomPReadOutType.values());
	}

	public int getNumberOfFrames(IntegerValueEnum type) {
		// Any other IntegerValueEnum fails here with ClassCastException.
		return ((SupercomPReadOutType) type).getNumberOfFrames();
	}
}
