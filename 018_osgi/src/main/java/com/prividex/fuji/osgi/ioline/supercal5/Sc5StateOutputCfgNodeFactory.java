package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

/**
 * Creates the UI on the first call and returns that same node on every later call, whichever
 * configurator is passed.
 */
public class Sc5StateOutputCfgNodeFactory implements FxNodeFactory<Sc5IoLine> {
    
    private Node myUi;
    
    @Override
    public Node createUi(Configurator<Sc5IoLine> configurator) {
        if (myUi==null){
            // The configurator must be an Sc5StateOutputConfigurator; tariff outputs get the
            // tariff pane, and all other outputs get the general one.
            if (((Sc5StateOutputConfigurator)configurator).isTariffOutput()) {
                myUi = new Sc5TariffOutCfgUI(configurator);
            } else {
                myUi = new Sc5StateOutputCfgUI(configurator);
            }
        }
        return myUi;
    }
}
