/*
 * Pairs a description label with two radio buttons taken from an HBox in the FXML layout. It
 * exposes their selection states and texts as properties, and the label text as the text property.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class LabeledRadioButton extends GridPane {

    @FXML
    private Label lbDescription;

    @FXML
    private HBox hbRadioGroup;

    private RadioButton rbDefaultOption;
    private RadioButton rbAlternativeOption;

    public LabeledRadioButton() {
        // load the layout file
        FxUtils.loadFxml(this);

        // Relies on the layout placing the radio buttons at child positions 0 and 2; any other
        // order fails here with a cast or index exception.
        rbDefaultOption = (RadioButton) hbRadioGroup.getChildren().get(0);
        rbAlternativeOption = (RadioButton) hbRadioGroup.getChildren().get(2);

    }


    /**
     * Returns the property rather than a boolean, so callers can bind to or listen on the
     * selection.
     */
    public BooleanProperty isDefaultSelected() {
        return rbDefaultOption.selectedProperty();
    }

    public BooleanProperty isAlternativeSelected() {
        return rbAlternativeOption.selectedProperty();
    }

    public StringProperty defaultOptionProperty() {
        return rbDefaultOption.textProperty();
    }

    public String getDefaultOption() {
        return (defaultOptionProperty().get());
    }

    public void setDefaultOption(String text) {
        defaultOptionProperty().set(text);
    }

    public StringProperty alternativeProperty() {
        return rbAlternativeOption.textProperty();
    }

    public String getAlternative() {
        return (alternativeProperty().get());
    }

    public void setAlternative(String text) {
        alternativeProperty().set(text);
    }

    /**
     * The text property is the description label's text, not a radio button's.
     */
    public StringProperty textProperty() {
        return lbDescription.textProperty();
    }

    public String getText() {
        return (textProperty().get());
    }

    public void setText(String text) {
        textProperty().set(text);
    }
}
