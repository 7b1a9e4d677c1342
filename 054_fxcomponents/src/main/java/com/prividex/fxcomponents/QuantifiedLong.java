/*
 * Long field with a unit, backed by a QuantifiedLongProperty starting at 0; it mirrors the integer
 * field, with a default length of 20, the length of "-9223372036854775808", the smallest long.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.geometry.Pos;
import javafx.util.converter.NumberStringConverter;

public class QuantifiedLong  extends QuantifiedNumberField {
	
	private static final int DEFAULT_MAX_LEN = 20;
	
	public QuantifiedLong() {
		super(new QuantifiedLongProperty(new Long(0)));

		setConverter(new NumberStringConverter("0"));
		// Installs this formatter's converter; the text field's formatter set below then replaces
		// the formatter itself without changing the converter.
		setTextFormatter(TextFormatterUtils.getIntegerFormatter(DEFAULT_MAX_LEN, new NumberStringConverter("0")));
		tfOutput.setAlignment(Pos.CENTER_RIGHT);
		tfOutput.setTextFormatter(TextFormatterUtils.getTextFormatter(DEFAULT_MAX_LEN, "[^0-9]", false));		
	}
		
	@Override
	public void setMax(Number newMax) {
		int oldLen = getOldLen();
		// Rebuilding here replaces the formatter installed on the constructor's last line. A null
		// limit counts as 20, so max 99 with min null keeps 20 and nothing is rebuilt.
		super.setMax(newMax);
		int newLen = Math.max(
				newMax == null ? DEFAULT_MAX_LEN : Long.toString(newMax.longValue()).length(),
				      minValue == null ? DEFAULT_MAX_LEN : Long.toString(minValue.longValue()).length());
		if (newLen != oldLen) {
			setTextFormatter(TextFormatterUtils.getIntegerFormatter(newLen, new NumberStringConverter("0")));
		}
	}
		
	@Override
	public void setMin(Number newMin) {
		int oldLen = getOldLen();
		super.setMin(newMin);
		int newLen = Math.max(newMin == null ? DEFAULT_MAX_LEN : Long.toString(newMin.longValue()).length(),
				              maxValue == null ? DEFAULT_MAX_LEN : Long.toString(maxValue.longValue()).length());
		if (newLen != oldLen) {
			setTextFormatter(TextFormatterUtils.getIntegerFormatter(newLen, new NumberStringConverter("0")));
		}
	}
	
	public void setMaxLen(int len) {
		// Ignores the limits: a later setMin or setMax compares widths derived from the limits,
		// not this length, and rebuilds whenever those differ.
		setTextFormatter(TextFormatterUtils.getIntegerFormatter(len, new NumberStringConverter("0")));
	}
	
	private int getOldLen() {
		return Math.max(minValue == null ? DEFAULT_MAX_LEN : Long.toString(minValue.longValue()).length(),
							maxValue == null ? DEFAULT_MAX_LEN : Long.toString(maxValue.longValue()).length());
	}

	@Override
	protected Number getNumber(Number value) {
		// Drops any fraction via longValue, so 7.9 becomes 7.
		return value.longValue();
	}
}
