/*
 * Hosts the LoRa parameter editor for an Sc5HwModule. The constructor stores the translator
 * factory, keeps the configurator when it is an Sc5LoraParametersConfigurator, and then loads the
 * FXML view. Loading calls initialize, which builds the EUI, keys, parameters, transmission
 * interval and status subviews and places them in a LoraParametersUIImpl at the centre of
 * loraParametersPane. It also passes the same subview instances to the configurator, so the
 * configurator works on the controls the user sees.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fxcomponents.lora.LoraParametersUIImpl;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.parameters.keys.LoraModuleKeys;
import com.prividex.fxcomponents.lora.status.LoraModuleStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraModuleTransmissionIntervals;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/lora/views/Sc5LoraParametersCfgUI.fxml")
public class Sc5LoraParametersCfgUI extends AnchorPane {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5LoraParametersCfgUI.class);

    private Translator translator;
    private Sc5LoraParametersConfigurator configurator;

    TranslatorFactoryService translatorFactory;

    @FXML
    BorderPane loraParametersPane;

    public Sc5LoraParametersCfgUI(Configurator<Sc5HwModule> configurator, TranslatorFactoryService translatorFactory) {
        this.translatorFactory = translatorFactory;
        // translatorFactory must not be null, since it is dereferenced here.
        this.translator = translatorFactory.getTranslator(Sc5LoraParametersCfgUI.class);

        if (configurator instanceof Sc5LoraParametersConfigurator) {
            LOG.debug("Sc5LoraParametersConfigurator configurator");
            this.configurator = (Sc5LoraParametersConfigurator) configurator;
        } else {
            // Any other configurator type leaves configurator null, so initialize builds the view
            // but binds nothing to it.
            LOG.debug("Unknown configurator");
        }

        // Must come after both fields are set, because initialize runs inside this load and reads
        // them.
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        LoraEui eui = new LoraModuleEui(translatorFactory);
        LoraKeys keys = new LoraModuleKeys(translatorFactory);
        LoraParameters param = new Sc5LoraModuleParameters(translatorFactory);
        LoraTransmissionIntervals ti = new LoraModuleTransmissionIntervals(translatorFactory);
        // Uses the low-height layout variant of the status view.
        LoraModuleStatus LMS = new LoraModuleStatus(translatorFactory, "com/prividex/fxcomponents/lora/views/LoraModuleStatusLowHeight.fxml");
        
        LoraParametersUIImpl<Sc5LoraParametersConfigurator> loraParametersUI =
                new LoraParametersUIImpl<>(translatorFactory, eui, keys, param, ti, LMS);

        if (configurator != null) {
            // These are the same instances shown in loraParametersUI, so values the configurator
            // writes appear in the displayed view.
            this.configurator.setConfigUi(eui, keys, param, ti, LMS);
        }
        this.loraParametersPane.setCenter(loraParametersUI);
    }

}
