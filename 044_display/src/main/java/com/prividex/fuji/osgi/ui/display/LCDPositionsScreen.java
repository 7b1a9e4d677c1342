/*
 * Contributes an "LCD positions" tab as a DisplayContent component. Declarative services inject
 * the LCD positions service and the translator factory before use. The tab pane is created on the
 * first getContent call, and this screen is set as the list module's root so that the module's
 * edits can reach getInteractor. getName translates the tab label each time it is called, and
 * getWeight always returns 1000.
 */
package com.prividex.fuji.osgi.ui.display;

import com.prividex.fuji.osgi.displayservice.api.LCDPositionsService;
import com.prividex.fuji.osgi.displayservice.usesCases.CustomMenuTabInteractors;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.display.DisplayContent;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class LCDPositionsScreen implements DisplayContent {

    /**
     * Both references are MANDATORY and STATIC, so the component is not activated without these
     * services, and a service change is handled by reactivating the component rather than by
     * updating the field.
     */
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC
    )
    private LCDPositionsService service;

    /**
     * Language handler service
     */
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC
    )
    TranslatorFactoryService translatorFactory;

    /**
     * Tab label
     */
    @TranslationKey("LCD positions")
    private static final String LCD_SEQUENCE = "key.LCDpoisitions";

    /**
     * Displays main view
     */
    private LCDPositionsPane lcdPositionsPane;

    /**
     * logger
     */
    protected static final Logger logs = LoggerFactory.getLogger(CustomMenuScreen.class);


    /**
     * Called to activate the service
     *
     * @param ctx Components context
     */
    @Activate
    public void activate(ComponentContext ctx) {

        // Logs the component.id value from the component's properties on activation.
        logs.info("Activated component " + ctx.getProperties().get("component.id"));

    }

    @Override
    public String getName() {
        // A translator is looked up for this class on every call, and the label key is resolved
        // through it.
        return translatorFactory.getTranslator(LCDPositionsScreen.class).getString(LCD_SEQUENCE);
    }

    @Override
    public Node getContent() {
        // The pane is built once and reused, so every caller receives the same node and the same
        // listener registration on the service.
        if (lcdPositionsPane == null) {
            lcdPositionsPane = new LCDPositionsPane(service, translatorFactory);
            // Setting the root here lets the module cast it back to LCDPositionsScreen when
            // writing data.
            lcdPositionsPane.getConfigurationListModule().setRoot(this);
        }
        return lcdPositionsPane;
    }

    @Override
    public int getWeight() {
        return 1000;
    }

    /**
     * Gets the tab use cases handler
     *
     * @return Tab use cases handler
     */
    public CustomMenuTabInteractors getInteractor() {
        // getContent must have run first, because before that the pane field is null. The returned
        // interactor is also null until the service has sent "DisplayReady".
        return lcdPositionsPane.getInteractor();
    }
}
