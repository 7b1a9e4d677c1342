/*
 * Integer field with a unit, backed by a QuantifiedIntegerProperty starting at 0, whose text
 * formatter's maximum length follows the decimal width of the min and max limits; a limit change
 * rebuilds the formatter only when that width changes.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.geometry.Pos;
import javafx.util.converter.NumberStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantifiedInteger extends QuantifiedNumberField {
	
	private static final Logger LOG = LoggerFactory.getLogger(QuantifiedInteger.class);
	private static final int DEFAULT_MAX_LEN = 10;
	

	public QuantifiedInteger() {
		// Both converters use pattern "0", which gives digits without grouping; setTextFormatter
		// runs last, so its formatter's converter is the one the field keeps.
		super(new QuantifiedIntegerProperty(new Integer(0)));

		setConverter(new NumberStringConverter("0"));
		setTextFormatter(TextFormatterUtils.getIntegerFormatter(DEFAULT_MAX_LEN, new NumberStringConverter("0")));
		tfOutput.setAlignment(Pos.CENTER_RIGHT);
		tfOutput.setOnMouseClicked((event) -> {
			tfOutput.selectAll();
		});
	}

	@Override
	public void setMax(Number newMax) {
		// Taken before super.setMax, so it reflects the previous limits. Width is the longer of
		// the two decimal strings, minus sign included, and a null limit counts as 10: max 500
		// with min -20 gives 3.
		int oldLen = getOldLen();
		super.setMax(newMax);
		int newLen = Math.max(newMax == null ? DEFAULT_MAX_LEN : Integer.toString(newMax.intValue()).length(),
				      minValue == null ? DEFAULT_MAX_LEN : Integer.toString(minValue.intValue()).length());
		LOG.debug("Old len = {}, new len  = {}", oldLen, newLen);
		if (newLen != oldLen) {
			setTextFormatter(TextFormatterUtils.getIntegerFormatter(newLen, new NumberStringConverter("0")));
		}
	}
		

	@Override
	public void setMin(Number newMin) {
		int oldLen = getOldLen();
		super.setMin(newMin);
		int newLen = Math.max(newMin == null ? DEFAULT_MAX_LEN : Integer.toString(newMin.intValue()).length(),
				              maxValue == null ? DEFAULT_MAX_LEN : Integer.toString(maxValue.intValue()).length());
		LOG.debug("Old len = {}, new len  = {}", oldLen, newLen);
		if (newLen != oldLen) {
			setTextFormatter(TextFormatterUtils.getIntegerFormatter(newLen, new NumberStringConverter("0")));
		}
	}	
	
	private int getOldLen() {
		return Math.max(minValue == null ? DEFAULT_MAX_LEN : Integer.toString(minValue.intValue()).length(),
							maxValue == null ? DEFAULT_MAX_LEN : Integer.toString(maxValue.intValue()).length());
	}

	@Override
	protected Number getNumber(Number value) {
		return value.intValue();
	}
}
