/*
 * Converts between MbusDateTime values, date-time strings and LocalDateTime in the system default
 * zone. Every now variant ends in now(LocalDateTime), which drops daylight saving by re-expressing
 * the time at the zone's standard offset.
 */
package com.prividex.mbusutils.localdatetime;

import com.prividex.mbusutils.DateTimeHelpper;
import com.prividex.mbusutils.MbusDateTime;

import java.text.ParsePosition;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

public class DateTimeHelpperImpl implements DateTimeHelpper {
	@Override
	@IgnoreJRERequirement
	public MbusDateTime now() {
		return now(LocalDateTime.now());
	}
	
	@IgnoreJRERequirement
	private static MbusDateTime mbusDateTime(Instant instant) {
		return new MbusDateTime(instant.toEpochMilli());
	}

	@IgnoreJRERequirement
	private static MbusDateTime mbusDateTime(OffsetDateTime offsetTime) {
		return mbusDateTime(offsetTime.toInstant());
	}
	
	@Override
	@IgnoreJRERequirement
	public long parseImpl_java8(String date) {
		try {
			final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][.n]");
			// Parsing from a ParsePosition does not require the whole text to match, so characters
			// after the last recognised field are ignored.
			return asDate(LocalDateTime.from(FORMATTER.parse(date, new ParsePosition(0)))).getTime();
		} catch (DateTimeParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	@IgnoreJRERequirement
	public MbusDateTime now(LocalDateTime now) {
		ZonedDateTime zonedNow = now.atZone(ZoneId.systemDefault());
		
		// Example with standard offset +01:00 and summer offset +02:00: local 14:00 in summer
		// becomes 13:00 at +01:00. asDate then reads 13:00 as summer local time, so the instant is
		// one hour early. In winter the time is unchanged.
		return new MbusDateTime(
			asDate(
				zonedNow.withZoneSameInstant(ZoneId.systemDefault().getRules().getStandardOffset(Instant.from(zonedNow))).toLocalDateTime()
			)
		);
	}

	@Override
	@IgnoreJRERequirement
	public LocalDateTime asLocalDateTime(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	@Override
	@IgnoreJRERequirement
	public Date asDate(LocalDateTime localDateTime) {
		return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	@Override
	@IgnoreJRERequirement
	public String toString(MbusDateTime date) {
		// Only minutes are printed; seconds and fractions are dropped.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm").format(asLocalDateTime(date));
	}

	@Override
	@IgnoreJRERequirement
	public MbusDateTime now(String now) {
		final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][.n]");
		// The parsed text is taken as local wall time and shifted like any other now value.
		return now(LocalDateTime.from(FORMATTER.parse(now, new ParsePosition(0))));
	}
}
