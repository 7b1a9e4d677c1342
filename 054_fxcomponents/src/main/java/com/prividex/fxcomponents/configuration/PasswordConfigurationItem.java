/*
 * Labeled password-field row whose text is exposed directly from the field.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.GridPane;

public class PasswordConfigurationItem extends GridPane implements ConfigurationItem {
    @FXML
    private PasswordField passwordField;

    @FXML
    private Label lbDescription;

    public PasswordConfigurationItem() {
        FxUtils.loadFxml(this);
    }

    public StringProperty descriptionProperty() {
        return lbDescription.textProperty();
    }

    public Label getLabel() {
        return lbDescription;
    }

    /**
     * Returns the field's own property, so bindings see every keystroke and setting it fills the
     * masked field. No separate copy is kept.
     */
    public StringProperty textProperty() {
        return passwordField.textProperty();
    }

    @Override
    public void setLabel(String description) {
        descriptionProperty().set(description);
    }
}
