/*
 * Builds the JavaFX pane for a state input's settings. It loads FXML with the current translation
 * bundle and links itself to its Sc5StateInputConfigurator, so the configurator holds the UI.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ioline/supercal5/views/Sc5StateCfgUI.fxml")
public class Sc5StateCfgUI extends AnchorPane {

    protected static final Logger LOG = LoggerFactory.getLogger(Sc5StateCfgUI.class);
    private Sc5StateInputConfigurator configurator;
    private boolean initialized = false;
    /**
     * Field initializers run before the constructor body, so this service is ready when the
     * translator is requested.
     */
    private TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
    
    public Sc5StateCfgUI(Configurator<Sc5IoLine> cfg) {
        Translator t = translatorFactory.getTranslator(Sc5StateCfgUI.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
        // Any other configurator type fails construction with a RuntimeException.
        if (cfg instanceof Sc5StateInputConfigurator) {
            configurator = (Sc5StateInputConfigurator) cfg;
            // initialized stays false unless initialize saw a configurator; in that case the
            // registration happens here instead.
            if (!initialized) {
                configurator.setImpulseInputConfigUi(this);
            }
        } else {
            throw new RuntimeException("Argument is not Sc5StateInputConfigurator but " + cfg.getClass());
        }
    }

    @FXML
    public void initialize(){
        LOG.debug("Initialize " + this);
        // If FXML loading calls this before the constructor assigns the configurator, the field is
        // null and nothing is registered.
        if (configurator != null) {
            configurator.setImpulseInputConfigUi(this);
            initialized = true;
        }
    }

}
