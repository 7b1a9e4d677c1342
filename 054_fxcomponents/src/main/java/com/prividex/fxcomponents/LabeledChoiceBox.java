/*
 * Pairs a description label with a choice box from an FXML layout; the choice box's disable flag
 * stands for "not editable", so the editable accessors invert it.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * T is the item type of the choice box; none of these methods exposes its items or its selected
 * value.
 */
public class LabeledChoiceBox<T> extends GridPane {

    @FXML
    private Label lbDescription;

    @FXML
    private ChoiceBox<T> cbDropDown;

    public LabeledChoiceBox() {
        // load the layout file
        FxUtils.loadFxml(this);

    }


    public StringProperty descriptionProperty() {
        return this.lbDescription.textProperty();
    }

    public String getDescription() {
        return (descriptionProperty().get());
    }

    public void setDescription(String description) {
        descriptionProperty().set(description);
    }

    /**
     * Returns the disable flag itself, so a value of true means the choice box cannot be edited.
     */
    public BooleanProperty editableProperty() {
        return this.cbDropDown.disableProperty();
    }

    public boolean getEditable() {
        return isEditable();
    }

    public boolean isEditable() {
        return !editableProperty().get();
    }

    public void setEditable(boolean value) {
        // Stores the inverse: setEditable(true) enables the choice box.
        editableProperty().set(!value);
    }

}
