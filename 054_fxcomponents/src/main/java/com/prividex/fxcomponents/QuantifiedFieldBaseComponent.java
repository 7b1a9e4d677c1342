package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

public abstract class QuantifiedFieldBaseComponent<T> extends QuantifiedFieldBase<T> {

	protected QuantifiedFieldBaseComponent(QuantifiedProperty<T> newValue) {
		// The superclass constructor runs first, so its listeners exist before the FXML fields are
		// injected here.
		super(newValue);
		String viewName = "/com/prividex/fxcomponents/views/QuantifiedFieldBaseComponent.fxml";
		FxUtils.loadFxml(this, viewName);
		// The label starts empty even if a unit is already set.
		lbUnit.setText("");
		// Write the entered text back to the value when the field loses focus
		fieldFocusedProperty().addListener(getUIListener());
	}
}
