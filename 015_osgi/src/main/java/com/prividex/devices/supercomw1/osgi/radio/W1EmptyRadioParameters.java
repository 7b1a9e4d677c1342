/*
 * Placeholder radio content for when there are no radio parameters. It is a JavaFX pane published
 * as an immediate OSGi component that is disabled by default. It loads its FXML view on activation
 * and registers with the data connection when the FXML initializes. It reports a translated title
 * and a weight of 10.
 */
package com.prividex.devices.supercomw1.osgi.radio;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.radio.RadioContent;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/supercomw1/osgi/radio/views/W1EmptyRadioParameters.fxml")
@Component(immediate = true, enabled = false, name = "WxEmptyRadioParameters")
public class W1EmptyRadioParameters extends AnchorPane implements RadioContent {

    /**
     * Resource key for the title returned by getName; the annotation supplies its default English
     * text.
     */
    @TranslationKey("NO Radio Parameters")
    private static final String NO_RADIO_PARAMETERS = "key.noradioParameteres";

    protected static final Logger LOG = LoggerFactory.getLogger(W1EmptyRadioParameters.class);

    TranslatorFactoryService translatorFactory;

    private Translator t;

    protected static final Logger logs = LoggerFactory.getLogger(W1EmptyRadioParameters.class);

    /**
     * Static mandatory reference, so the runtime activates the component only once a connection is
     * bound.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    private WXDataConnection myConn;

    /**
     * Resolves the translator before loading the FXML, because the view is loaded with the
     * translator's current resource bundle.
     */
    @Activate
    public void activate(ComponentContext ctx) {
        logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        // The same null check appears in initialize, so whichever method runs first creates the
        // translator and the other reuses it.
        if (t == null) {
            translatorFactory = FxUtils.getTranslatorService(this);
            t = translatorFactory.getTranslator(W1EmptyRadioParameters.class);
        }
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);

        if (t == null) {
            translatorFactory = FxUtils.getTranslatorService(this);
            t = translatorFactory.getTranslator(W1EmptyRadioParameters.class);
        }
        // Registers this pane with the connection; relies on the static reference being bound
        // before the FXML initializes.
        myConn.register(this);
    }

    /**
     * Returns the raw key instead of translated text while no translator exists yet.
     */
    @Override
    public String getName() {
        if (t != null) {
            return t.getString(NO_RADIO_PARAMETERS);
        }
        return NO_RADIO_PARAMETERS;
    }

    @Override
    public Node getContent() {
        return this;
    }

    /**
     * Same weight as the OMS radio parameters pane.
     */
    @Override
    public int getWeight() {
        return 10;
    }

}
