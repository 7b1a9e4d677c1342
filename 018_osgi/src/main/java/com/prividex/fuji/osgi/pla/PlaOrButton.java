/*
 * Its label switches between ≥1 and an overlined ≥1 on every selection change, so the symbol
 * itself shows inversion.
 */
package com.prividex.fuji.osgi.pla;

/**
 * The OR symbol at the end of an output line of the PLA matrix; selected means the output is
 * inverted.
 */
public class PlaOrButton extends PlaMatrixButton {

	public PlaOrButton() {
		super("\u22651");
		getStyleClass().add("plaOrButton");
		selectedProperty().addListener((obs, oldValue, newValue) -> setText(newValue ? "\u22651\u0305" : "\u22651"));
	}
}
