/*
 * A JavaFX pane for a slot that has no configuration. It loads its FXML layout using the
 * translator's current resource bundle. It keeps the configurator only when that is a
 * SlcEmptyConfigurator, and it only logs any other type.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/slc/osgi/hwmodule/views/SlcEmptyHwModuleCfgUI.fxml")
public class SlcEmptyHwModuleCfgUI extends AnchorPane {
    protected static final Logger LOG = LoggerFactory.getLogger(SlcEmptyHwModuleCfgUI.class);
    private SlcEmptyConfigurator configurator;
    TranslatorFactoryService translatorFactory;

    public SlcEmptyHwModuleCfgUI(Configurator<SlcHwModule> cfg) {
        translatorFactory = FxUtils.getTranslatorService(this);
        Translator t = translatorFactory.getTranslator(SlcEmptyHwModuleCfgUI.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
        // For any other configurator type the field stays null, and initialize checks for null
        // before using it.
        if (cfg instanceof SlcEmptyConfigurator) {
            LOG.debug("Sc5EmptyConfigurator configurator");
            this.configurator = (SlcEmptyConfigurator)cfg;
        } else {
            LOG.debug("Unknown configurator");
        }
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        if (configurator != null) {
        }
    }
}
