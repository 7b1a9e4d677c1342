/*
 * Exposes a curve as JavaFX observables: a read-only modified flag, a DataPoint list, a
 * compensation binding and a long identifier with a read-only string form. Its five methods repeat
 * signatures from DeviationCurvesService, but neither interface extends the other.
 */
package com.prividex.fuji.osgi.deviationcurves.api;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.ObservableList;

public interface BasicDeviationCurvesService {

  public ReadOnlyBooleanProperty curveModifiedProperty();

  public ObservableList<DataPoint> getDataPoints();

  public BooleanBinding isCompensationOn();

  public LongProperty identificationProperty();

  public ReadOnlyStringProperty identificationStringProperty();

}
