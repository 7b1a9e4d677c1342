/*
 * Switches the radio parameter components by the communication type the connected HCA device
 * reports. Activation subscribes this guard to property changes of HCADataConnection, and
 * deactivation unsubscribes it. On each "Records" change, the activation-state record is read from
 * that connection. Then, through the ComponentContext saved at activation, the guard enables the
 * matching components by name and disables the rest. So propertyChange depends on activate having
 * stored the context first.
 */
package com.prividex.devices.hca.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.tasks.hca.HCAParametersStates;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With immediate = true, the component is activated as soon as both mandatory references are
 * bound, not when something first asks for it.
 */
@Component(immediate = true)
public class HCACommunicationTypeGuard implements EventHandler, PropertyChangeListener {

    protected static final Logger LOG = LoggerFactory.getLogger(HCACommunicationTypeGuard.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    /**
     * HCADataConnection is declared enabled = false, so this static mandatory reference keeps the
     * guard inactive until that component is enabled. The static policy also deactivates the guard
     * again if that component goes away.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private HCADataConnection dataConn;

    /**
     * Set in activate and only used afterwards to enable or disable components by their component
     * names.
     */
    ComponentContext context;

    @BoundMBusRecord("StateOfParameterActivation-0-0-0-0")
    private LongProperty parametersState = new SimpleLongProperty();

    @Activate
    void activate(ComponentContext context) {
        this.context = context;

        // listen to data connection records change
        this.dataConn.addPropertyChangeListener(this);
    }

    @Deactivate
    void deactivate() {
        // Removing the listener stops a deactivated instance from toggling components through a
        // context it no longer owns.
        this.dataConn.removePropertyChangeListener(this);
    }

    @Override
    public void handleEvent(Event event) {
    }

    /**
     * Reacts only to "Records" changes that carry the activation-state record; otherwise the
     * enabled components stay as they are. It reads the record the device sent, not the value of
     * the screens' bound property: a screen binding the record while the read hands its values on
     * holds 0 there until its own values come in.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The record exists only once a read has delivered it; without the null check,
        // getValueAsInteger would be called on null.
        if (evt.getPropertyName().equals("Records")
                && this.dataConn.getConnectionRecord("StateOfParameterActivation-0-0-0-0") != null) {

            // get current radio type
            HCAParametersStates.HCACommunicationType radioType =
                    HCAParametersStates.HCACommunicationType.fromIntegerValue(
                            this.dataConn.getConnectionRecord("StateOfParameterActivation-0-0-0-0")
                                    .getValueAsInteger());

            // Every case runs its disables before its enables. A value that maps to none of these
            // cases falls to default and leaves the current components untouched.
            switch (radioType) {
            case RADIO_PRIVIDEX:
                LOG.info("Enable Prividex Radio menu");
                context.disableComponent("HCALoRaParameters");
                context.disableComponent("HCAWMbusParameters");
                context.disableComponent("HCACustomFrameService");
                context.enableComponent("HCARadioParameters");
                break;
            case WMBUS:
                LOG.info("Enable WMBUS radio menu");
                context.disableComponent("HCALoRaParameters");
                context.disableComponent("HCARadioParameters");
                context.disableComponent("HCACustomFrameService");
                context.enableComponent("HCAWMbusParameters");
                break;
            // LoRa is the only type that also enables HCACustomFrameService; every other case
            // disables it.
            case LORA:
                LOG.info("Enable LoRa radio menu");
                context.disableComponent("HCARadioParameters");
                context.disableComponent("HCAWMbusParameters");
                context.enableComponent("HCALoRaParameters");
                context.enableComponent("HCACustomFrameService");
                break;
            // With no radio, all four components are disabled and no radio menu remains.
            case NONE:
                LOG.info("Enable No radio menu");
                context.disableComponent("HCALoRaParameters");
                context.disableComponent("HCARadioParameters");
                context.disableComponent("HCAWMbusParameters");
                context.disableComponent("HCACustomFrameService");
                break;
            default:
                break;
            }
        }

    }

}
