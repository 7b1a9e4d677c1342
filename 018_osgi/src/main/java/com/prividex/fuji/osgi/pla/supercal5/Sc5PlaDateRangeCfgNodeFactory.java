/*
 * Creates the date-range editor for a PLA input: createUi logs the configurator and passes it to a
 * new Sc5PlaDateRangeCfgUI, which throws for any configurator that is not an
 * Sc5PlaDateRangeConfigurator.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PlaDateRangeCfgNodeFactory implements FxNodeFactory<Sc5PlaInput> {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5PlaDateRangeCfgNodeFactory.class);

    @Override
    public Node createUi(Configurator<Sc5PlaInput> configurator) {
        LOG.debug("createUi "+configurator);
        return new Sc5PlaDateRangeCfgUI(configurator);
    }
}
