/*
 * A matrix cell labelled with an ampersand, with its own style class.
 */
package com.prividex.fuji.osgi.pla;

/**
 * The AND symbol under a column of the PLA matrix.
 */
public class PlaAndButton extends PlaMatrixButton {

	public PlaAndButton() {
		super("&");
		getStyleClass().add("plaAndButton");
	}
}
