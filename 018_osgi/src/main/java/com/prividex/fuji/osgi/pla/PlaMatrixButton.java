/*
 * Fixed-size toggle cell of the matrix, styled by class and skipped by keyboard focus.
 */
package com.prividex.fuji.osgi.pla;

import javafx.scene.control.ToggleButton;

/**
 * One cell of the PLA matrix: selected means the input takes part in the AND term of its column.
 */
public class PlaMatrixButton extends ToggleButton {

	/**
	 * Minimum, preferred and maximum sizes all use this value, so layouts can neither stretch nor
	 * shrink a cell.
	 */
	protected static final double SIZE = 22;

	public PlaMatrixButton() {
		this("");
	}

	protected PlaMatrixButton(String text) {
		super(text);
		getStyleClass().add("plaMatrixButton");
		setMinSize(SIZE, SIZE);
		setPrefSize(SIZE, SIZE);
		setMaxSize(SIZE, SIZE);
		setFocusTraversable(false);
	}
}
