/*
 * Listens to a text property and rewrites the text so that it holds a whole number kept within
 * optional lower and upper bounds. On each change it strips non-digits, parses the rest, clamps it
 * and writes the result back through a setter bound to a TextField or LabeledText. Text that
 * cannot be parsed is replaced with a fixed default.
 */
package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import com.prividex.fxcomponents.LabeledText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

public class NumberRangeValidator<T> implements ChangeListener<String> {
	/**
	 * Set while the listener writes text back, so the change that this write fires returns at once
	 * instead of validating again.
	 */
	private boolean isValidating = false;
	private final Consumer<String> setter;
	private final BigDecimal defaultValue = BigDecimal.valueOf(123);
	private final Optional<BigDecimal> lowerLimit;
	private final Optional<BigDecimal> upperLimit;

	public NumberRangeValidator(TextField tf, Number lowerLimit, Number upperLimit) {
		this.setter = s -> tf.setText(s);
		this.lowerLimit = toBigDecimal(lowerLimit);
		this.upperLimit = toBigDecimal(upperLimit);
	}

	public NumberRangeValidator(LabeledText tf, Number lowerLimit, Number upperLimit) {
		this.setter = s -> tf.setText(s);
		this.lowerLimit = toBigDecimal(lowerLimit);
		this.upperLimit = toBigDecimal(upperLimit);
	}

	private static Optional<BigDecimal> toBigDecimal(Number number) {
		try {
			BigDecimal bigNum = null;
			if (number instanceof Byte
					|| number instanceof Short
					|| number instanceof Integer
					|| number instanceof Long
			) {
				bigNum = BigDecimal.valueOf(number.longValue());
			} else if (number instanceof Float
					|| number instanceof Double) {
				// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
				// 0.1000000000000000055511151231257827021181583404541015625; NaN or infinity
				// throws NumberFormatException and gives an empty Optional.
				bigNum = new BigDecimal(number.doubleValue());
			} else if (number instanceof BigInteger) {
				bigNum = new BigDecimal((BigInteger) number);
			} else if (number instanceof BigDecimal) {
				bigNum = (BigDecimal) number;
			} else {
				bigNum = new BigDecimal(number.doubleValue());
			}
			return Optional.of(bigNum);
		} catch (NumberFormatException e) {
			return Optional.empty();
		}
	}

	@Override
	public void changed(ObservableValue<? extends String> observable,
			String oldValue,
			String newValue) {
		if (0 == newValue.compareTo(oldValue) || isValidating) {
			return;
		}
		isValidating = true;
		// Every non-digit is removed, so "-12.5" becomes "125"; an empty or letters-only text
		// becomes "", which parse rejects, leading to the default.
		String sanitized = newValue.replaceAll("[^\\d]", "");
		try {
			Number input = NumberFormat.getInstance().parse(sanitized);
			Optional<BigDecimal> value = toBigDecimal(input);
			if (value.isPresent()) {
				String validated = roundToClosestValidValue(value.get());
				setter.accept(validated);
			}
		} catch (Exception e) {
			String defaulted = defaultValue.toString();
			setter.accept(defaulted);
		} finally {
			isValidating = false;
		}
	}

	/**
	 * Clamps to the limits: with bounds 1 and 100, 250 gives "100", 0 gives "1" and 42 stays "42";
	 * an absent limit is not checked.
	 */
	private String roundToClosestValidValue(BigDecimal input) {
		boolean IsBelowMinimum = lowerLimit.isPresent()
				&& lowerLimit.get().compareTo(input) > 0;
		if (IsBelowMinimum) {
			return lowerLimit.get().toString();
		}
		boolean isAboveMaximum = upperLimit.isPresent()
				&& upperLimit.get().compareTo(input) < 0;
		if (isAboveMaximum) {
			return upperLimit.get().toString();
		}
		return input.toString();
	}
}
