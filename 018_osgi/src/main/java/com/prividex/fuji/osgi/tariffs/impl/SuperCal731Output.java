/*
 * Holds an output's active-open logic and name as JavaFX properties. The package-private
 * constructor runs the base init() and then sets the defaults Open and "NA".
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.tariffs.api.dto.Output;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SuperCal731Output extends Output {

  private final ObjectProperty<Logic> activeOpen = new SimpleObjectProperty<>();
  private final StringProperty name = new SimpleStringProperty();

  SuperCal731Output() {
    super();
    init();
    setIsActiveOpen(Logic.Open);
    setName("NA");
  }

  public ObjectProperty<Logic> activeOpenPropery() {
    return activeOpen;
  }

  public StringProperty nameProperty() {
    return name;
  }


}
