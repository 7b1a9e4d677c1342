/*
 * Builds a text or numeric input row whose component depends on the type code: 2 gives a long
 * field, 3 an integer field, 7 a double field and any other code plain text. Min and max label
 * values are checked for presence once at construction, then read again and parsed on every
 * createItem. The input binds to the descriptor and is made non-editable for read-only or hidden
 * access. It is then wrapped by the label decorator, with the tooltip on the whole row.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedFieldBaseComponent;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedNumberField;
import com.prividex.fxcomponents.QuantifiedText;

import javafx.scene.Node;

public class InputFieldConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<?> propertyDescriptor;
	private final TooltipDecorator tooltipDecorator;
	private final LabelDecorator labelDecorator;
	private final boolean hasMinValue;
	private final boolean hasMaxValue;
	private final PropertyLabelExtractor labelExtractor;

	public InputFieldConfigurationItemFactory(final PropertyDescriptor<?> propertyDescriptor,
			final TooltipDecorator tooltipDecorator, final LabelDecorator labelDecorator,
			final PropertyLabelExtractor labelExtractor) {
		this.propertyDescriptor = propertyDescriptor;
		this.tooltipDecorator = tooltipDecorator;
		this.labelDecorator = labelDecorator;
		// Only presence is cached here, and the values themselves are re-read and parsed in
		// createItem.
		this.hasMinValue = labelExtractor.extractLabelValue("min") != null;
		this.hasMaxValue = labelExtractor.extractLabelValue("max") != null;
		this.labelExtractor = labelExtractor;
	}

	@Override
	public Node createItem() {
		QuantifiedFieldBaseComponent input;
		QuantifiedNumberField numberInput;
		// The text field is the fallback and is kept only when the switch matches no numeric code.
		input = new QuantifiedText();
		switch(this.propertyDescriptor.getType()) {
			case 2:
				numberInput = new QuantifiedLong();
				if(this.hasMinValue) {
					// A bound that doesn't parse as the field's type throws NumberFormatException
					// from createItem, for example a min of "1.5" on a type 2 property.
					numberInput.setMin(Long.parseLong(this.labelExtractor.extractLabelValue("min")));
				}
				if(this.hasMaxValue) {
					numberInput.setMax(Long.parseLong(this.labelExtractor.extractLabelValue("max")));
				}
				input = numberInput;
				break;
			case 3:
				numberInput = new QuantifiedInteger();
				if(this.hasMinValue) {
					numberInput.setMin(Integer.parseInt(this.labelExtractor.extractLabelValue("min")));
				}
				if(this.hasMaxValue) {
					numberInput.setMax(Integer.parseInt(this.labelExtractor.extractLabelValue("max")));
				}
				input = numberInput;
				break;
			case 7:
				numberInput = new QuantifiedDouble();
				if(this.hasMinValue) {
					// Decimal bounds such as "1.5" are accepted only for type 7.
					numberInput.setMin(Double.parseDouble(this.labelExtractor.extractLabelValue("min")));
				}
				if(this.hasMaxValue) {
					numberInput.setMax(Double.parseDouble(this.labelExtractor.extractLabelValue("max")));
				}
				input = numberInput;
				break;
			default:
				break;
		}
		// Unlike the checkbox and date rows, the full base widths of 200 preferred and 250 maximum
		// are used unscaled.
		input.setPrefWidth(ConfigurationItemFactory.PREF_WIDTH);
		input.setMaxWidth(ConfigurationItemFactory.MAX_WIDTH);
		input.getStyleClass().add("text-input-left");
		this.propertyDescriptor.bind(input.textProperty());
		// After each key release, a null descriptor value triggers reset on the descriptor.
		input.setOnKeyReleased(event -> {
			if(this.propertyDescriptor.getValue() == null) {
				this.propertyDescriptor.reset();
			}
		});

		if(this.labelExtractor.hasValueForLabel("access.type", "access.readonly")) {
			input.setEditable(false);
		}
		// Hidden access is handled the same way as read-only here: the field stays visible and
		// only stops accepting edits.
		if(this.labelExtractor.hasValueForLabel("access.type", "access.hidden")) {
			input.setEditable(false);
		}

		final Node inputWithLabel = this.labelDecorator.decorate(input);
		// The tooltip goes on the labelled grid, so it shows over the label as well as the input.
		this.tooltipDecorator.decorate(inputWithLabel);
		return inputWithLabel;
	}

}
