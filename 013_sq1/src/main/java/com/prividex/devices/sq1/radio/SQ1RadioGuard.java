/*
 * Chooses which radio parameter view is enabled, based on the device's interface type. After
 * activation it listens to the SQ1 data connection. Each "Records" change that comes with an
 * InterfaceType record maps the radio type to one of four managed component names, and enableRadio
 * disables the other three and enables that one through the stored component context. The listener
 * is removed on deactivate, and OSGi events passed to handleEvent are ignored.
 */
package com.prividex.devices.sq1.radio;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.tasks.sq1.SQ1RadioType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
public class SQ1RadioGuard implements EventHandler, PropertyChangeListener{

	protected final static Logger LOG = LoggerFactory.getLogger(SQ1RadioGuard.class);
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private MBusDataService dataSrv;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private SQ1DataConnection dataConn;

	ComponentContext context;

	@Activate
	void activate(ComponentContext context) {
		// The context must be stored before the listener is added, since enableRadio uses it as
		// soon as a change arrives.
		this.context = context;

		dataConn.addPropertyChangeListener(this);
	}

	@Deactivate
	void deactivate() {
		dataConn.removePropertyChangeListener(this);
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Other property names, or a records update without an InterfaceType record, leave the
		// enabled view unchanged.
		if (evt.getPropertyName().equals("Records") && dataConn.getRecord("InterfaceType-0-0-0-0") != null) {
			SQ1RadioType radioType = SQ1RadioType.fromIntegerValue(dataConn.getRecord("InterfaceType-0-0-0-0").getValueAsInteger());
			switch (radioType) {
			case MFD:
				LOG.info("Enable Prividex radio menu");
				enableRadio("SQ1StxRadioParameters");
				break;
			case WMBUS:
				LOG.info("Enable OMS radio menu");
				enableRadio("SQ1OmsRadioParameters");
				break;
			case LORA:
				LOG.info("Enable LoRa radio menu");
				enableRadio("SQ1CustomFrameService");
				break;
			// Any radio type other than the three above falls back to the empty view.
			default:
				LOG.info("Enable No radio menu");
				enableRadio("SQ1EmptyRadioParameters");
				break;
			}
		}
		
	}

	@Override
	public void handleEvent(Event event) {
		
	}
	

	//---------------------------------------------------------
	// Resolve enabling/disabling components
	//---------------------------------------------------------
	//Radio modules are enabled/disabled to make sure that there is 
	//only one visible at any time
	
	//List of managed components
	private static Set<String> components  = 
			new HashSet<>(Arrays.asList( new String[] { 
					"SQ1StxRadioParameters",
					"SQ1OmsRadioParameters",
					"SQ1CustomFrameService",
					"SQ1EmptyRadioParameters" 
					}));

	/**
	 * Enable given radio component, disable others
	 * 
	 * @param component to be enabled
	 */
	private void enableRadio(String component) {
		// Names outside the managed set are ignored, so nothing gets disabled for them.
		if (components.contains(component)) {
			for (String c : components) {
				if (!c.equals(component))
					context.disableComponent(c);
			}

			// Example: for WMBUS this disables SQ1StxRadioParameters, SQ1CustomFrameService and
			// SQ1EmptyRadioParameters, then enables SQ1OmsRadioParameters.
			context.enableComponent(component);
		}
		
	}


}
