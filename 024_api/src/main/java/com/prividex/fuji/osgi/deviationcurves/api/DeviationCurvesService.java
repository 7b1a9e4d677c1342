/*
 * Declares the full curve contract: quantity properties, flowmeter settings, the five members also
 * found in BasicDeviationCurvesService, state bindings, and calls that select, update, load and
 * save curves. Two methods take ChoiceBox controls directly, so the API depends on
 * javafx.scene.control as well as on beans and collections.
 */
package com.prividex.fuji.osgi.deviationcurves.api;

import com.prividex.deviationcurves.api.IDeviationCurve;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.tasks.api.IntegerValueEnum;

import java.io.File;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ChoiceBox;

public interface DeviationCurvesService {

  public ReadOnlyBooleanProperty curveModifiedProperty();
  
  public LongProperty identificationProperty();

  public ReadOnlyStringProperty identificationStringProperty();

  public QuantifiedDoubleProperty temperatureProperty();

  public QuantifiedDoubleProperty pulseFactorProperty();

  public QuantifiedDoubleProperty flowCutoffProperty();

  public QuantifiedDoubleProperty flowSaturationProperty();

  public IntegerProperty flowmeterPnProperty();

  public StringProperty flowmeterTypeProperty();

  /**
   * Both bind methods receive the UI control itself, with choices typed as IntegerValueEnum, and
   * return nothing.
   */
  public void bindCompensationMethod(ChoiceBox<IntegerValueEnum> compensationMethod);

  public void bindFlowMeterFrequency(ChoiceBox<IntegerValueEnum> frequency);

  public ObservableList<DataPoint> getDataPoints();

  public IDeviationCurve getCustomCurve();

  /**
   * A name is passed alongside the curve here, while update takes the curve alone.
   */
  public void select(IDeviationCurve curve, String name);
  
  public void update(IDeviationCurve curve);

  public BooleanBinding isCompensationOn();

  public BooleanBinding isDeviceSealed();

  public BooleanBinding isDeviceStandalone();

  public BooleanBinding isCurveSelectable();

  public BooleanBinding isCurveEditable();

  /**
   * Both persistence methods take a File that stands for a directory, so the file name used inside
   * it is chosen by the implementation.
   */
  public void loadCustomCurveFrom(File directory);

  public void saveCustomCurveTo(File directory);

}
