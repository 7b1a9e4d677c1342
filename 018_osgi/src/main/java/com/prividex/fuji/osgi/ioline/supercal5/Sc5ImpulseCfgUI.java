/*
 * Shows the impulse-input configuration panel for a Supercal5 line and limits its unit choices to
 * the pulse-input units from Supercal5Helper. The constructor only passes its arguments to the
 * base class. The Sc5ImpulseConfigurator link is made through setConfigurator, and initialize
 * registers the panel with it only if that link was made before initialize ran.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.ui.ImpulseInputConfigUiImpl;
import com.prividex.tasks.supercal5.Supercal5Helper;
import com.prividex.tasks.supercal5.Supercal5InputPulseFactorDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5UnitEnum;

import java.util.List;

import javafx.fxml.FXML;

import org.slf4j.Logger;

public class Sc5ImpulseCfgUI
        extends ImpulseInputConfigUiImpl<Supercal5UnitEnum, Supercal5InputPulseFactorDisplayUnit> {

    protected static final Logger LOG = org.slf4j.LoggerFactory
            .getLogger(Sc5ImpulseCfgUI.class);

    private Sc5ImpulseConfigurator configurator;
    /**
     * An empty array used only to give toArray its element type; toArray returns a new array when
     * the list is not empty.
     */
    private static final Supercal5UnitEnum[] unitTypeArray = new Supercal5UnitEnum[0];

    public Sc5ImpulseCfgUI(Configurator<? extends IoLine> cfg,
                           TranslatorFactoryService tf, FxUnitService us,
                           int index) {
        super((Configurator) cfg, tf, us,index);
    }

    @FXML
    @Override
    public void initialize() {
        LOG.debug("Initialize " + this);

        super.initialize();

        final List<Supercal5UnitEnum> units = Supercal5Helper.getPulseInputUnits();

        final Supercal5UnitEnum[] unitArray = units.toArray(unitTypeArray);

        setValidUnits(unitArray);

        // Stays null unless setConfigurator was called before initialize, and in that case nothing
        // is registered.
        if (configurator != null) {
            configurator.setImpulseInputConfigUi(this);
        }
    }

    public void setConfigurator(Configurator<? extends IoLine> c) {
        // Any other type throws and leaves the current configurator unchanged.
        if (c instanceof Sc5ImpulseConfigurator) {
            this.configurator = (Sc5ImpulseConfigurator) c;
        } else {
            throw new RuntimeException(
                    "Argument is not Sc5ImpulseConfigurator but " + c.getClass());
        }
    }
}
