/*
 * Read access to one record: its key, its unit, and its value as a string, long, Integer, double,
 * date, date-time or raw object.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;

public interface IMbusRecord {
	IMbusKey getKey();

	String getValueAsString();

	long getValueAsLong();

	Integer getValueAsInteger();

	double getValueAsDouble();

	MbusDate getValueAsDate();

	MbusDateTime getValueAsDateTime();

	Object getValueAsObject();

	String getUnit();

}
