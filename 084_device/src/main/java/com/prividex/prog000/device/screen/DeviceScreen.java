/*
 * Top-level application screen for devices: it registers as an AppScreen and passes every
 * DeviceContent service to its generic base, which holds the tab container. Content is added and
 * removed at runtime as those services come and go, so the set of tabs can change after
 * activation.
 */
package com.prividex.prog000.device.screen;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.ArrayList;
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
 * Registered under both AppScreen and its own class, and created as soon as its references resolve
 * rather than on first use.
 */
@Component(immediate =true,service = {AppScreen.class, DeviceScreen.class})
public class DeviceScreen extends GenericAppScreen<DeviceContent>
		implements AppScreen,NamedContent {
	
	private final static Logger logs = LoggerFactory.getLogger(DeviceScreen.class); 
	
	@TranslationKey("Device")
	private final static String DEVICE="key.device"; 
	
	private List<IContentDocumentation> docs=new ArrayList<IContentDocumentation>();
	
	public DeviceScreen() {
		super(logs,"Device","images/device.png", 2000,DEVICE);
		// The tab container stays visible even with zero or one bound DeviceContent, because the
		// MULTIPLE reference below lets the screen run with no content at all.
		tabContainer.setHideWhenEmpty(false);
		tabContainer.setHideWhenSingleTab(false);
	}

	@Activate
    @Override
    public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		ctx.getUsingBundle().getEntry("/help/MainScreenHelp.html");
		super.activate(ctx);
	}

	// Returns null, not an empty list; hasDocumentation answers false to match.
	public List<IContentDocumentation> getDocumentation() {
		return null;
	}

	public boolean hasDocumentation() {
		return false;
	}

	// Any number of DeviceContent services, including none, are passed to setContent as they
	// appear; Declarative Services finds unsetDeviceContent by name to remove them.
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setDeviceContent(DeviceContent screen) {
		setContent(screen);
	}
	public void unsetDeviceContent(DeviceContent screen) {
		unsetContent(screen);
	}
}
