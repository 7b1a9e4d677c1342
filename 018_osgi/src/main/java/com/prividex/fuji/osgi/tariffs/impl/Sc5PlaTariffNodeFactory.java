/*
 * Builds the tariff editor panel: any PLA tariff configurator gets a new TariffExtendedParameters
 * for it.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.ui.tariffs.PlaTariffConfigurator;
import com.prividex.fuji.osgi.ui.tariffs.TariffExtendedParameters;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5PlaTariffNodeFactory implements FxNodeFactory<Tariff> {

    @Override
    public Node createUi(Configurator<Tariff> configurator) {
        if (configurator instanceof PlaTariffConfigurator) {
            return new TariffExtendedParameters((PlaTariffConfigurator) configurator);
        }
        // Any other configurator gets no node, so callers must handle null.
        return null;
    }
}
