/*
 * Provides the time zone service for SupercomP devices, registered with the device ranking.
 * Activation hands the bound SupercomP data connection to the LoRa platform base class, and
 * getTimeZoneKey names the record key used for the time zone.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datetimeservice.BaseLoRaPlatformTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.tasks.supercomp.SupercomPEncoderConstants;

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
public class SupercomPTimeZoneService extends BaseLoRaPlatformTimeZoneService implements FxTimeZoneService, SupercomPEncoderConstants {
    
    /**
     * Mandatory and static, so dataConn is bound before activate passes it to the base class.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected SupercomPDataConnection dataConn;
       
    public SupercomPTimeZoneService() {
    }

    @Activate
    public void activate(ComponentContext context) {
	super.activate(context, dataConn);
    }
    
    @Deactivate
    public void deactivate(final ComponentContext context) {
    }
    
    @Override
    protected String getTimeZoneKey() {
	return "TimeZone-0-0-0-0";
    }
}
