/*
 * Registers an immediate Declarative Services component providing the Metering application screen
 * through GenericAppScreen, typed to MeteringContent. Content panes arrive as MeteringContent
 * services, which the container binds and unbinds through the paired methods below, each
 * forwarding to the superclass.
 */
package com.prividex.prog000.metering.screen;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.GenericAppScreen;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.Map;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        immediate = true,
        name = "MeteringScreen"
)
public class MeteringScreen extends GenericAppScreen<MeteringContent> implements AppScreen {
    
    private final static Logger logs = LoggerFactory.getLogger(MeteringScreen.class);
    @TranslationKey("Metering")
    private final static String METERING_KEY = "key.metering";

    public MeteringScreen() {
        super(logs, "Metering", "images/speed-grey-24dp.png", 3000, METERING_KEY);
    }

    @Activate
    @Override
    public void activate(ComponentContext ctx) {
        // Logs the container-assigned component id, then runs the superclass activation.
        logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        super.activate(ctx);
    }
    
    /**
     * Multiple, dynamic cardinality lets any number of content services join or leave while the
     * screen stays active; the property map is never read.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void setMeteringContent(MeteringContent screen, Map<String, ?> props) {
        setContent(screen);
    }
    
    /**
     * Found as the unbind method by the naming rule mapping a set-prefixed bind method to unset.
     */
    public void unsetMeteringContent(MeteringContent screen) {
        unsetContent(screen);
    }

}
