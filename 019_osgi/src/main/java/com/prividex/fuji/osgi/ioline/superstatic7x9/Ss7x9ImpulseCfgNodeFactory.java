/*
 * Creates a new Ss7x9ImpulseCfgUI panel for the given configurator on every call.
 */
package com.prividex.fuji.osgi.ioline.superstatic7x9;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Ss7x9ImpulseCfgNodeFactory implements FxNodeFactory<Ss7x9ImpulseInput> {

    @Override
    public Node createUi(Configurator<Ss7x9ImpulseInput> configurator) {
        return new Ss7x9ImpulseCfgUI(configurator);
    }

}
