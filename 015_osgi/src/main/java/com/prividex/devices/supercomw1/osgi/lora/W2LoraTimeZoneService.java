/*
 * Provides the W2 device time zone through the LoRa platform time-zone base class, registered with
 * the device-level service ranking. Activation passes the injected W2 data connection to the base
 * class, and getTimeZoneKey names the record key the base class uses for the time zone.
 */
package com.prividex.devices.supercomw1.osgi.lora;

import com.prividex.devices.supercomw1.osgi.mbusdata.W2DataConnection;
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

@Component(immediate = true)
@ServiceRanking(DeviceTimeZoneService.RANKING_DEVICE)
public class W2LoraTimeZoneService extends BaseLoRaPlatformTimeZoneService implements FxTimeZoneService, SQ1EncoderConstants {
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected W2DataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DatasetService<?> datasetService;

    @Activate
    public void activate(ComponentContext componentContext) {
	// The static mandatory reference guarantees dataConn is injected before this call.
	super.activate(componentContext, dataConn);
    }
    
    @Deactivate
    public void deactivate(ComponentContext componentContext) {
    }

    @Override
    protected String getTimeZoneKey() {
	// Record key on the W2 connection that holds the time-zone parameter.
	return "TimeZone-0-0-0-0";
    }
    

    
}
