/*
 * Supplies the check-combo list editor for a PLA input; Sc5PlaListCfgUI refuses any configurator
 * that is not a Sc5PlaListConfigurator.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5PlaListCfgNodeFactory implements FxNodeFactory<Sc5PlaInput> {
    public Sc5PlaListCfgNodeFactory() {
    }

    public Node createUi(Configurator<Sc5PlaInput> cfg) {
        return new Sc5PlaListCfgUI(cfg);
    }
}
