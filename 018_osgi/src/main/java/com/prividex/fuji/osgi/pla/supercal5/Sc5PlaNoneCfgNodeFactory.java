/*
 * Supplies an empty label, 200 pixels wide, as the editor for an input with nothing to configure;
 * the configurator argument is ignored.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class Sc5PlaNoneCfgNodeFactory implements FxNodeFactory<Sc5PlaInput> {
    public Sc5PlaNoneCfgNodeFactory() {
    }

    public Node createUi(Configurator<Sc5PlaInput> cfg) {
    	Label lbl = new Label("");
		lbl.setPrefWidth(200);
    	lbl.setMinWidth(200);
        return lbl;
    }
}
