/*
 * Base for Supercal 5 I/O lines that notifies java.util.Observable observers of configuration
 * changes and supplies an SVG icon, chosen by isInput, for the details view.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.osgi.details.ui.ShapeProvider;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.api.IoLineDetailsItem;

import java.util.Observable;

import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;

public abstract class Sc5IoLine extends Observable implements IoLine,
		ShapeProvider<IoLineDetailsItem<Sc5IoLine>> {

	private static final String OUTPUT_SVG = "M21 3.01H3c-1.1 0-2 .9-2 2v14c0 1.1.9 1.98 2 1.98h18c1.1 0 2-.88 2-1.98V16h-2V19.01h-18v-14.03h18V8h2V4.99c0-1.11-.9-2-2-2zM20 16l4-4-4-4v3H10v2h10v3z";
  private static final String INPUT_SVG = "M21 3.01H3c-1.1 0-2 .9-2 2V9h2V4.99h18v14.03H3V15H1v4.01c0 1.1.9 1.98 2 1.98h18c1.1 0 2-.88 2-1.98v-14c0-1.11-.9-2-2-2zM11 16l4-4-4-4v3H1v2h10v3z";

	public void informChanged() {
		// Observable only notifies observers after setChanged, so both calls are needed.
		setChanged();
		notifyObservers();
	}

	@Override
	public Shape getShape(IoLineDetailsItem<Sc5IoLine> item) {
		SVGPath svgPath = new SVGPath();
		svgPath.setContent(isInput() ? INPUT_SVG : OUTPUT_SVG);
		return svgPath;
	}

}
