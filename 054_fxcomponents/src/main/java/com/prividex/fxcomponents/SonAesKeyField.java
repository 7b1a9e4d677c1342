/*
 * Right-aligned text field for an AES key that starts empty, filters input through the shared AES
 * key formatter and shows asterisks as its prompt.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;

public class SonAesKeyField extends SonTextFieldComponent<String> implements SonField<String> {

    public SonAesKeyField() {
        super(new SimpleStringProperty(""));

        setAlignment(Pos.CENTER_RIGHT);
        setTextFormatter(TextFormatterUtils.getAesKeyFormatter());
        setPromptText("****************************************");
    }

}
