/*
 * Publishes a DateTimeService component at the default ranking and hands its work to
 * BaseDateTimeServiceController. The framework fills this class's own private fields with the
 * M-Bus data connection and ConfigurationAdmin. On activation, those values are copied into the
 * inherited fields before the base activation runs.
 */
package com.prividex.fuji.osgi.datetimeservice;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUI;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.component.propertytypes.ServiceRanking;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate=false, service={DateTimeService.class})
@ServiceRanking(DateTimeService.SERVICE_RANKING_DEFAULT)
public class DeviceDateTimeServiceController<T extends DeviceDateTimeUI<?>> extends  BaseDateTimeServiceController<T>  implements DateTimeService<T>{

	private static final Logger LOG = LoggerFactory.getLogger(DeviceDateTimeServiceController.class);
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)	
	private BufferedMBusDataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)		
	private ConfigurationAdmin configAdmin;

	@Override
	@Activate	
	public void activate(ComponentContext context) {
		LOG.debug("activate ");
		// These private fields shadow the inherited ones of the same name, so the injected values
		// must be copied up before super.activate or the base logic would not see them.
		super.myConn = this.myConn;
		super.configAdmin=configAdmin;
		super.activate(context);
	}


	// The binding may be swapped while active, and the greedy option rebinds whenever a
	// better-ranked FxTimeZoneService appears.
	@Override
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.DYNAMIC, policyOption=ReferencePolicyOption.GREEDY)
	public void setTimeZoneService(FxTimeZoneService s)  {
		LOG.debug("Set timeZoneService {}", s );
		super.setTimeZoneService(s);
	}


	// Called when the bound time zone service leaves or is replaced; it only logs and delegates.
	@Override
	public void unsetTimeZoneService(FxTimeZoneService s) {
		LOG.debug("Unset timeZoneService {}", s );
		super.unsetTimeZoneService(s);
	}
	

}
