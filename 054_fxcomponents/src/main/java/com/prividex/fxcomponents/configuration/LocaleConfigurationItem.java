/*
 * Label plus a locale combo box whose selected string is mirrored into a separate text property,
 * so the setting can be read or written as plain text.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.fxcomponents.utils.FxUtils;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class LocaleConfigurationItem extends GridPane implements ConfigurationItem {
  @FXML
  private Label lbDescription;
  @FXML
  private ComboBox<String> localeCb;
  StringProperty textProperty = new SimpleStringProperty();

  public LocaleConfigurationItem() {
    FxUtils.loadFxml(this);

    // bindBidirectional first copies textProperty into the combo value, so both start null and
    // then stay equal whichever side changes.
    localeCb.valueProperty().bindBidirectional(textProperty);

  }

  public StringProperty descriptionProperty() {
    return lbDescription.textProperty();
  }

  public String getDescription() {
    return descriptionProperty().get();
  }

  @Override
  public void setLabel(String label) {
    descriptionProperty().set(label);
  }

  public ObjectProperty<String> valueProperty() {
    return localeCb.valueProperty();
  }

  public StringProperty textProperty() {
    return textProperty;
  }

  /**
   * Appends rather than replaces, so calling it twice duplicates entries.
   */
  public void setItems(List<String> items) {
    localeCb.getItems().addAll(items);

  }

  public Label getLabel() {
    return lbDescription;
  }
}
