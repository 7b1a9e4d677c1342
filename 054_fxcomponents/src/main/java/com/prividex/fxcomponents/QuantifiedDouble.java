/*
 * Numeric field holding a double with a unit, starting at 0, shown right aligned with two
 * decimals. Its text formatter is rebuilt whenever the digit count or the negative-number setting
 * changes. addInfinity adds a context-menu entry that sets the value to positive infinity.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class QuantifiedDouble extends QuantifiedNumberField {

	public QuantifiedDouble() {
		super(new QuantifiedDoubleProperty(new Double(0)));
		setFormat("0.00");
		setTextFormatter(TextFormatterUtils.getDecimalFormatter(isEnableNegativeNumbers()));
		tfOutput.setAlignment(Pos.CENTER_RIGHT);

	}

	public void addInfinity() {

		// The context menu is built by the skin, so the extra entry needs a skin subclass. The
		// infinity item and a separator are both inserted at index 0, which puts the item first
		// and the separator below it, above the default entries.
		SonTextFieldSkin customContextSkin = new SonTextFieldSkin(tfOutput) {
			@Override
			public void populateContextMenu(ContextMenu contextMenu) {
				super.populateContextMenu(contextMenu);
				MenuItem setToInfMenu = new MenuItem("\u221E");
				setToInfMenu.setOnAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent event) {
						valueProperty().setValue(Double.POSITIVE_INFINITY);
					}
				});

				contextMenu.getItems().add(0, new SeparatorMenuItem());
				contextMenu.getItems().add(0, setToInfMenu);
			}
		};
		tfOutput.setSkin(customContextSkin);
	}

	@Override
	public void setNumDigits(int numDigits) {
		super.setNumDigits(numDigits);
		// A digit count of 0 or less falls back to 10 digits.
		setTextFormatter(TextFormatterUtils.getDecimalFormatter(getNumDigits() > 0 ? getNumDigits() : 10, isEnableNegativeNumbers()));
	}

	@Override
	public void setEnableNegativeNumbers(boolean negative) {
		super.setEnableNegativeNumbers(negative);
		setTextFormatter(TextFormatterUtils.getDecimalFormatter(getNumDigits() > 0 ? getNumDigits() : 10, isEnableNegativeNumbers()));
	}

	@Override
	public boolean isEnableNegativeNumbers() {
		return super.isEnableNegativeNumbers();
	}

	@Override
	protected Number getNumber(Number value) {
		// Normalises any Number to a Double; an Integer 3 becomes 3.0.
		return value.doubleValue();
	}

}
