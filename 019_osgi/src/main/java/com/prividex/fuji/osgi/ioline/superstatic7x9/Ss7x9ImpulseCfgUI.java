/*
 * Builds the configuration panel for a complementary counter on the shared impulse-input panel,
 * using the 7x9 counter units. initialize hands the panel to the configurator only if
 * setConfigurator has already stored one. That configurator then loads the values into the panel
 * and wires them up. A configurator of any other type is rejected.
 */
package com.prividex.fuji.osgi.ioline.superstatic7x9;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.EmptyPulseFactorDisplayUnit;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.ui.ImpulseInputConfigUiImpl;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal7x9.Supercal7x9CompCounterUnit;

import javafx.fxml.FXML;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ss7x9ImpulseCfgUI extends ImpulseInputConfigUiImpl<Supercal7x9CompCounterUnit, EmptyPulseFactorDisplayUnit> {

    protected  static final Logger LOG = LoggerFactory.getLogger(Ss7x9ImpulseCfgUI.class);
    private Ss7x9ImpulseConfigurator configurator;

    public Ss7x9ImpulseCfgUI(Configurator<Ss7x9ImpulseInput> cfg) {
        super(cfg, null, null, 0);
    }

    @Override
    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        // The base panel is set up first; only then are the units restricted and the configurator
        // attached.
        super.initialize();
        // All Supercal7x9CompCounterUnit constants are offered as valid units, before the
        // configurator selects the counter's unit among them.
        setValidUnits(Supercal7x9CompCounterUnit.class.getEnumConstants());
        if (configurator != null)
            configurator.setImpulseInputConfigUi(this);

    }

    @Override
    public void setConfigurator(Configurator<? extends IoLine> cfg) {
        // Only an Ss7x9ImpulseConfigurator is accepted, because initialize calls its
        // setImpulseInputConfigUi; any other type throws a RuntimeException.
        if (cfg instanceof Ss7x9ImpulseConfigurator) {
            this.configurator = (Ss7x9ImpulseConfigurator) cfg;
        } else {
            throw new RuntimeException("Argument is not Ss7x9ImpulseConfigurator but " + cfg.getClass());
        }

    }
}
