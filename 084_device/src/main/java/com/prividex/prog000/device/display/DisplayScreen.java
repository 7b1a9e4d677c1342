/*
 * Publishes a Display screen as a DeviceContent service and fills it with the DisplayContent
 * services that are present. The runtime binds each DisplayContent through setDisplayContent into
 * the inherited setContent and releases it through unsetDisplayContent and unsetContent, so the
 * screen's items follow the services present at any moment.
 */
package com.prividex.prog000.device.display;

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
public class DisplayScreen extends GenericScreenContainer<DisplayContent> implements DeviceContent{

	private static final Logger logs = LoggerFactory.getLogger(DisplayScreen.class);

	@TranslationKey("Display")
	private static final String DISPLAY="key.display";

	public DisplayScreen() {
		// Fixed arguments for the superclass: logger, the name "Display", an empty string, 6000
		// and the translation key.
		super(logs, "Display", "", 6000,DISPLAY);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component "+ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.activate(ctx);
	}


	/**
	 * Activation waits for at least one DisplayContent; the dynamic policy then binds and unbinds
	 * items without restarting the component.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setDisplayContent(DisplayContent screen) {		
		setContent(screen);
	}

	/**
	 * The runtime pairs this method with setDisplayContent by its name, so both names must change
	 * together.
	 */
	public void unsetDisplayContent(DisplayContent screen) {
		unsetContent(screen);
	}

	


}
