/*
 * A JavaFX panel that loads its layout from an FXML view using the current translation bundle and
 * exposes two quantity fields, the energy and volume totals. When initialized, it hands itself to
 * the configurator given to its constructor, so that configurator can read and fill those fields.
 */
package com.prividex.fuji.osgi.ui.tariffs;

import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/tariffs/views/TariffBasicParameters.fxml")
public class TariffBasicParameters extends AnchorPane {

    private static final Logger LOG = LoggerFactory.getLogger(TariffBasicParameters.class);

    /**
     * This initializer runs before the constructor body, so the translator factory is ready when
     * the constructor asks it for a translator.
     */
    private final TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

    @FXML
    QuantifiedDouble energyTotal, volumeTotal;

    private TariffConfigurator<Tariff> configurator;

    public TariffBasicParameters(TariffConfigurator<Tariff> configurator) {
        Translator t = translatorFactory.getTranslator(getClass());
        // The configurator is stored before the FXML is loaded because initialize reads it, and
        // the loader may call initialize during loading.
        this.configurator = configurator;
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        // A null configurator is allowed; the panel then works without being handed to anyone.
        if (this.configurator != null) {
            this.configurator.setTariffConfigUi(this);
        }
    }

    public QuantifiedDouble getEnergyTotalizer() {
        return this.energyTotal;
    }

    public QuantifiedDouble getVolumeTotalizer() {
        return this.volumeTotal;
    }
}
