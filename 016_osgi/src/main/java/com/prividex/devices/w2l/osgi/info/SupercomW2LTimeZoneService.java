/*
 * Supplies the device-level time zone for W2L devices by reusing the LoRa platform base service.
 * It points that service at this device's data connection and time-zone record. The service
 * ranking marks it as the device-level choice among time-zone services.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.datetimeservice.BaseLoRaPlatformTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.DeviceTimeZoneService;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.tasks.w2l.SupercomW2LEncoderConstants;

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
public class SupercomW2LTimeZoneService extends BaseLoRaPlatformTimeZoneService implements FxTimeZoneService, SupercomW2LEncoderConstants
{
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected SupercomWXLDataConnection dataConn;

    @Activate
    public void activate(ComponentContext context) {

        // The reference is mandatory and static, so dataConn is already bound when activation
        // hands it to the base class.
        super.activate(context, dataConn);
    }

    @Deactivate
    public void deactivate(ComponentContext context) {
    }

    @Override
    protected String getTimeZoneKey()
    {
        // Record key the base service reads the device's time zone from.
        return "TimeZone-0-0-0-0";
    }
}
