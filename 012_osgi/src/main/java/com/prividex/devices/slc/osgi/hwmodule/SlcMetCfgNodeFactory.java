/*
 * Creates a SlcMetCfgUI for a configurator and passes it the unit service given to this factory,
 * which the pane's quantity fields then use.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class SlcMetCfgNodeFactory implements FxNodeFactory<SlcHwModule> {
    private FxUnitService unitService;
    
    public SlcMetCfgNodeFactory(FxUnitService unitService) {
        this.unitService = unitService;
    }
    @Override
    public Node createUi(Configurator<SlcHwModule> configurator) {
        return new SlcMetCfgUI(configurator, unitService);
    }
}
