/*
 * Registers an OSGi readout service for SQ1 devices that hands the generic readout work to
 * AbstractDeviceReadoutService. At activation it passes the injected data connection, translator
 * factory and unit service to the base class, then sets the translator for readout type names. It
 * offers every SQ1ReadOutType constant and reports each type's frame count.
 */
package com.prividex.devices.sq1.osgi.readout;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.readout.api.AbstractDeviceReadoutService;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.sq1.SQ1ReadOutType;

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
 * immediate=false lets the runtime create this component only when a ReadoutService consumer needs
 * it.
 */
@Component(service = { ReadoutService.class }, immediate = false, enabled = true, name = "SQ1ReadoutService")
public class SQ1ReadoutService<T> extends AbstractDeviceReadoutService<SQ1ReadOutType> {

	protected final static Logger logs = LoggerFactory.getLogger(SQ1ReadoutService.class);

	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	private SQ1DataConnection dataConn;

	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	private FxUnitService unitService;

	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	private TranslatorFactoryService translatorFactoryService;

	@Activate
	public void activate(ComponentContext context) {
		// The three static mandatory references are injected before activate runs, so they are
		// non-null here.
		super.activate(context, dataConn, translatorFactoryService, unitService);
		// Assigns the inherited readoutTypeTranslator after the base class is activated.
		readoutTypeTranslator = translatorFactoryService.getTranslator(SQ1ReadOutType.class);
	}

	@Override
	public List<SQ1ReadOutType> getReadoutTypes() {
		return Arrays.asList(SQ1ReadOutType.values());
	}

	@Override
	public int getNumberOfFrames(IntegerValueEnum type) {
		// The caller must pass an SQ1ReadOutType, because any other IntegerValueEnum fails this
		// cast with a ClassCastException.
		return ((SQ1ReadOutType) type).getNumberOfFrames();
	}
}
