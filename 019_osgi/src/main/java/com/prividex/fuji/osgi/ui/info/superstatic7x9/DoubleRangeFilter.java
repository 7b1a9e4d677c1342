package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextFormatter;

/**
 * Text filter that keeps a change only when its inserted fragment is empty, a lone decimal point or
 * parses as a number; the min and max bounds are stored but not checked here.
 */
public class DoubleRangeFilter implements UnaryOperator<TextFormatter.Change> {

	private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d*|\\d+\\.\\d+");
	private final double min;
	private final double max;

	public DoubleRangeFilter(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public TextFormatter.Change apply(TextFormatter.Change change) {
		// Only the inserted fragment is tested, not the full resulting text.
		String newInput = change.getText();
		try {
			// Accept the change if the inserted text is empty, a lone decimal point, or parses as a number.
			if (newInput.isEmpty() || ".".equals(newInput)) {
				return change;
			}
			Double.valueOf(newInput);
			return change;
		} catch (NumberFormatException nfe) {
		}
		return null;
	}
}
