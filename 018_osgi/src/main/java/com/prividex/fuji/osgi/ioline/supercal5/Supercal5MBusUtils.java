/*
 * Packs a start and end time, or a start and end date, into one int as two 16-bit halves, and
 * unpacks them again. Unpacking clamps out-of-range bytes to valid values.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Month;

public class Supercal5MBusUtils {
	private static final int ReferenceYear = 2018;
	
	// high 16 bits hold the end, low 16 bits the start (hour/month in the high byte)
	public static LocalTime[] timeRangeFromInt(int v ) {
		// Example: 08:30 to 17:00 packs as 0x1100081E; the high half 0x1100 gives 17:00 and the
		// low half 0x081E gives 08:30.
		LocalTime[] ret = new LocalTime[2];
		ret[1] = localTimeFromShort((short) ((v >> 16) & 0xFFFF));
		ret[0] = localTimeFromShort((short) (v & 0xFFFF));	
		return ret;
	}
	
	private static int toShort(LocalTime v) {
		// A null time packs as 0, which unpacks as 00:00.
		if(v == null) return 0;
		return (short) ( (v.getHour()<<8) + v.getMinute());		
	}

	private static LocalTime localTimeFromShort(short v) {
		// Out-of-range bytes wrap, e.g. an hour byte of 25 gives 01:00.
		return LocalTime.of(((v>>8)&0xFF) % 24, (v&0xFF) % 60);
	}

	public static int toInt(LocalTime start, LocalTime end ) {
		return (toShort(end) << 16) + toShort(start);		
	}

	public static LocalDate[] dateRangeFromInt(int v ) {
		LocalDate[] ret = new LocalDate[2];
		ret[1] = localDateFromShort((short) ((v >> 16) & 0xFFFF));
		ret[0] = localDateFromShort((short) (v & 0xFFFF));
		return ret;
	}
	
	private static int toShort(LocalDate v) {
		if(v == null) return 0;
		return (short) ( (v.getMonthValue()<<8) + v.getDayOfMonth());		
	}

	private static LocalDate localDateFromShort(short v) {
		// A zero month or day becomes 1, and a month above 12 becomes 12.
		int month = ((v >>8)&0xFF) == 0 ? 1 : (v>>8)&0xFF;
		if(month > 12) month = 12;
		int day = (v&0xFF) ==0 ?1: (v&0xFF);
		// The day is clamped to the month's shortest length, e.g. day 30 in February becomes 28.
		// The year is always the fixed reference year, so only month and day survive a round trip.
		if(day > Month.of(month).minLength()) day = Month.of(month).minLength();
		return LocalDate.of(ReferenceYear, month , day);
	}


	public static int toInt(LocalDate start, LocalDate end) {
		return (toShort(end) << 16) + toShort(start);		
	}


}
