/*
 * Builds a labeled drop-down whose choices are the constants of one enum, and keeps the selected
 * constant and a string property holding its name in step. Subclasses supply the constants, a
 * display converter and a fallback value. initialize wires two listeners: one copies a selection
 * into the text, the other turns text back into a selection. This lets a stored string setting
 * drive the enum choice.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

public abstract class AbstractDropdownConfigurationItem<F extends Enum> extends GridPane implements ConfigurationItem {
  @FXML
  private Label lbDescription;
  @FXML
  protected ComboBox<F> cbInput;
  StringProperty textProperty = new SimpleStringProperty();
  protected Map<String, F> toEnumMap = new HashMap<>();
  protected Map<F, String> toStringMap = new HashMap<>();
  protected TranslatorFactoryService translatorFactoryService;

  public AbstractDropdownConfigurationItem(TranslatorFactoryService translatorFactorySrv) {
    translatorFactoryService = translatorFactorySrv;
    // The service is stored first because initialize passes it to getConverter.
    FxUtils.loadFxml(this, "/com/prividex/fxcomponents/configuration/views/AbstractDropdownConfigurationItem.fxml", this);
  }

  abstract F[] getItems();

  public abstract F getDefaultValue();

  abstract String getStringValue(F value, TranslatorFactoryService translatorFactoryService);

  abstract StringConverter<F> getConverter(TranslatorFactoryService translatorFactoryService);

  @FXML
  public void initialize() {


    cbInput.getItems().setAll(new ImmutableObservableList<>(getItems()));
    cbInput.setConverter(getConverter(translatorFactoryService));

    cbInput.valueProperty().addListener((ChangeListener<F>) (observable, oldValue, newValue) -> {
      if (newValue != null) {
        textProperty.set(newValue.name());
      }
    });

    textProperty.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
      if (newValue != null) {
        F val = null;

        try { // Try to find exact value
          getDefaultValue();
          // The enum type comes from the default value's class because F is erased at runtime.
          // valueOf throws IllegalArgumentException when no constant has exactly that name, case
          // included.
          val = (F) Enum.valueOf(getDefaultValue().getClass(), newValue);
        } catch (IllegalArgumentException e) {

        }
        // Example: text that names no constant selects getDefaultValue. If that changes the
        // selection, the first listener rewrites the text to the default's name, and the exchange
        // stops because the value no longer changes.
        if (val == null) { // Otherwise select default value
          val = getDefaultValue();
        }
        cbInput.setValue(val);
      }
    });
  }

  @Override
  public void setLabel(String label) {
    descriptionProperty().set(label);
  }

  public StringProperty descriptionProperty() {
    return lbDescription.textProperty();
  }

  public String getDescription() {
    return descriptionProperty().get();
  }


  public ObjectProperty<F> valueProperty() {
    return cbInput.valueProperty();
  }

  public StringProperty textProperty() {
    return textProperty;
  }

  /**
   * Replaces the choices outright, yet the text listener may still select getDefaultValue when it
   * is absent from the new array.
   */
  public void setItems(F[] datePatterns) {
    cbInput.getItems().setAll(new ImmutableObservableList<>(datePatterns));
  }

  public Label getLabel() {
    return lbDescription;
  }
}
