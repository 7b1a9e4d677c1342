/*
 * Publishes an Alarms screen as a DeviceContent service and fills it with the AlarmsContent
 * services that are present. The OSGi runtime binds each AlarmsContent through setDisplayContent,
 * which hands it to the inherited setContent, and withdraws it through unsetDisplayContent and
 * unsetContent as services come and go.
 */
package com.prividex.prog000.device.alarms;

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

/**
 * The runtime activates this component as soon as its references are satisfied, without waiting
 * for a consumer of the DeviceContent service.
 */
@Component(immediate = true)
public class AlarmsScreen extends GenericScreenContainer<AlarmsContent> implements DeviceContent{

	private static final Logger logs = LoggerFactory.getLogger(AlarmsScreen.class);

	@TranslationKey("Alarms")
	private static final String ALARMS="key.alarms";

	public AlarmsScreen() {
		super(logs, "Alarms", "", 8000,ALARMS);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component "+ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.activate(ctx);
	}
	

	/**
	 * The component stays inactive until one AlarmsContent is registered; under the dynamic
	 * policy, later arrivals and departures are bound without reactivating it.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setDisplayContent(AlarmsContent screen) {		
		setContent(screen);
	}

	/**
	 * The runtime finds this unbind method by swapping the set prefix for unset, so renaming one
	 * of the pair requires renaming the other.
	 */
	public void unsetDisplayContent(AlarmsContent screen) {
		unsetContent(screen);
	}
	
	

}
