/*
 * Wraps a given node in a one-row GridPane with three columns: the translated name label, the node
 * itself, and an invisible empty label. The columns take 35, 55 and 10 percent with a 10-unit gap.
 * Each call builds a fresh grid with the same split, so rows decorated this way line up when
 * stacked.
 */
package com.prividex.fuji.osgi.ui.main.settings.decorators;

import com.prividex.fuji.osgi.ui.main.settings.PropertyAttributeTranslator;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 *
 * Decorates a JavaFX node with a label on the left.
 *
 */
public class LabelDecorator implements NodeDecorator {

	private final PropertyAttributeTranslator nameTranslator;

	public LabelDecorator(final PropertyAttributeTranslator nameTranslator) {
		this.nameTranslator = nameTranslator;
	}

	@Override
	public Node decorate(Node fxNode) {
		final GridPane gridPane = new GridPane();

		// The name is translated on every call, so the label shows whatever the translator returns
		// at decoration time.
		final Label label = new Label(this.nameTranslator.translate());
		// This aligns the text inside the label, while the column constraint below positions the
		// label itself at the left of its cell.
		label.alignmentProperty().set(Pos.BASELINE_RIGHT);
		// a label longer than its column wraps rather than being cut
		label.setWrapText(true);

		// Create an empty one and make it invisible, to reserve some space.
		final Label optional = new Label("");
		optional.setVisible(false);

		gridPane.add(label, 0, 0);
		gridPane.add(fxNode, 1, 0);
		gridPane.add(optional, 2, 0);

		final ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(35);
		col1.setHalignment(HPos.LEFT);
		col1.setHgrow(Priority.SOMETIMES);
		// Constraints are inserted by index into an empty list, so they must be added in the order
		// 0, 1, 2. Adding index 1 first would throw IndexOutOfBoundsException.
		gridPane.getColumnConstraints().add(0, col1);

		final ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(55);
		col2.setHalignment(HPos.LEFT);
		col2.setHgrow(Priority.ALWAYS);
		gridPane.getColumnConstraints().add(1, col2);

		final ColumnConstraints col3 = new ColumnConstraints();
		col3.setPercentWidth(10);
		col3.setHalignment(HPos.LEFT);
		col3.setHgrow(Priority.SOMETIMES);
		gridPane.getColumnConstraints().add(2, col3);

		gridPane.setHgap(10);
		return gridPane;
	}

}
