/*
 * Groups wM-Bus panels into a container registered as a DeviceContent service, so it appears as a
 * section of DeviceScreen, adding or removing each WMbusContent service as it comes and goes.
 */
package com.prividex.prog000.device.wMbus;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.device.screen.DeviceContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate =true)
public class WMbusScreen extends GenericScreenContainer<WMbusContent>
implements DeviceContent {
	
	private final static Logger logs = LoggerFactory.getLogger(WMbusScreen.class);
	
	@TranslationKey("wM-Bus")
	private final static String WMBUS=  "key.wMbus";
	
	public WMbusScreen() {
		// The value 7400 equals DeviceContent.SUPERPROG_DEVICE_WMBUS; the name passed here is
		// Display.
		super(logs,"Display", "", 7400, WMBUS);
	}

	@Activate
    @Override	
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	/**
	 * Needs at least one WMbusContent service before activation; Declarative Services pairs this
	 * bind method with unsetDisplayContent by name when a panel leaves.
	 */
	@Reference(cardinality= ReferenceCardinality.AT_LEAST_ONE, policy= ReferencePolicy.DYNAMIC)
	public void setDisplayContent(WMbusContent screen) {
		setContent(screen);
	}
	public void unsetDisplayContent(WMbusContent screen) {
		unsetContent(screen);
	}
}
