/*
 * Date-and-time variant of the date field: the converter formats a Date in the system zone with a
 * localized date-time formatter and parses text back. Text with a date and a T time part becomes
 * an MbusDateTime, a bare date an MbusDate, and a dash or blank text null. Anything else goes
 * through the formatter as a local date-time. Parse failures only log at debug level and yield
 * null.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.LocalizedFormatters;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import javafx.util.StringConverter;

public class QuantifiedDateTime extends QuantifiedFieldBaseComponent<Date> {

	public QuantifiedDateTime() {
		super(new DatePropertyWithUnit(null));
		DateTimeFormatter formatter = LocalizedFormatters.getDateTimeFormatter();
		setFormatter(formatter);
	}

	private DateTimeFormatter formatter = LocalizedFormatters.getDateTimeFormatter();

	public void setFormatter(DateTimeFormatter dtformatter) {
		formatter = dtformatter;
		StringConverter<Date> converter = getDateTimeConverter(formatter);
		Date current = getValue();
		setConverter(converter);
		setValue(current);
	}

	protected StringConverter<Date> getDateTimeConverter(DateTimeFormatter f) {
		return new StringConverter<Date>() {
			@Override
			public String toString(Date value) {
				if (value == null) {
					return "-";
				}
				f.format(java.time.ZonedDateTime.ofInstant(value.toInstant(), java.time.ZoneId.systemDefault()));
				return f.format(java.time.ZonedDateTime.ofInstant(value.toInstant(), java.time.ZoneId.systemDefault()));
			}

			@Override
			public Date fromString(String string) {
				// The digit groups use *, so groups of any length, including empty ones, pass
				// these two checks.
				if (string.trim().matches("^[0-9]*-[0-9]*-[0-9]*T[0-9]*:[0-9]*$")) {
					return new com.prividex.mbusutils.MbusDateTime(string);
				} else if (string.trim().matches("[0-9]*-[0-9]*-[0-9]*$")) {
					return new com.prividex.mbusutils.MbusDate(string);
				} else if (string.trim().isEmpty() || string.matches("^-$")) {
					return null;
				} else {
					TemporalAccessor parsed = null;
					try {
						parsed = f.parse(string);
					} catch (RuntimeException e) {
						QuantifiedFieldBase.LOG.debug("Failed to parse date {}", string, e);
					}
					if (parsed != null) {
						LocalDateTime localDate = LocalDateTime.from(parsed);
						// Interpreted in the system default zone, the same zone toString formats
						// in.
						Instant inst = localDate.atZone(ZoneId.systemDefault()).toInstant();
						return Date.from(inst);
					} else {
						return null;
					}
				}
			}
		};
	}

	@Override
	public void setConverter(StringConverter newConverter) {
		// Clearing the text formatter leaves the stored converter as the only text-to-value path,
		// which updateSource reads.
		setTextFormatter(null);
		this.converter = newConverter;
	}

	public void setPromptText(String promptText) {
		tfOutput.setPromptText(promptText);
	}

	@Override
	void updateSource(String value) {
		StringConverter<Date> c = converter;
		if (c == null) {
			DateTimeFormatter f = formatter == null ? LocalizedFormatters.getDateTimeFormatter() : formatter;
			c = getDateTimeConverter(f);
		}
		updateSource(c.fromString(value));
	}

}
