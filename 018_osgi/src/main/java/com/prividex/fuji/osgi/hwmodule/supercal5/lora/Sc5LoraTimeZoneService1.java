/*
 * Provides the time zone service for the LoRa module in slot 1, registered as both
 * FxTimeZoneService and Sc5LoraTimeZoneService. Its mandatory reference to the Sc5LoraSlot1 marker
 * keeps it inactive until a SLOT1 LoRa module is configured. Activation sets the inherited
 * configuration key and hands the data connection to the base class.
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

@Component(
		immediate = true,
		service = { FxTimeZoneService.class, Sc5LoraTimeZoneService.class })
@ServiceRanking(DeviceTimeZoneService.RANKING_DEVICE)
public class Sc5LoraTimeZoneService1 extends BaseSc5LoraTimeZoneService implements FxTimeZoneService, Sc5LoraTimeZoneService {

    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    protected Supercal731DataConnection dataConn;

    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    protected Sc5LoraSlot1 slot; // Not used directly(but ensures the existence of Sc5LoraSlot1...

    @Activate
    public void activate(ComponentContext context) {
        // Assigned before super.activate so the base activation sees this key.
        CONFIGURATION_KEY = "DeviceSpecificValue19-3-0-0-0";
        super.activate(context, dataConn);
    }

    @Override
    @Deactivate
    void deactivate(ComponentContext context) {
        super.deactivate(context);
    }

}
