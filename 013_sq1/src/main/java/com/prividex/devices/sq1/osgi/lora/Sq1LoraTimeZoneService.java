/*
 * Supplies the SQ1 device's time-zone service for the LoRa platform, registered with the
 * DeviceTimeZoneService device ranking. On activation it hands the SQ1 data connection to the
 * shared base class. getTimeZoneKey names the record that holds the device's time zone.
 */
package com.prividex.devices.sq1.osgi.lora;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datetimeservice.BaseLoRaPlatformTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.tasks.sq1.SQ1EncoderConstants;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.propertytypes.ServiceRanking;

@Component(immediate=true)
@ServiceRanking(DeviceTimeZoneService.RANKING_DEVICE)
public class Sq1LoraTimeZoneService extends BaseLoRaPlatformTimeZoneService implements FxTimeZoneService, SQ1EncoderConstants {

	/**
	 * The static mandatory binding means dataConn is set before activate passes it to the base
	 * class.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected SQ1DataConnection dataConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	DatasetService<?> datasetService;

	//Activate
	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataConn);
	}

	@Deactivate
	public void deactivate(ComponentContext  context)
	{

	}
	
	@Override
	protected String getTimeZoneKey() 
	{
		// Uses the same name-and-indexes form as the Status and InterfaceType keys read by the
		// installation protocol service.
		return "TimeZone-0-0-0-0";
	}
}
