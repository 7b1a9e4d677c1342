/*
 * Registers the special-liquids screen as an OSGi Declarative Services component that provides
 * SpecialLiquidsContent. Its four mandatory static references are injected before activation.
 * getContent builds one LiquidsParametersController from the translator factory, license and model
 * on its first call and returns that same node on each later call. getName returns a translated
 * title, or a fixed English name when the factory gives no translator.
 */
package com.prividex.fuji.osgi.ui.liquids;

import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsModel;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.metrology.screen.liquids.SpecialLiquidsContent;
import com.prividex.superprog.license.SuperProgLicense;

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
public class LiquidsScreen implements SpecialLiquidsContent {

    protected static final Logger LOG = LoggerFactory.getLogger(LiquidsScreen.class);
    /**
     * Null until the first getContent call, then reused.
     */
    private LiquidsParametersController parameters;

    @Reference(cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC)
    private BufferedMBusDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC)
    private SuperProgLicense license;

    @Reference(cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC)
    private SpecialLiquidsModel specialLiquidsModel;

    private final static String DEFAULT_SPECIAL_LIQUIDS_NAME = "Special Liquids";
    /**
     * The default name also serves as the translation key's default value, so the untranslated
     * title matches the fallback in getName.
     */
    @TranslationKey(value = DEFAULT_SPECIAL_LIQUIDS_NAME)
    private final static String KEY_SPECIAL_LIQUIDS = "key.specialliquids";

    @Activate
    public void activate(ComponentContext ctx) {
        LOG.info("Activated component " + ctx.getProperties().get("component.id"));
    }

    @Override
    public String getName() {
        Translator translator = translatorFactory.getTranslator(getClass());
        // Falls back to the constant when no translator is returned; otherwise the translator
        // resolves KEY_SPECIAL_LIQUIDS.
        return null == translator ? DEFAULT_SPECIAL_LIQUIDS_NAME : translator
            .getString(KEY_SPECIAL_LIQUIDS);
    }

    @Override
    public Node getContent() {
        // Created lazily, so the FXML view is loaded only when the content is first requested.
        if (null == parameters) {
            parameters = new LiquidsParametersController(translatorFactory, this.license, this.specialLiquidsModel);
        }

        return parameters;
    }

    @Override
    public int getWeight() {
        return 0;
    }

}
