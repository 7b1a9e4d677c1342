/*
 * Publishes the Supercom W1 readout types as an OSGi ReadoutService. Declarative Services injects
 * the three mandatory references before calling activate, which hands them to the base class and
 * sets up the readout type translator. Both the list of types and the frame count per type come
 * from the SupercomW1ReadOutType enum.
 */
package com.prividex.devices.supercomw1.osgi.readout;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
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
 * With immediate false, the component is only created once some consumer obtains the service.
 */
@Component(service = ReadoutService.class, immediate = false, enabled = true, name = "SupercomWxReadoutService")
public class SupercomW1ReadoutService<T> extends AbstractDeviceReadoutService<SupercomW1ReadOutType> {

	protected final static Logger logs = LoggerFactory.getLogger(SupercomW1ReadoutService.class);

	/**
	 * With the static policy, losing this service deactivates the component instead of rebinding
	 * it in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private WXDataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactoryService;


	@Activate
	public void activate(ComponentContext cc) {
		super.activate(cc, dataConn, translatorFactoryService, unitService);

		// initialize readout type translator
		readoutTypeTranslator = translatorFactoryService.getTranslator(SupercomW1ReadOutType.class);

	}

	@Override
	public List<SupercomW1ReadOutType> getReadoutTypes() {
		return Arrays.asList(SupercomW1ReadOutType.values());
	}

	@Override
	public int getNumberOfFrames(IntegerValueEnum type) {
		// Throws ClassCastException for any other enum type, so callers must pass values from
		// getReadoutTypes.
		return ((SupercomW1ReadOutType) type).getNumberOfFrames();
	}
}
