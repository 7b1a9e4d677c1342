/*
 * Converts between MbusDate values, day strings and java.time dates in the system default zone.
 * Parsing yields local midnight of the given day, and toString prints that local day.
 */
package com.prividex.mbusutils.localdatetime;

import com.prividex.mbusutils.DateHelpper;
import com.prividex.mbusutils.MbusDate;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

public class DateHelpperImpl implements DateHelpper {
	@Override
	@IgnoreJRERequirement
	public MbusDate now() {
		Instant now = Instant.now();
		// Standard time, ignoring daylight saving like the fallback in MbusDate and like
		// MbusDateTime.now: in summer the stored instant is one hour earlier than the true one.
		return mbusDate(now.minus(ZoneId.systemDefault().getRules().getDaylightSavings(now)));
	}

	@IgnoreJRERequirement
	private static MbusDate mbusDate(Instant instant) {
		return new MbusDate(instant.toEpochMilli());
	}

	@Override
	@IgnoreJRERequirement
	public long parseImpl_java8(String date) {
		DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd['T'HH:mm][:ss][.n]");
		try {
			// LocalDate.parse must match the whole text; the optional time sections let a text
			// with a time part through, but the result is still midnight of its day.
			return asDate(LocalDate.parse(date, FORMATTER)).getTime();
		} catch (DateTimeParseException e) {
			// no year given: retry with year 2000
			date = "2000-" + date;

			try {
				return asDate(LocalDate.parse(date, FORMATTER)).getTime();
			} catch (DateTimeParseException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	@Override
	@IgnoreJRERequirement
	public String toString(MbusDate date) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(asLocalDate(date));
	}

	@Override
	@IgnoreJRERequirement
	public Date asDate(LocalDate localDate) {
		// If the zone has no midnight on that day, java.time moves to the first valid local time.
		return Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
	}

	@IgnoreJRERequirement
	private static LocalDate asLocalDate(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
