/*
 * Publishes an Inputs/Outputs screen as a DeviceContent service and fills it with the
 * InputOutputContent services that are present. The runtime binds each item through
 * setInputOutputContent into the inherited setContent and removes it through
 * unsetInputOutputContent and unsetContent as services appear and disappear.
 */
package com.prividex.prog000.device.inputsoutputs;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.device.screen.DeviceContent;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class InputOutputScreen extends GenericScreenContainer<InputOutputContent> implements DeviceContent {

	/**
	 * Without the private modifier, this logger is visible to other classes in the package.
	 */
	static final Logger logs = LoggerFactory.getLogger(InputOutputScreen.class);
	
	@TranslationKey("Inputs/Outputs")
	private static final String INPUTS_OUTPUTS="key.inputsoutputs";

	public InputOutputScreen() {
		// Unlike the sibling screens, this screen passes null as the second superclass argument
		// where the others pass a name; it then passes an empty string, 4000 and the translation
		// key.
		super(logs, null, "", 4000,INPUTS_OUTPUTS);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.activate(ctx);
	}

	/**
	 * Activation waits for at least one InputOutputContent; the dynamic policy binds further items
	 * without reactivating the component.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setInputOutputContent(InputOutputContent screen) {
		setContent(screen);
	}

	/**
	 * The runtime matches this method to setInputOutputContent through the set and unset prefixes.
	 */
	public void unsetInputOutputContent(InputOutputContent screen) {
		unsetContent(screen);
	}

}
