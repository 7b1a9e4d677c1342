package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public abstract class LabeledFieldBase<T> extends QuantifiedFieldBase<T> implements LabeledField<T> {

	@FXML
	private Label lbDescription;

	/**
	 * Create a labeled field for the given value property
	 */
	protected LabeledFieldBase(QuantifiedProperty<T> valueProperty) {
		super(valueProperty);

		// load the layout file
		FxUtils.loadFxml(this, "/com/prividex/fxcomponents/views/LabeledFieldBase.fxml");

		// no unit text is shown
		lbUnit.setText("");

		// The UI listener fires when the field gains or loses focus.
		fieldFocusedProperty().addListener(getUIListener());

	}

	public Label getLabel() {
		return lbDescription;
	}

	/*
	 * Implementation of LabeledField interface
	 */

	@Override
	public StringProperty descriptionProperty() {
		return lbDescription.textProperty();
	}

	public String getDescription() {
		return (descriptionProperty().get());
	}

	public void setDescription(String description) {
		descriptionProperty().set(description);
	}

}
