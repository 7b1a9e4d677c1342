/*
 * A JavaFX panel for extended tariff parameters, built from its own FXML view. It offers energy
 * and volume total fields with their labels, and an optional checkbox for hiding the totalizers.
 * It also has a slot that takes a separately built activation-criteria node. As with the basic
 * panel, initialize hands the panel to the configurator from the constructor.
 */
package com.prividex.fuji.osgi.ui.tariffs;

import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/tariffs/views/TariffExtendedParameters.fxml")
public class TariffExtendedParameters extends AnchorPane {

    private static final Logger LOG = LoggerFactory.getLogger(TariffExtendedParameters.class);
    private final TranslatorFactoryService translatorFactory;

    @FXML
    QuantifiedDouble energyTotal, volumeTotal;

    @FXML
    BorderPane mainPane, activationCriteriaPane;

    @FXML
    CheckBox cbHideTotalizers;

    @FXML
    Label lbEnergyTotalizer, lbVolumeTotalizer;

    /**
     * Starts false, so the hide checkbox stays invisible until setAllowHideTotalizers(true) is
     * called.
     */
    BooleanProperty allowHideTotalizers = new SimpleBooleanProperty(false);

    private PlaTariffConfigurator<Tariff> configurator;

    public TariffExtendedParameters(PlaTariffConfigurator<Tariff> configurator) {
        translatorFactory = FxUtils.getTranslatorService(this);
        Translator t = translatorFactory.getTranslator(getClass());
        this.configurator = configurator;
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        // Once bound, the checkbox's visibility can only change through allowHideTotalizers,
        // because setting a bound property directly throws.
        cbHideTotalizers.visibleProperty().bind(allowHideTotalizers);
        // A null configurator is tolerated; no configurator is then given this panel.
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

    /**
     * Returns the checkbox's own selected property, so callers can bind to it or listen for
     * changes; it is usable only after the FXML has been injected.
     */
    public BooleanProperty getHideTotalizers() {
        return cbHideTotalizers.selectedProperty();
    }

    public void setHideTotalizers(boolean hide) {
        cbHideTotalizers.setSelected(hide);
    }

    public boolean getAllowHideTotalizers() {
        return allowHideTotalizers.get();
    }

    public Label getLbEnergyTotalizer() {
        return this.lbEnergyTotalizer;
    }

    public Label getLbVolumeTotalizer() {
        return this.lbVolumeTotalizer;
    }

    public void setAllowHideTotalizers(boolean hide) {
        allowHideTotalizers.set(hide);
    }

    /**
     * Sets the node as the center of the activation-criteria pane, replacing any node that was
     * there.
     */
    public void setPlaConfiguratorUI(Node c) {
        activationCriteriaPane.setCenter(c);
    }
}
