/*
 * Gathers metering readings from the data connection into a string map for an installation
 * protocol, doing all the work in the constructor. A bit-mask record decides which tariff rows and
 * input-counter rows may appear. For each of three days it stores a date label and value, then
 * numbered rows of label and "value unit" for energy, volume, their tariffs and counters IN1 to
 * IN6. The number of dates and the number of rows are saved under two count keys.
 * getMeteringValueMap returns the same map.
 */
package com.prividex.fuji.osgi.installationProtocol.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.HashMap;
import java.util.Map;

public class MeteringDataInstallationProtocol {
	/**
	 * The day index fills the fourth field of record keys such as "Energy-0-0-<day>-0"; 0 is the
	 * current reading and 1 and 2 are the set days.
	 */
	private final int NUMBER_OF_DAYS = 3;
	
	/**
	 * Filled once by the constructor and handed out as is.
	 */
	Map<String, String> meteringMap = new HashMap<>();

	public MeteringDataInstallationProtocol(Supercal731DataConnection dataConn) {
		
		// Bit flags telling which tariffs and input counters are visible
		IMbusRecord visibleRecord = dataConn.getRecord("DeviceSpecificValue39-0-0-0-0");
		// A missing record yields 0, which hides all tariff and counter rows and leaves only plain
		// energy and volume. For example, the value 0x05 enables tariff 1 and IN1 only.
		long visibleData = visibleRecord != null ? visibleRecord.getValueAsLong() : 0;
		boolean tariff1Enabled = (visibleData & 0x01) > 0;
		boolean tariff2Enabled = (visibleData & 0x02) > 0;
		boolean in1Enabled = (visibleData & 0x04) > 0;
		boolean in2Enabled = (visibleData & 0x08) > 0;
		boolean in3Enabled = (visibleData & 0x10) > 0;
		boolean in4Enabled = (visibleData & 0x20) > 0;
		boolean in5Enabled = (visibleData & 0x40) > 0;
		boolean in6Enabled = (visibleData & 0x80) > 0;

		
		// countDates counts days that have a date, countKeys restarts for each day, and
		// countKeysVariables keeps the first non-zero row count.
		int countDates = 0;
		int countKeys = 0;
		int countKeysVariables = 0;
		
		for (int i = 0; i < NUMBER_OF_DAYS; i++) {
			
			countKeys = 0;
			// A day with neither a DateAndTime nor a Date record gets no entries at all and is not
			// counted. Keys still use the day index, so such a gap leaves that index missing from
			// the map.
			if ((dataConn.getRecord("DateAndTime-0-0-" + i + "-0") != null || dataConn.getRecord("Date-0-0-" + i + "-0") != null)) {
				
				// Suffix 1 holds the date value and suffix 0 holds the label. DateAndTime is
				// preferred over Date when both exist.
				meteringMap.put("MeteringDate-" + i + "-" + 1, (dataConn.getRecord("DateAndTime-0-0-" + i + "-0") != null
						? dataConn.getRecord("DateAndTime-0-0-" + i + "-0").getValueAsString() : dataConn.getRecord("Date-0-0-" + i + "-0").getValueAsString()));
				
				// Labels are fixed English text; with NUMBER_OF_DAYS raised past 3, later days
				// would get a value but no label.
				switch (i) {
				case 0:
					meteringMap.put("MeteringDate-" + i + "-" + 0, "Current Date");
					break;
				case 1:
					meteringMap.put("MeteringDate-" + i + "-" + 0, "Set Day 1");
					break;
				case 2:
					meteringMap.put("MeteringDate-" + i + "-" + 0, "Set Day 2");
					break;
				default:
					break;
				}
				
				countDates++;
				
				// Rows are numbered by countKeys, so skipped values leave no gaps. If energy is
				// present, tariff 1 is off and volume is present, Energy becomes row 0 and Volume
				// becomes row 1.
				if ((dataConn.getRecord("Energy-0-0-" + i + "-0") != null)) {
					
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Energy");
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord("Energy-0-0-" + i + "-0").getValueAsString() + " "
							+ dataConn.getRecord("Energy-0-0-" + i + "-0").getUnit());
					
					countKeys++;
				}
				// Tariff rows need both the record and the matching mask bit: 0x01 for tariff 1
				// and 0x02 for tariff 2.
				if ((dataConn.getRecord("Energy-0-1-" + i + "-0") != null) && tariff1Enabled) {
					
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Energy Tariff 1");
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord("Energy-0-1-" + i + "-0").getValueAsString() + " "
							+ dataConn.getRecord("Energy-0-1-" + i + "-0").getUnit());
					countKeys++;
				}
				if ((dataConn.getRecord("Energy-0-2-" + i + "-0") != null) && tariff2Enabled) {
										
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Energy Tariff 2");
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord("Energy-0-2-" + i + "-0").getValueAsString() + " "
							+ dataConn.getRecord("Energy-0-2-" + i + "-0").getUnit());
					countKeys++;
				}
				if ((dataConn.getRecord("Volume-0-0-" + i + "-0") != null)) {
										
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Volume");
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord("Volume-0-0-" + i + "-0").getValueAsString() + " "
							+ dataConn.getRecord("Volume-0-0-" + i + "-0").getUnit());
					countKeys++;
				}
				if ((dataConn.getRecord("Volume-0-1-" + i + "-0") != null) && tariff1Enabled) {
										
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Volume Tariff 1");
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord("Volume-0-1-" + i + "-0").getValueAsString() + " "
							+ dataConn.getRecord("Volume-0-1-" + i + "-0").getUnit());
					countKeys++;
				}
				if ((dataConn.getRecord("Volume-0-2-" + i + "-0") != null) && tariff2Enabled) {
										
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Volume Tariff 2");
					meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord("Volume-0-2-" + i + "-0").getValueAsString() + " "
							+ dataConn.getRecord("Volume-0-2-" + i + "-0").getUnit());
					countKeys++;
				}
				// The counter for input n uses the first record found among Energy, Volume and
				// Dimensionless with key "<type>-n-0-<day>-0", and it appears only when bit 0x04
				// for IN1 is set.
				if (((dataConn.getRecord("Energy-1-0-" + i + "-0") != null) || (dataConn.getRecord("Volume-1-0-" + i + "-0") != null)
						|| (dataConn.getRecord("Dimensionless-1-0-" + i + "-0") != null)) && in1Enabled) {
										
					IMbusRecord record = dataConn.getRecord("Energy-1-0-" + i + "-0") != null
							? dataConn.getRecord("Energy-1-0-" + i + "-0")
							: (dataConn.getRecord("Volume-1-0-" + i + "-0") != null ? dataConn.getRecord("Volume-1-0-" + i + "-0") : dataConn.getRecord("Dimensionless-1-0-" + i + "-0"));
					// The outer condition already ensures one of the three records exists. The
					// value and unit are fetched again by the record's own key.
					if (record != null) {
						
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Counter IN1");
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord(record.getKey()).getValueAsString() + " "
								+ dataConn.getRecord(record.getKey()).getUnit());
						countKeys++;
					}
				}
				// Same pattern as IN1, for input 2 and bit 0x08; IN3 to IN6 follow with bits 0x10
				// to 0x80.
				if (((dataConn.getRecord("Energy-2-0-" + i + "-0") != null) || (dataConn.getRecord("Volume-2-0-" + i + "-0") != null)
						|| (dataConn.getRecord("Dimensionless-2-0-" + i + "-0") != null)) && in2Enabled) {
					
					IMbusRecord record = dataConn.getRecord("Energy-2-0-" + i + "-0") != null
							? dataConn.getRecord("Energy-2-0-" + i + "-0")
							: (dataConn.getRecord("Volume-2-0-" + i + "-0") != null ? dataConn.getRecord("Volume-2-0-" + i + "-0") : dataConn.getRecord("Dimensionless-2-0-" + i + "-0"));
					if (record != null) {
												
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Counter IN2");
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord(record.getKey()).getValueAsString() + " "
								+ dataConn.getRecord(record.getKey()).getUnit());
						countKeys++;
					}
				}
				if (((dataConn.getRecord("Energy-3-0-" + i + "-0") != null) || (dataConn.getRecord("Volume-3-0-" + i + "-0") != null)
						|| (dataConn.getRecord("Dimensionless-3-0-" + i + "-0") != null)) && in3Enabled) {
										
					IMbusRecord record = dataConn.getRecord("Energy-3-0-" + i + "-0") != null
							? dataConn.getRecord("Energy-3-0-" + i + "-0")
							: (dataConn.getRecord("Volume-3-0-" + i + "-0") != null ? dataConn.getRecord("Volume-3-0-" + i + "-0") : dataConn.getRecord("Dimensionless-3-0-" + i + "-0"));
					if (record != null) {
												
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Counter IN3");
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord(record.getKey()).getValueAsString() + " "
								+ dataConn.getRecord(record.getKey()).getUnit());
						countKeys++;
					}
				}
				if (((dataConn.getRecord("Energy-4-0-" + i + "-0") != null) || (dataConn.getRecord("Volume-4-0-" + i + "-0") != null)
						|| (dataConn.getRecord("Dimensionless-4-0-" + i + "-0") != null)) && in4Enabled) {
					
					IMbusRecord record = dataConn.getRecord("Energy-4-0-" + i + "-0") != null
							? dataConn.getRecord("Energy-4-0-" + i + "-0")
							: (dataConn.getRecord("Volume-4-0-" + i + "-0") != null ? dataConn.getRecord("Volume-4-0-" + i + "-0") : dataConn.getRecord("Dimensionless-4-0-" + i + "-0"));
					if (record != null) {
												
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Counter IN4");
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord(record.getKey()).getValueAsString() + " "
								+ dataConn.getRecord(record.getKey()).getUnit());
						countKeys++;
					}
				}
				if (((dataConn.getRecord("Energy-5-0-" + i + "-0") != null) || (dataConn.getRecord("Volume-5-0-" + i + "-0") != null)
						|| (dataConn.getRecord("Dimensionless-5-0-" + i + "-0") != null)) && in5Enabled) {
									
					IMbusRecord record = dataConn.getRecord("Energy-5-0-" + i + "-0") != null
							? dataConn.getRecord("Energy-5-0-" + i + "-0")
							: (dataConn.getRecord("Volume-5-0-" + i + "-0") != null ? dataConn.getRecord("Volume-5-0-" + i + "-0") : dataConn.getRecord("Dimensionless-5-0-" + i + "-0"));
					if (record != null) {
												
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Counter IN5");
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord(record.getKey()).getValueAsString() + " "
								+ dataConn.getRecord(record.getKey()).getUnit());
						countKeys++;
					}
				}
				// IN6 is the last row checked for the day, so countKeys here is that day's total
				// number of rows.
				if (((dataConn.getRecord("Energy-6-0-" + i + "-0") != null) || (dataConn.getRecord("Volume-6-0-" + i + "-0") != null)
						|| (dataConn.getRecord("Dimensionless-6-0-" + i + "-0") != null)) && in6Enabled) {
					
					IMbusRecord record = dataConn.getRecord("Energy-6-0-" + i + "-0") != null
							? dataConn.getRecord("Energy-6-0-" + i + "-0")
							: (dataConn.getRecord("Volume-6-0-" + i + "-0") != null ? dataConn.getRecord("Volume-6-0-" + i + "-0") : dataConn.getRecord("Dimensionless-6-0-" + i + "-0"));
					if (record != null) {
												
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-0", "Counter IN6");
						meteringMap.put("MeteringValue-" + i + "-" + countKeys + "-1", dataConn.getRecord(record.getKey()).getValueAsString() + " "
								+ dataConn.getRecord(record.getKey()).getUnit());
						countKeys++;
					}
				}
			}
			
			// The key count of the first day that has values is used for all days
			if(countKeysVariables == 0)
				countKeysVariables = countKeys;
		}
		
		// Readers must use exactly this key spelling to get the number of dated days.
		meteringMap.put("MeeterinCountDates", countDates + "");
		// If a later day has more rows than the first day with rows, its extra rows exist in the
		// map beyond this count.
		meteringMap.put("MeteringCountKeys", countKeysVariables + "");

	}
	
	/**
	 * Returns the internal map itself, so changes made by a caller are seen by later callers.
	 */
	public Map<String, String> getMeteringValueMap() {
		
		return meteringMap;
	}
}
