/*
 * Declares an immediate OSGi component for the radio menu, built from every registered
 * RadioContent service. The dynamic reference needs at least one service before activation.
 * Binding and unbinding are forwarded to the container's setContent and unsetContent, and
 * activation logs the component id first.
 */
package com.prividex.prog000.device.radio;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.device.screen.DeviceContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays radio menu commands.
 * 
 * 
 */
@Component(immediate = true)
public class RadioScreen extends GenericScreenContainer<RadioContent> implements DeviceContent
{
    private static final Logger logs = LoggerFactory.getLogger(RadioScreen.class);
    
    @TranslationKey("Radio")
    private static final String RADIO = "key.radio";

    /**
     * Creates Radio menu screen.
     */
    public RadioScreen()
    {
        // Passes the fixed title "Display", an empty string, the number 7100 and the radio
        // translation key to the container.
        super(logs, "Display", "", 7100, RADIO);
    }

    @Activate
    @Override
    public void activate(ComponentContext ctx)
    {
        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        super.activate(ctx);
    }

    /**
     * Declarative Services may call this at any time after activation because the policy is
     * dynamic.
     */
    @Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
    public void setDisplayContent(RadioContent screen)
    {
        setContent(screen);
    }

    /**
     * This is paired with setDisplayContent as its unbind method by the set/unset naming
     * convention.
     */
    public void unsetDisplayContent(RadioContent screen)
    {
        unsetContent(screen);
    }
}
