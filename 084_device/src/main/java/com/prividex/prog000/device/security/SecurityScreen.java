/*
 * Groups security panels into one container that is itself registered as a DeviceContent service,
 * so DeviceScreen shows it as one of its sections. Each SecurityContent service is added to or
 * removed from the container as it appears or goes away.
 */
package com.prividex.prog000.device.security;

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
public class SecurityScreen extends GenericScreenContainer<SecurityContent> 
	implements DeviceContent {

	private final static Logger logs = LoggerFactory.getLogger(SecurityScreen.class); 

	@TranslationKey("Security")
	private final static String SECURITY_KEY="key.security"; 
	
	public SecurityScreen() {
		// The value 10000 equals DeviceContent.SUPERPROG_DEVICE_SECURITY.
		super(logs,"Security", "", 10000, SECURITY_KEY);
	}

	@Activate
	@Override
	public void activate(ComponentContext ctx) {
		logs.info("Activated SecurityScreen component {}", ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	/**
	 * AT_LEAST_ONE keeps the component inactive until a SecurityContent service exists and
	 * deactivates it when the last one leaves; between those points panels are bound and unbound
	 * without restarting it.
	 */
	@Reference(cardinality= ReferenceCardinality.AT_LEAST_ONE, policy= ReferencePolicy.DYNAMIC)
	public void setSecurityContent(SecurityContent screen) {
		logs.info("setSecurityContent :"+ screen.getName());
		setContent(screen);
	}
	public void unsetSecurityContent(SecurityContent screen) {
		logs.info("unsetSecurityContent :"+ screen.getName());
		unsetContent(screen);
	}
}
