/*
 * Shows the radio parameter component that matches the interface type the connected device
 * reports. Activation stores the component context and then starts listening to the data
 * connection. On each "Records" change the interface-type record is read, three of the four named
 * components are disabled and the matching one is enabled. When that record is absent, the empty
 * component is shown instead. Deactivation stops listening and disables three components but
 * leaves the empty one as it is. Components are addressed only by name, so these strings must
 * match the names the components declare.
 */
package com.prividex.devices.supercomw1.osgi.radio;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.tasks.supercomw1.W1RadioType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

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

@Component(immediate = true)
public class W1RadioGuard implements EventHandler, PropertyChangeListener {
	/**
	 * Component names for enableComponent and disableComponent; W1RadioParameters takes its
	 * component name from this constant, so the two stay in step.
	 */
	static final String W1_STX_RADIO_PARAMETERS = "WxRadioParameters";
	static final String W1_EMPTY_RADIO_PARAMETERS = "WxEmptyRadioParameters";
	static final String W1_OMS_RADIO_PARAMETERS = "WxOmsRadioParameters";
	/**
	 * Private, unlike the other names, so other classes cannot refer to it through this constant.
	 */
	private static final String Wx_CUSTOM_FRAME_PARAMETERS = "W2CustomFrameService";

	protected static final Logger LOG = LoggerFactory.getLogger(W1RadioGuard.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private WXDataConnection dataConn;

	/**
	 * Assigned before the listener is registered in activate, so propertyChange never runs with it
	 * unset.
	 */
	ComponentContext context;

	@Activate
	void activate(ComponentContext context) {
		this.context = context;
		dataConn.addPropertyChangeListener(this);
	}

	@Deactivate
	void deactivate(ComponentContext context) {
		dataConn.removePropertyChangeListener(this);
		// The empty-parameters component is not disabled here, so it keeps whatever state it had.
		context.disableComponent(W1_STX_RADIO_PARAMETERS);
		context.disableComponent(W1_OMS_RADIO_PARAMETERS);
		context.disableComponent(Wx_CUSTOM_FRAME_PARAMETERS);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Changes to any other property are ignored; only a records refresh can change the radio
		// type.
		if (evt.getPropertyName().equals("Records")) {
			if (dataConn.getRecord("InterfaceType-0-0-0-0") != null) {

				// Turns the reported integer into a radio type; the switch then picks the single
				// menu to enable.
				W1RadioType radioType = W1RadioType
						.fromIntegerValue(dataConn.getRecord("InterfaceType-0-0-0-0").getValueAsInteger());
				switch (radioType) {
				case MFD:
					LOG.info("Enable Prividex radio menu");
					// In each branch the other menus are switched off first and only then is the
					// chosen one switched on.
					context.disableComponent(W1_EMPTY_RADIO_PARAMETERS);
					context.disableComponent(W1_OMS_RADIO_PARAMETERS);
					context.disableComponent(Wx_CUSTOM_FRAME_PARAMETERS);
					context.enableComponent(W1_STX_RADIO_PARAMETERS);
					break;
				case WMBUS:
					LOG.info("Enable OMS radio menu");
					context.disableComponent(W1_STX_RADIO_PARAMETERS);
					context.disableComponent(W1_EMPTY_RADIO_PARAMETERS);
					context.disableComponent(Wx_CUSTOM_FRAME_PARAMETERS);
					context.enableComponent(W1_OMS_RADIO_PARAMETERS);
					break;
				case LORA:
					LOG.info("Enable LoRa radio menu");
					context.disableComponent(W1_STX_RADIO_PARAMETERS);
					context.disableComponent(W1_OMS_RADIO_PARAMETERS);
					context.disableComponent(W1_EMPTY_RADIO_PARAMETERS);
					context.enableComponent(Wx_CUSTOM_FRAME_PARAMETERS);
					break;
				// NONE gets exactly the same treatment as a missing interface-type record below.
				case NONE:
					LOG.info("Enable No radio menu");
					context.disableComponent(W1_STX_RADIO_PARAMETERS);
					context.disableComponent(W1_OMS_RADIO_PARAMETERS);
					context.disableComponent(Wx_CUSTOM_FRAME_PARAMETERS);
					context.enableComponent(W1_EMPTY_RADIO_PARAMETERS);

				}
			} else {
				// No interface type is known yet, so only the empty menu is offered.
				LOG.info("Disable radio menu");
				context.disableComponent(W1_STX_RADIO_PARAMETERS);
				context.disableComponent(W1_OMS_RADIO_PARAMETERS);
				context.disableComponent(Wx_CUSTOM_FRAME_PARAMETERS);
				context.enableComponent(W1_EMPTY_RADIO_PARAMETERS);
			}
		}
	}

	/**
	 * Events from the event admin are not acted on; only property changes drive the switching.
	 */
	@Override
	public void handleEvent(Event event) {

	}

}
