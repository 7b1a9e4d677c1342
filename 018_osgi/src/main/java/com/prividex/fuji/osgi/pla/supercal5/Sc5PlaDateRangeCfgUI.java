/*
 * JavaFX pane holding a single date-range picker for a PLA input. The constructor accepts only an
 * Sc5PlaDateRangeConfigurator, stores it, then loads the FXML with this class's translated bundle;
 * the @FXML initialize method registers the pane with the configurator, which then reads and
 * writes the picker's range.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/pla/supercal5/views/Sc5PlaDateRangeCfgUI.fxml")
public class Sc5PlaDateRangeCfgUI extends AnchorPane {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5PlaDateRangeCfgUI.class);

    private Sc5PlaDateRangeConfigurator configurator;
    private TranslatorFactoryService translatorFactory;

    public Sc5PlaDateRangeCfgUI(Configurator<Sc5PlaInput> cfg) {
        LOG.debug("Instantiate, configurator is "+cfg);
        // The configurator must be stored before the FXML is loaded, because initialize uses it to
        // hand this pane back.
        if (cfg instanceof Sc5PlaDateRangeConfigurator) {
            LOG.debug("Set configurator to "+ cfg);
            this.configurator = (Sc5PlaDateRangeConfigurator) cfg;
            this.translatorFactory = FxUtils.getTranslatorService(this);
            Translator t = translatorFactory.getTranslator(Sc5PlaDateRangeCfgUI.class);
            FxUtils.loadFxml(this, t.getCurrentBundle());
        } else {
            throw new RuntimeException("Argument is not Sc5StateInputConfigurator but "+cfg.getClass());
        }
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize "+this+" configurator is "+this.configurator);
        if (this.configurator != null) this.configurator.setImpulseInputConfigUi(this);
    }

    /**
     * Injected from the FXML layout, so it is null until the layout has been loaded.
     */
    @FXML
    private SonDatePicker cfgValue;

    public SonDatePicker getCfgValue() {
        return cfgValue;
    }
}
