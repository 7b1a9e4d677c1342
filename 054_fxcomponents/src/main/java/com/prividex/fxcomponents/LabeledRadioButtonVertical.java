/*
 * Pairs a description label with two radio buttons and a ToggleGroupValue, all injected from the
 * FXML layout. It exposes the buttons' selection states and texts, and the label text, as
 * properties. The setters only swap the stored references.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.GridPane;

public class LabeledRadioButtonVertical<T> extends GridPane {

    @FXML
    private Label lbDescription;

    /**
     * Holds a ToggleGroupValue of the component's type T; this class only stores and returns it.
     */
    @FXML
    private ToggleGroupValue<T> tgSelection;

    @FXML
    private RadioButton rbDefaultOption;

    @FXML
    private RadioButton rbAlternativeOption;

    public LabeledRadioButtonVertical() {
        // load the layout file
        FxUtils.loadFxml(this);


    }


    public ToggleGroupValue<T> getTgSelection() {
        return tgSelection;
    }


    /**
     * Replaces only the reference; the scene graph and the buttons stay unchanged.
     */
    public void setTgSelection(ToggleGroupValue<T> tgSelection) {
        this.tgSelection = tgSelection;
    }


    public RadioButton getRbDefaultOption() {
        return rbDefaultOption;
    }


    /**
     * After this call, isDefaultSelected and the default option text refer to the given button,
     * whether or not it is shown.
     */
    public void setRbDefaultOption(RadioButton rbDefaultOption) {
        this.rbDefaultOption = rbDefaultOption;
    }


    public RadioButton getRbAlternativeOption() {
        return rbAlternativeOption;
    }


    public void setRbAlternativeOption(RadioButton rbAlternativeOption) {
        this.rbAlternativeOption = rbAlternativeOption;
    }


    /**
     * Reads whatever button rbDefaultOption refers to now, so its result changes after
     * setRbDefaultOption.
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

    /**
     * Text of the alternative button, as distinct from textProperty, which is the description
     * label.
     */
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
     * The description label's text, not either button's.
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
