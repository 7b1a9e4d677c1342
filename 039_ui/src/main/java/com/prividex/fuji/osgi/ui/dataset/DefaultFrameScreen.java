/*
 * OSGi component that adds the default-frame page to the dataset view as a DatasetContent. It
 * titles the page with translated text, reports a weight of 2000, and supplies a DefaultFramePane
 * as the content. Both services are injected statically and are mandatory, so they are bound
 * before activate runs.
 */
package com.prividex.fuji.osgi.ui.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DefaultFrameService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.dataset.DatasetContent;

import javafx.scene.Node;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class DefaultFrameScreen implements DatasetContent {

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private DefaultFrameService datasetService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactoryService;

    @TranslationKey("Default Frames")
    private static final String DEFAULT_FRAME = "key.default_frames";

    private DefaultFramePane defaultFramePane;

    private Translator t;

    protected static final Logger logs = LoggerFactory.getLogger(DefaultFrameScreen.class);

    @SuppressWarnings("deprecation")
    @Activate
    public void activate(ComponentContext ctx) {
        // The translator is fetched on activation, and getName depends on it, so getName must not
        // run before activate.
        t = translatorFactoryService.getTranslator(DefaultFrameScreen.class);
        logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
    }

    @Override
    public String getName() {
        return t.getString(DEFAULT_FRAME);
    }

    @Override
    public Node getContent() {
        // The pane is created on the first request and the same instance is returned afterwards,
        // so its table and checkbox state persist across calls.
        if (defaultFramePane == null) {
            defaultFramePane = new DefaultFramePane(datasetService, translatorFactoryService);
        }

        return defaultFramePane;
    }

    @Override
    public int getWeight() {
        return 2000;
    }
}
