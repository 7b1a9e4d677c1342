/*
 * Contract for configurators that receive the basic tariff parameters panel.
 */
package com.prividex.fuji.osgi.ui.tariffs;

import com.prividex.osgi.details.api.Configurator;

public interface TariffConfigurator<S> extends Configurator<S> {
    void setTariffConfigUi(TariffBasicParameters fr);
}
