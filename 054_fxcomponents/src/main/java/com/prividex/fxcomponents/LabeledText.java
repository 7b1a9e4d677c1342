package com.prividex.fxcomponents;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;

/**
 * Displays a label and value field and provides methods to set/get value and
 * its unit.
 */
@Deprecated
public class LabeledText extends LabeledFieldBase<String>{

	public LabeledText() {
		// The value starts as an empty string.
		super(new StringPropertyWithUnit(""));
	}


	public ReadOnlyBooleanProperty textFocusedProperty() {
		return fieldFocusedProperty();
	}

	@Override
	public StringProperty textProperty() {
		// This is the text field's raw text, which may differ from the value returned by getText()
		// until the source is updated.
		return tfOutput.textProperty();
	}

	@Override
	public String getText() {
		return valueProperty().getValue();
	}

	@Override
	public void setText(String text) {
		valueProperty().setValue(text);
	}

	
}
