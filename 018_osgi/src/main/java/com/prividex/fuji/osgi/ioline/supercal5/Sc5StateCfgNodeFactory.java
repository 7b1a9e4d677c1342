package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

/**
 * Creates the state input settings pane for a configurator; each call builds a new pane.
 */
public class Sc5StateCfgNodeFactory implements FxNodeFactory<Sc5IoLine> {
    public Sc5StateCfgNodeFactory(){
        super();
    }
    
    @Override
    public Node createUi(Configurator<Sc5IoLine> configurator) {
        return new Sc5StateCfgUI(configurator);
    }
}
