/*
 * Pairs a description label with a checkbox from an FXML layout and exposes both as properties.
 * The checkbox's disable flag stands for "not editable", so the editable accessors invert it.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class LabeledCheckbox extends GridPane {

    @FXML
    private Label lbDescription;

    @FXML
    private CheckBox cbOption;

    public LabeledCheckbox() {
        // load the layout file
        FxUtils.loadFxml(this);
    }

    /**
     * The checkbox's own property is returned, so bindings act directly on the control.
     */
    public BooleanProperty selectedProperty() {
        return cbOption.selectedProperty();
    }

    public final void setSelected(boolean value) {
        selectedProperty().set(value);
    }

    public final boolean isSelected() {
        return cbOption.isSelected();
    }

    public StringProperty descriptionProperty() {
        return lbDescription.textProperty();
    }

    public String getDescription() {
        return (descriptionProperty().get());
    }

    public void setDescription(String description) {
        descriptionProperty().set(description);
    }

    /**
     * The returned property is the disable flag, so true means not editable; a caller binding to
     * it gets the inverted sense.
     */
    public BooleanProperty editableProperty() {
        return cbOption.disableProperty();
    }

    public boolean getEditable() {
        return isEditable();
    }

    public boolean isEditable() {
        return !editableProperty().get();
    }

    public void setEditable(boolean value) {
        // Stores the inverse: setEditable(false) disables the checkbox.
        editableProperty().set(!value);
    }

}
