/*
 * Builds the tariff parameter form for a configurator. It returns a TariffBasicParameters view
 * when the configurator is a TariffConfigurator, and null for any other configurator, including
 * null.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.ui.tariffs.TariffBasicParameters;
import com.prividex.fuji.osgi.ui.tariffs.TariffConfigurator;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5TariffNodeFactory implements FxNodeFactory<Tariff> {

	@Override
	public Node createUi(Configurator<Tariff> configurator) {
		if (configurator instanceof TariffConfigurator) {
			return new TariffBasicParameters((TariffConfigurator<Tariff>) configurator);
		}
		return null;
	}

}
