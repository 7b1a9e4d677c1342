/*
 * Builds a date-time picker row for a property stored either as text (type 1) or as epoch
 * milliseconds (types 2, 3 and 7). The picker's LocalDateTime is bridged to a string property
 * through the inner converter, and the descriptor binds to that string property.
 * getLocalDateTimeValue turns the stored value back into a LocalDateTime to seed the picker. Every
 * conversion to or from epoch milliseconds uses the system default zone.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import com.prividex.fuji.osgi.ui.main.settings.PropertyLabelExtractor;
import com.prividex.fuji.osgi.ui.main.settings.decorators.LabelDecorator;
import com.prividex.fuji.osgi.ui.main.settings.decorators.TooltipDecorator;
import com.prividex.fuji.osgi.util.PropertyDescriptor;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.util.StringConverter;

import jfxtras.scene.control.LocalDateTimeTextField;

public class DateTimeConfigurationItemFactory implements ConfigurationItemFactory {

	private final PropertyDescriptor<?> property;
	private final TooltipDecorator tooltipDecorator;
	private final LabelDecorator labelDecorator;
	private final PropertyLabelExtractor labelExtractor;

	public DateTimeConfigurationItemFactory(final PropertyDescriptor<?> property,
			final TooltipDecorator tooltipDecorator, final LabelDecorator labelDecorator,
			final PropertyLabelExtractor labelExtractor) {
		this.property = property;
		this.tooltipDecorator = tooltipDecorator;
		this.labelDecorator = labelDecorator;
		this.labelExtractor = labelExtractor;
	}

	@Override
	public Node createItem() {
		final LocalDateTimeTextField textField = new LocalDateTimeTextField();
		final StringProperty stringProperty = new SimpleStringProperty();
		// The bridge and the descriptor binding exist before the start value is set, so that value
		// passes through toString into the bound string property.
		Bindings.bindBidirectional(stringProperty, textField.localDateTimeProperty(), new LocalDateTimeStringConverter());
		this.property.bind(stringProperty);
		textField.setLocalDateTime(getLocalDateTimeValue());
		textField.setDisable(this.labelExtractor.hasValueForLabel("access.type", "access.readonly"));

		// This comes to 200 × 0.77 = 154 preferred and 250 × 0.816 = 204 maximum.
		textField.setPrefWidth(ConfigurationItemFactory.PREF_WIDTH * .77);
		textField.setMaxWidth(ConfigurationItemFactory.MAX_WIDTH * .816);

		// The tooltip is installed on the bare field before wrapping, so it shows over the field
		// but not over the label.
		Node ret = this.tooltipDecorator.decorate(textField);
		ret = this.labelDecorator.decorate(ret);
		return ret;
	}

	private class LocalDateTimeStringConverter extends StringConverter<LocalDateTime> {

		@Override
		public String toString(final LocalDateTime object) {
			// Type 1 yields ISO local date-time text, and null stays null. Types 2, 3 and 7 yield
			// epoch milliseconds, so a time one second after the epoch in the system zone gives
			// "1000", and null gives "0".
			switch(DateTimeConfigurationItemFactory.this.property.getType()) {
				case 1:
					if(null == object) {
						return null;
					}
					return object.toString();
				case 2:
				case 3:
				case 7:
					if(null == object) {
						return String.valueOf(0);
					}
					return String.valueOf(object.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
				default:
					throw new IllegalArgumentException("Unsupported attribute type "
							+ DateTimeConfigurationItemFactory.this.property.getType() + " for LocalDateTime format");
			}
		}

		@Override
		public LocalDateTime fromString(final String string) {
			if(null == string) {
				return null;
			}
			return LocalDateTime.parse(string);
		}
	}

	/**
	 * A null stored value returns null and leaves the picker empty. A type code other than 1, 2, 3
	 * or 7 throws IllegalArgumentException.
	 */
	public LocalDateTime getLocalDateTimeValue() {
		if(null == this.property.getValue()) {
			return null;
		}
		Instant instant = null;
		Number numberValue;
		String stringValue;
		switch(this.property.getType()) {
			case 1:
				stringValue = (String) this.property.getValue();
				// Instant.parse needs an instant text ending in a zone such as "Z"; a local
				// date-time without one is read as local time instead.
				try {
					instant = Instant.parse(stringValue);
				} catch(final DateTimeParseException e) {
					return LocalDateTime.parse(stringValue);
				}
				break;
			case 2:
			case 3:
			case 7:
				numberValue = (Number) this.property.getValue();
				// longValue drops any fraction, so a double of 1500.9 becomes 1500 ms.
				instant = Instant.ofEpochMilli(numberValue.longValue());
				break;
			default:
				throw new IllegalArgumentException(
						"Unsupported attribute type " + this.property.getType() + " for LocalDateTime format");
		}
		// The instant is shown as wall-clock time in the system default zone, which matches the
		// zone toString uses when writing it back.
		return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
	}

}
