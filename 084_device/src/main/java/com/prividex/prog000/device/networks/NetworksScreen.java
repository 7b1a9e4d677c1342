/*
 * Declares an immediate OSGi component for the networks device tab, filled from every registered
 * NetworksContent service. The reference is dynamic and needs at least one service before the
 * component activates. Each bind and unbind is logged with the content's name and then passed to
 * the container's setContent or unsetContent.
 */
package com.prividex.prog000.device.networks;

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
 * Networks device tab.
 *
 *
 */
@Component(immediate = true)
public class NetworksScreen extends GenericScreenContainer<NetworksContent> implements DeviceContent
{
    private static final Logger logs = LoggerFactory.getLogger(NetworksScreen.class);

    @TranslationKey("Networks")
    private static final String NETWORKS_KEY = "key.networks";

    /**
     * Define menu constructor
     */
    public NetworksScreen()
    {
        // Passes the tab's fixed title, an empty string, the number 11000 and the translation key
        // to the container.
        super(logs, "Networks", "", 11000, NETWORKS_KEY);
    }

    @Activate
    @Override
    public void activate(ComponentContext ctx)
    {
        logs.info("Activated NetworksScreen component {}", ctx.getProperties().get("component.id"));
        super.activate(ctx);
    }

    /**
     * Declarative Services may bind content at any time after activation because the policy is
     * dynamic.
     */
    @Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
    public void setNetworksContent(NetworksContent screen)
    {
        // getName is called on the incoming content for the log line before it is added.
        logs.info("setNetworksContent :" + screen.getName());
        setContent(screen);
    }

    /**
     * This is paired with setNetworksContent as its unbind method by the set/unset naming
     * convention.
     */
    public void unsetNetworksContent(NetworksContent screen)
    {
        logs.info("unsetNetworksContent :" + screen.getName());
        unsetContent(screen);
    }
}
