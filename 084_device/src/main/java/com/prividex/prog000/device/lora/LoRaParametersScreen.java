/*
 * Publishes a LoRaWan parameters screen as a DeviceContent service and fills it with the
 * LoRaParametersContent services that are present. The runtime binds each item through
 * setLoraParametersContent into the inherited setContent and removes it through
 * unsetLoraParametersContent and unsetContent, logging the item's name on both calls. The screen
 * also overrides getWeight with a fixed value.
 */
package com.prividex.prog000.device.lora;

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
public class LoRaParametersScreen extends GenericScreenContainer<LoRaParametersContent> implements DeviceContent{

	private static final Logger logs = LoggerFactory.getLogger(LoRaParametersScreen.class);

	@TranslationKey("LoRaWan")
	private static final String LORA_PARAMETERS="key.loraparameters";

	public LoRaParametersScreen() {
		// Fixed arguments for the superclass: logger, the name "LoRaWan", an empty string, 3000
		// and the translation key.
		super(logs, "LoRaWan", "", 3000,LORA_PARAMETERS);
	}

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component "+ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.activate(ctx);
	}

	/**
	 * The component stays inactive until one LoRaParametersContent is registered; the dynamic
	 * policy handles later changes while it runs.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setLoraParametersContent(LoRaParametersContent screen) {
		logs.info("setLoraParametersContent :"+screen.getName());
		setContent(screen);
	}

	/**
	 * The runtime pairs this method with setLoraParametersContent by name, so renaming one of them
	 * requires renaming the other.
	 */
	public void unsetLoraParametersContent(LoRaParametersContent screen) {
		logs.info("unsetLoraParametersContent :"+screen.getName());
		unsetContent(screen);
	}
	
	/**
	 * The override returns the same 3000 that the constructor passes to the superclass, so a
	 * change to either number should also be made to the other.
	 */
	@Override
	public int getWeight() {
		return 3000;
	}
}
