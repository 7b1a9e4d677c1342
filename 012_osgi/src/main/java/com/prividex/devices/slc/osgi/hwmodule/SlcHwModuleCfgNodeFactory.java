/*
 * Builds the empty-slot configuration pane for any configurator it receives; SlcEmptyConfigurator
 * returns this factory as its node factory.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class SlcHwModuleCfgNodeFactory implements FxNodeFactory<SlcHwModule> {

    @Override
    public Node createUi(Configurator<SlcHwModule> configurator) {
        return new SlcEmptyHwModuleCfgUI(configurator);
    }
}
