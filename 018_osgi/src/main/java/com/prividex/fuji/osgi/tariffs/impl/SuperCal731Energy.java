/*
 * Describes an energy setting as an integer value and a unit, each annotated with the meter record
 * it belongs to, plus an override flag that starts false.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.tariffs.api.dto.Energy;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.supercal5.Supercal5EnergyUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SuperCal731Energy extends Energy<Supercal5EnergyUnit> {

  @BoundMBusRecord("Energy-0-0-0-0")
  private final IntegerProperty value = new SimpleIntegerProperty(0);

  @BoundMBusRecord("EnergyUnit-0-0-0-0")
  private final ObjectProperty<NamedEnum> unit = new SimpleObjectProperty<>();

  private final BooleanProperty overrideValues = new SimpleBooleanProperty(false);

  public SuperCal731Energy() {
    super();
    // The default unit of 0.1 kWh is set before the base class init() call.
    setUnit(Supercal5EnergyUnit.UNIT_0_1_kWh);
    init();
  }

  public IntegerProperty valueProperty() {
    return value;
  }

  public ObjectProperty<NamedEnum> unitProperty() {
    return unit;
  }

  public BooleanProperty overridePropery() {
    return overrideValues;
  }

  @Override
  public ObservableList<NamedEnum> getValues() {
    // Each call builds a new list holding every Supercal5EnergyUnit constant, offered as the
    // selectable units.
    return FXCollections.observableArrayList(Supercal5EnergyUnit.values());
  }
}
