/*
 * Publishes an Errors screen as a DeviceContent service and fills it with the ErrorsContent
 * services that are present. The runtime binds each ErrorsContent through setDisplayContent into
 * the inherited setContent and removes it through unsetDisplayContent and unsetContent whenever
 * such a service leaves.
 */
package com.prividex.prog000.device.errors;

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
public class ErrorsScreen extends GenericScreenContainer<ErrorsContent> implements DeviceContent {

	private static final Logger logs = LoggerFactory.getLogger(ErrorsScreen.class);

	@TranslationKey("Errors")
	private static final String ERRORS = "key.errors";
	

	public ErrorsScreen() {
		// Fixed arguments for the superclass: logger, the name "Errors", an empty string, 9000 and
		// the translation key.
		super(logs, "Errors", "", 9000,ERRORS);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.activate(ctx);
	}

	/**
	 * The component remains inactive until one ErrorsContent exists; the dynamic policy binds
	 * later items while it runs.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setDisplayContent(ErrorsContent screen) {
		setContent(screen);
	}

	/**
	 * The runtime locates this unbind method by replacing set with unset in the bind method's
	 * name.
	 */
	public void unsetDisplayContent(ErrorsContent screen) {
		unsetContent(screen);
	}

}
