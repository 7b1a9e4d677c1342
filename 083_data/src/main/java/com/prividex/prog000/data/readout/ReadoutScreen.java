/*
 * Defines an immediate OSGi component that serves as the readout screen and is registered as a
 * DataContent service. It stays inactive until at least one ReadoutContent service exists, then
 * binds and unbinds such contents dynamically. Because ReadoutSubScreen implements ReadoutContent,
 * a configured ReadoutSubScreen can be one of the contents bound here, which gives a nested
 * container.
 */
package com.prividex.prog000.data.readout;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.data.screen.DataContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true, configurationPid = "com.prividex.prog000.data.readout.ReadoutConfiguration", configurationPolicy = ConfigurationPolicy.OPTIONAL)
@Designate(ocd = ReadoutConfiguration.class)
public class ReadoutScreen extends GenericScreenContainer<ReadoutContent> implements DataContent {

    static final Logger logs = LoggerFactory.getLogger(ReadoutScreen.class);
    @TranslationKey("Readout")
    private static final String READOUT = "key.readout";

    public ReadoutScreen() {
        // Passes null where the other data screens pass a title string, and 2000 in the slot where
        // they pass 1000 or 3000.
        super(logs, null, "", 2000, READOUT);
    }

    @Override
    @Activate
    public void activate(ComponentContext ctx) {
        // Logs the component.id property, then delegates to the container's activate.
        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        super.activate(ctx);
    }

    @Modified
    public void modified(ReadoutConfiguration properties) {
        logs.info("Modified " + this.getClass().getName());
        logs.debug("new message   " + properties.message());
        logs.debug("new iteration " + properties.iteration());
    }

    @Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
    public void setReadoutContent(final ReadoutContent screen) {
        setContent(screen);
    }

    public void unsetReadoutContent(final ReadoutContent screen) {
        unsetContent(screen);
    }

}
