/*
 * Registers a time-zone service as both FxTimeZoneService and Sc5LoraTimeZoneService at device
 * ranking, with the shared activation logic inherited from BaseSc5LoraTimeZoneService. Both
 * references are mandatory and static, so the component activates only once the data connection
 * and Sc5LoraSlot2 are bound, and it is restarted rather than rewired if either goes away.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.propertytypes.ServiceRanking;

@Component(immediate = true, service = { FxTimeZoneService.class,
		Sc5LoraTimeZoneService.class })
@ServiceRanking(DeviceTimeZoneService.RANKING_DEVICE)
public class Sc5LoraTimeZoneService2 extends BaseSc5LoraTimeZoneService
		implements FxTimeZoneService, Sc5LoraTimeZoneService {

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected Sc5LoraSlot2 slot;

	@Activate
	public void activate(ComponentContext context) {
		// Assigned before super.activate so the inherited key is already set when the base
		// activation runs with the data connection.
		CONFIGURATION_KEY = "DeviceSpecificValue19-5-0-0-0";
		super.activate(context, dataConn);
	}

	@Override
	@Deactivate
	void deactivate(ComponentContext context) {
		super.deactivate(context);	
	}

}
