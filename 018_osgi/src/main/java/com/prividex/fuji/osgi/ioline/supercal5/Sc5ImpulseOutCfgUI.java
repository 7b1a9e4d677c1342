/*
 * Shows the pulse-output multiplier panel for a Supercal5 line. initialize fills the source choice
 * box with every Supercal5OutputSource, using translated names. The panel registers with its
 * Sc5ImpulseOutConfigurator only if setConfigurator ran before initialize. The pulse factor unit
 * is shown as text in a label.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.ui.PulseOutMultiplierConfigUiImpl;
import com.prividex.tasks.supercal5.Supercal5OutputSource;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;

import org.slf4j.Logger;

public class Sc5ImpulseOutCfgUI extends PulseOutMultiplierConfigUiImpl<Supercal5OutputSource> {

    protected static final Logger LOG = org.slf4j.LoggerFactory
            .getLogger(Sc5ImpulseOutCfgUI.class);
    private Sc5ImpulseOutConfigurator configurator;


    public Sc5ImpulseOutCfgUI(Configurator<? extends IoLine> cfg,
                              TranslatorFactoryService translatorFactory) {

        super((Configurator) cfg,translatorFactory);
    }

    @FXML
    @Override
    public void initialize() {
        LOG.debug("Initialize " + this);

        super.initialize();

        // Offers every enum value in an immutable list. The raw cast lets that list fit the choice
        // box's item type.
        cntOneSource.setItems((ObservableList) new ImmutableObservableList<>(Supercal5OutputSource.values()));
        // The converter shows each source through the translator instead of its enum name.
        cntOneSource.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5OutputSource.class));

        // Stays null unless setConfigurator was called before initialize.
        if (configurator != null) {
            configurator.setImpulseInputConfigUi(this);
        }
    }

    public void setConfigurator(Configurator<? extends IoLine> c) {
        // Any other configurator type throws and leaves the field unchanged.
        if (c instanceof Sc5ImpulseOutConfigurator) {
            this.configurator = (Sc5ImpulseOutConfigurator) c;
        } else {
            throw new RuntimeException(
                    "Argument is not Sc5ImpulseConfigurator but " + c.getClass());
        }
    }

    @Override
    public void setPulseFactorUnit(String unit) {
        // cntOnePulseFactor is only logged here; only dbgLabel receives the unit text.
        LOG.debug("setPulseFactorUnit of {} to '{}' ", cntOnePulseFactor,unit);
        dbgLabel.textProperty().set(unit);
    }
}
