/*
 * Declares an immediate OSGi component that builds the hardware modules screen from every
 * registered ModulesContent service. The DYNAMIC, AT_LEAST_ONE reference keeps the component
 * inactive until one such service exists. Later arrivals and departures are forwarded to the
 * container's setContent and unsetContent while the screen is running.
 */
package com.prividex.prog000.device.modules;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.device.inputsoutputs.InputOutputScreen;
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
 * Modules menu of the device screen
 *
 */
@Component(immediate = true)
public class ModulesScreen extends GenericScreenContainer<ModulesContent> implements DeviceContent
{
    /**
     * Messages are logged under the InputOutputScreen class name, not under this class.
     */
    static final Logger logs = LoggerFactory.getLogger(InputOutputScreen.class);

    @TranslationKey("Hardware")
    private static final String HARDWARE = "key.hardware";

    public ModulesScreen()
    {
        super(logs, null, "", 2000, HARDWARE);
    }

    @Activate
    @Override
    public void activate(ComponentContext ctx)
    {
        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        // The component id is logged before the container's own activation runs.
        super.activate(ctx);
    }

    /**
     * Declarative Services may call this at any time after activation because the policy is
     * dynamic.
     */
    @Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
    public void setModulesContent(ModulesContent screen)
    {
        super.setContent(screen);
    }

    /**
     * This is matched as the unbind method by the set/unset naming convention, and it removes
     * content whose service has gone.
     */
    public void unsetModulesContent(ModulesContent screen)
    {
        super.unsetContent(screen);
    }
}
