/*
 * Read-only view of one tariff: its name, energy and volume totalizers, optional activation
 * criteria, and its configuration as an observable string.
 */
package com.prividex.fuji.osgi.tariffs.api;

import com.prividex.fuji.osgi.tariffs.api.dto.ActivationCriteria;
import com.prividex.fuji.osgi.tariffs.api.dto.Energy;
import com.prividex.fuji.osgi.tariffs.api.dto.Volume;

import java.util.Optional;

import javafx.beans.property.ReadOnlyStringProperty;

public interface Tariff {

	String getName();

	Energy getEnergyTotalizer();

	Volume getVolumeTotalizer();

	Optional<ActivationCriteria> getActivationCriteria();

	ReadOnlyStringProperty getConfiguration();

}
