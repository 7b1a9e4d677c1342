package com.prividex.fuji.osgi.ui.tariffs;

import com.prividex.osgi.details.api.Configurator;

/**
 * The ui fragments which extend the basic tariff parameters
 * panel with pla tariff specific parameters must implement this interface.
 *
 * @param <S> The Tariff type.
 */
public interface PlaTariffConfigurator<S> extends Configurator<S> {

	/**
	 * Called from TariffExtendedParameters.initialize once its FXML fields are injected, so the
	 * panel handed in is already fully loaded.
	 */
	void setTariffConfigUi(TariffExtendedParameters fr);
}
