/*
 * Date field that shows and edits a java.util.Date through a StringConverter built from a
 * localized date formatter. setFormatter installs the converter and sets the current value again
 * so the text is redrawn. Typed text goes through updateSource, which parses it with that
 * converter. ISO-like input becomes an MbusDate, and other text is parsed with the formatter as a
 * local date at the start of the day.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.LocalizedFormatters;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantifiedDate extends QuantifiedFieldBaseComponent<Date> {

	protected static final Logger LOG = LoggerFactory.getLogger(QuantifiedDate.class);

	public QuantifiedDate() {
		super(new DatePropertyWithUnit(null));
		DateTimeFormatter formatter = LocalizedFormatters.getDateFormatter();
		setFormatter(formatter);
	}

	/**
	 * Field initializers run after the super constructor, so formatter is still null while it
	 * runs; updateSource falls back to the default formatter in that case.
	 */
	private DateTimeFormatter formatter = LocalizedFormatters.getDateFormatter();

	public void setFormatter(DateTimeFormatter dtformatter) {
		formatter = dtformatter;
		StringConverter<Date> converter = getDateConverter(formatter);
		// The value is read before the converter swap and written back after it so it is rendered
		// in the new format.
		Date current = getValue();
		setConverter(converter);
		setValue(current);
	}

	protected StringConverter<Date> getDateConverter(DateTimeFormatter f) {
		return new StringConverter<Date>() {
			@Override
			public String toString(Date value) {
				if (value == null) {
					// Null shows as a dash, which fromString maps back to null.
					return "-";
				}
				java.time.ZonedDateTime.ofInstant(value.toInstant(), java.time.ZoneId.systemDefault());
				return f.format(java.time.ZonedDateTime.ofInstant(value.toInstant(), java.time.ZoneId.systemDefault()));
			}

			@Override
			public Date fromString(String string) {
				// A four-digit year with a T time part keeps only the text before T, so the time
				// is dropped.
				if (string.trim().matches("^[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}T[0-9]*:[0-9]*")) {
					return new com.prividex.mbusutils.MbusDate(string.split("T")[0]);
				} else if (string.trim().matches("^[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}") || string.trim().matches("^[0-9]{1,2}-[0-9]{1,2}")) {
					return new com.prividex.mbusutils.MbusDate(string);
				} else if (string.trim().isEmpty() || string.matches("^-$")) {
					return null;
				} else {
					TemporalAccessor parsed = null;
					try {
						parsed = f.parse(string);
					} catch (RuntimeException e) {
						LOG.warn("Failed to parse date {}", string, e);
					}
					if (parsed != null) {
						LocalDate localDate = LocalDate.from(parsed);
						// Text without a time becomes midnight in the system default zone.
						Instant inst = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant();
						return Date.from(inst);
					} else {
						LOG.warn("Date not parsed {}", string);
						return null;
					}
				}
			}
		};
	}

	public void setPromptText(String promptText) {
		tfOutput.setPromptText(promptText);
	}

	@Override
	void updateSource(String value) {
		StringConverter<Date> c = converter;
		if (c == null) {
			DateTimeFormatter f = formatter == null ? LocalizedFormatters.getDateFormatter() : formatter;
			c = getDateConverter(f);
		}
		updateSource(c.fromString(value));
	}
}
