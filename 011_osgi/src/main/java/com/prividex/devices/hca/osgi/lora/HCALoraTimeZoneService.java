/*
 * Provides time-zone handling for HCA devices through the shared LoRa platform time-zone base
 * class, which activate starts with the HCA data connection. Its service ranking puts it ahead of
 * lower-ranked providers of the same interface. getTimeZoneKey returns one fixed record key.
 */
package com.prividex.devices.hca.osgi.lora;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datetimeservice.BaseLoRaPlatformTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.tasks.hca.HCAEncoderConstants;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.propertytypes.ServiceRanking;

/**
 * DS registers it under its directly implemented interfaces, FxTimeZoneService and
 * HCAEncoderConstants, and activates it as soon as its references bind.
 */
@Component(immediate=true)
@ServiceRanking(DeviceTimeZoneService.RANKING_DEVICE)
public class HCALoraTimeZoneService extends  BaseLoRaPlatformTimeZoneService implements FxTimeZoneService, HCAEncoderConstants {
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected HCADataConnection dataConn;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	DatasetService<?> datasetService;

	@Activate
	public void activate(ComponentContext context) {
		// dataConn is a mandatory static reference, so it is bound before this call.
		super.activate(context, dataConn);
	}

	@Deactivate
	public void deactivate(ComponentContext context) {
		
	}
	
	protected String getTimeZoneKey() {
		return "TimeZone-0-0-0-0";
	}

}
