package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

/**
 * <p>
 * The EmptyPane class is a generic container pane, which displays one {@link javafx.scene.control.Label}.<br>
 * <br>
 * 
 */
public class EmptyPane extends Pane {

    @FXML
    private Label label;

    @FXML
    @SuppressWarnings("unused")
    private Pane image;

    /**
     * Loads the FXML file for this component and defines a default text to be shown on the pane.
     */
    public EmptyPane() {
        this("Default empty pane");

    }

    /**
     * Loads the FXML file for this component and defines the provided text to be shown on the pane.
     * 
     * @param text to be shown on the pane.
     */
    public EmptyPane(final String text) {
        // Must run before the label is used because the FXML loader injects the label field.
        FxUtils.loadFxml(this);
        label.setFont(new Font(14));
        label.setText(text);

    }
}
