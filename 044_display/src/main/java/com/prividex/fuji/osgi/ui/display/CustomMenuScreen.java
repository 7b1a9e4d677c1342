package com.prividex.fuji.osgi.ui.display;

import com.prividex.fuji.osgi.displayservice.api.DisplayService;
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

/**
 * Right top drawer content handler
 */

@Component
public class CustomMenuScreen implements DisplayContent {

    /**
     * Static mandatory references: the component is not activated without both services, and it is
     * restarted rather than rebound if either changes.
     */
    @Reference(
            cardinality= ReferenceCardinality.MANDATORY,
            policy= ReferencePolicy.STATIC
    )
    private DisplayService datasetService;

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
    @TranslationKey("Custom Menu")
    private static final String CUSTOM_MENU = "key.customMenu";

    /**
     * Displays main view
     */
    private CustomMenuPane customMenuPane;

    /**
     * logger
     */
    protected static final Logger logs = LoggerFactory.getLogger(CustomMenuScreen.class);


    /**
     * Called to activate the service
     * @param ctx Components context
     */
    @Activate
    public void activate(ComponentContext ctx) {

        // Only logs the component id; no view is built at activation.
        logs.info("Activated component " + ctx.getProperties().get("component.id"));

    }

    /**
     * Gets the name of the component
     * @return Component name
     */
    @Override
    public String getName() {
        return translatorFactory.getTranslator(CustomMenuScreen.class).getString(CUSTOM_MENU);
    }


    /**
     * Gets the content of tab
     * @return Tab content
     */
    @Override
    public Node getContent() {

        // The pane is built once on first request and reused, so the listener registered in its
        // constructor is added only once per component.
        if (customMenuPane == null) {
            customMenuPane = new CustomMenuPane(datasetService,translatorFactory);
            // The list module needs the screen as its root to reach the interactor when writing
            // data.
            customMenuPane.getConfigurationLostModule().setRoot(this);
        }
        return customMenuPane;
    }

    /**
     * Same weight as the LCD positions tab, so their relative order is not decided by this value.
     */
    @Override
    public int getWeight() {
        return 1000;
    }

    /**
     * Gets the tab use cases handler
     * @return Tab use cases handler
     */
    public CustomMenuTabInteractors getInteractor(){
        // Throws NullPointerException if called before getContent has built the pane, and returns
        // null before the service is ready.
        return customMenuPane.getInteractor();
    }

}
