/*
 * Publishes an immediate OSGi component that gathers every InstallationProtocolContent service
 * into one application screen. After activation logs the component id, content services are bound
 * and unbound dynamically as they appear and disappear. Each one is forwarded to the inherited
 * setContent or unsetContent.
 */
package com.prividex.prog000.installationProtocol.screen;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the set of {@link InstallationProtocolContent} as an
 * {@link AppScreen} to the application
 *
 */
@Component(immediate = true)
public class InstallationProtocolScreen extends GenericAppScreen<InstallationProtocolContent>
        implements AppScreen {

    private final static Logger logs = LoggerFactory.getLogger(InstallationProtocolScreen.class);

    @TranslationKey("Installation Protocol")
    private static final String INSTALLATION = "key.installationProtocol";

    public InstallationProtocolScreen() {

        super(logs, "InstallationProtocol", "images/outline_description_black_24dp.png", 7000, INSTALLATION);
    }

    @Activate
    @Override
    public void activate(ComponentContext ctx) {
        // The component.id property is assigned by Declarative Services to each component
        // instance, so it tells activations apart in the log.
        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        super.activate(ctx);
    }

    /**
     * MULTIPLE with DYNAMIC lets any number of content services come and go at runtime without
     * reactivating this screen; the unset-prefixed method below is its matching unbind.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void setInstallationProtocolContent(InstallationProtocolContent screen, Map<String, ?> props) {
        // Null services are skipped instead of reaching setContent.
        if (screen != null) {
            setContent(screen);
        }
    }

    public void unsetInstallationProtocolContent(InstallationProtocolContent screen) {

        unsetContent(screen);
    };

}
