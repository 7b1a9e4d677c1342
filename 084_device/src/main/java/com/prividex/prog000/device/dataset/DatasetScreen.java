/*
 * Publishes a Dataset screen as a DeviceContent service and fills it with the DatasetContent
 * services that are present. The runtime binds each DatasetContent through setDatasetContent into
 * the inherited setContent and removes it through unsetDatasetContent and unsetContent, logging
 * each item's name on both calls.
 */
package com.prividex.prog000.device.dataset;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.device.screen.DeviceContent;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class DatasetScreen extends GenericScreenContainer<DatasetContent> implements DeviceContent {
	private static final Logger logs = LoggerFactory.getLogger(DatasetScreen.class);

	@TranslationKey("Dataset")
	private final static String DATASET = "key.dataset";

	/**
	 * @see GenericScreenContainer
	 */
	public DatasetScreen() {
		// Fixed arguments for the superclass: logger, the name "Dataset", an empty string, 5000
		// and the translation key.
		super(logs, "Dataset", "", 5000, DATASET);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		// The component id is a unique number that the OSGi runtime assigns to this instance.
		logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.activate(ctx);
	}

	/**
	 * Activation waits for at least one DatasetContent; the dynamic policy binds further items
	 * while the component stays active.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setDatasetContent(DatasetContent screen) {
		logs.info("setDatasetContent :" + screen.getName());
		setContent(screen);
	}

	/**
	 * The runtime pairs this method with setDatasetContent by its unset prefix, so the two names
	 * must stay in step.
	 */
	public void unsetDatasetContent(DatasetContent screen) {
		logs.info("unsetDatasetContent :" + screen.getName());
		unsetContent(screen);
	}

}
