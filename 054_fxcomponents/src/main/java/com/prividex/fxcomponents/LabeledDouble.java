/*
 * Labeled numeric field that shows its value with two decimals, right-aligned, and parses typed
 * text into a Double before passing it to the base class.
 */
package com.prividex.fxcomponents;

import java.text.ParseException;

import javafx.geometry.Pos;
import javafx.util.converter.NumberStringConverter;

import javax.swing.text.NumberFormatter;

/**
 * Displays a label and value field and provides methods to set/get value and
 * its unit.
 */
@Deprecated
public class LabeledDouble extends LabeledFieldBase<Number> implements LabeledField<Number> {

	public LabeledDouble() {
		// The field starts at zero.
		super(new QuantifiedDoubleProperty(new Double(0)));
		// The display pattern "0.00" shows two decimal places, e.g. 3.14159 appears as 3.14.
		setConverter(new NumberStringConverter("0.00"));
		tfOutput.setAlignment(Pos.CENTER_RIGHT);
	}
	
	/**
	 * One formatter is shared by every instance.
	 */
	protected static NumberFormatter doubleFormatter = new NumberFormatter();
	
	@Override
	void updateSource(String inputraw) {
		// Set on each call so stringToValue returns a Double.
		doubleFormatter.setValueClass(Double.class);
		try {
			updateSource((Number) doubleFormatter.stringToValue(inputraw));
		} catch (ParseException e) {
			// Text that fails to parse is logged and the stored value stays as it was.
			LOG.error("Cannot update the source value", e);
		}
	}

}
