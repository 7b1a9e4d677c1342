/*
 * Folds the layers, in list order, into one Shape with JavaFX's Shape.union and Shape.subtract,
 * then turns the result into SVG path text once, in the constructor; getContent only returns that
 * text. A mask that comes before any image layer has nothing to cut and is dropped. An empty list,
 * or a list of masks only, gives an empty string.
 */
package com.prividex.imagelib.utils;

import com.prividex.tasks.api.TaskAlert.PathType;
import com.prividex.tasks.api.Tuple;

import java.util.List;
import java.util.Locale;

import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;

/**
 * Flattens a stack of SVG paths into one path: in stack order, an IMAGE path is added to the
 * picture and a MASK path cuts its area out of everything stacked before it.
 */
public class ClippedSVGPath {

	private final String content;

	public ClippedSVGPath(List<Tuple<String, PathType>> stackedPaths) {
		Shape result = null;
		for (Tuple<String, PathType> layer : stackedPaths) {
			SVGPath svg = new SVGPath();
			svg.setContent(layer.getLeft());
			if (PathType.MASK.equals(layer.getRight())) {
				if (result != null) {
					result = Shape.subtract(result, svg);
				}
			} else {
				// The first image layer is kept as the SVGPath itself; each later one is united
				// with the result so far, which yields a Path.
				result = (result == null) ? svg : Shape.union(result, svg);
			}
		}
		content = toSvg(result);
	}

	/** The flattened path, in SVG path syntax. */
	public String getContent() {
		return content;
	}

	private static String toSvg(Shape shape) {
		if (shape == null) {
			return "";
		}
		// A lone image layer never went through union or subtract, so its content is returned
		// exactly as given, with no reformatting.
		if (shape instanceof SVGPath) {
			return ((SVGPath) shape).getContent();
		}
		StringBuilder sb = new StringBuilder();
		// Union and subtract results are Path objects, so the cast holds. Element kinds other than
		// the five handled here add nothing to the text.
		for (PathElement e : ((Path) shape).getElements()) {
			if (e instanceof MoveTo) {
				append(sb, "M", ((MoveTo) e).getX(), ((MoveTo) e).getY());
			} else if (e instanceof LineTo) {
				append(sb, "L", ((LineTo) e).getX(), ((LineTo) e).getY());
			} else if (e instanceof QuadCurveTo) {
				QuadCurveTo q = (QuadCurveTo) e;
				append(sb, "Q", q.getControlX(), q.getControlY(), q.getX(), q.getY());
			} else if (e instanceof CubicCurveTo) {
				CubicCurveTo c = (CubicCurveTo) e;
				append(sb, "C", c.getControlX1(), c.getControlY1(), c.getControlX2(), c.getControlY2(), c.getX(), c.getY());
			} else if (e instanceof ClosePath) {
				sb.append("Z ");
			}
		}
		// trim removes the space that each append leaves after its command.
		return sb.toString().trim();
	}

	private static void append(StringBuilder sb, String command, double... coordinates) {
		sb.append(command);
		for (double d : coordinates) {
			// Locale.ROOT keeps '.' as the decimal point whatever the default locale is.
			// MoveTo(1.5, 2) is written as "M 1.5000 2.0000 ".
			sb.append(' ').append(String.format(Locale.ROOT, "%.4f", d));
		}
		sb.append(' ');
	}
}
