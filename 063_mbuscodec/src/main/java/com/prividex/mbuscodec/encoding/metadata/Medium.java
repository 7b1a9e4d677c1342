/*
 * Behaves like an enum of device media: each Medium pairs a string id with an EN13757_DeviceType
 * and reports that type's numeric code. Named constants record themselves in allValues as they are
 * built. The static block runs after all of them. It indexes them by code, keeps the standard ones
 * separately and fills every still-unmapped code from 0 to 255 with a generic instance. All
 * lookups read these tables, so they are complete only after class initialisation.
 */
package com.prividex.mbuscodec.encoding.metadata;

import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Medium implements MbusEnum {
	/**
	 * Code-to-Medium index filled by the static block; afterwards it holds an entry for every code
	 * 0..255 plus any named constant whose code lies outside that range.
	 */
	private static Map<Long, Medium> mapValues = new HashMap<Long, Medium>();
	/**
	 * Holds only named constants whose device type appears in
	 * EN13757_DeviceType.getStandardValues(); the generated devicetype_ entries are never added.
	 */
	private static Map<Long, Medium> standardValues = new HashMap<Long, Medium>();
	/**
	 * Each constructor call, including those for generated codes, takes the next slot, so the
	 * capacity must cover both named and generated instances or class initialisation fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Medium[] allValues = new Medium[257]; // increase if more mediums are introduced
	private static int maxIndex = 0;
	
	public static final Medium UNCHANGED = new Medium ("unchanged", EN13757_DeviceType.DEVICETYPE_ANY);
	public static final Medium OTHER = new Medium ("other", EN13757_DeviceType.OTHER);
	public static final Medium OIL = new Medium ("oil", EN13757_DeviceType.OIL);
	public static final Medium ELECTRICITY = new Medium ("electricity", EN13757_DeviceType.ELECTRICITY);
	public static final Medium GAS = new Medium ("gas", EN13757_DeviceType.GAS);
	public static final Medium HEAT = new Medium ("heat", EN13757_DeviceType.HEAT);
	public static final Medium STEAM = new Medium ("steam", EN13757_DeviceType.STEAM);
	public static final Medium WARM_WATER = new Medium ("warmwater", EN13757_DeviceType.WARM_WATER);
	public static final Medium WATER = new Medium ("water", EN13757_DeviceType.WATER);
	public static final Medium HCA = new Medium ("hca", EN13757_DeviceType.HCA);
	public static final Medium COMPRESSED_AIR = new Medium ("compressedair", EN13757_DeviceType.COMPRESSED_AIR);
	public static final Medium COOLING_RETURN = new Medium ("coolingreturn", EN13757_DeviceType.COOLING_RETURN);
	public static final Medium COOLING_FLOW = new Medium ("coolingflow", EN13757_DeviceType.COOLING_FLOW);
	public static final Medium HEAT_FLOW = new Medium ("heatflow", EN13757_DeviceType.HEAT_FLOW);
	public static final Medium HEAT_COOLING = new Medium ("heatcooling", EN13757_DeviceType.HEAT_COOLING);
	public static final Medium SYSTEMCOMPONENT = new Medium ("systemcomponent", EN13757_DeviceType.SYSTEMCOMPONENT);
	public static final Medium CALORIFIC = new Medium ("calorific", EN13757_DeviceType.CALORIFIC);
	public static final Medium HOT_WATER = new Medium ("hotwater", EN13757_DeviceType.HOT_WATER);
	public static final Medium COLD_WATER = new Medium ("coldwater", EN13757_DeviceType.COLD_WATER);
	public static final Medium DUALREGISTER_WATER = new Medium ("dualregisterwater", EN13757_DeviceType.DUALREGISTER_WATER);
	public static final Medium PRESSURE = new Medium ("pressure", EN13757_DeviceType.PRESSURE);
	public static final Medium AD_CONVERTER = new Medium ("adconverter", EN13757_DeviceType.AD_CONVERTER);
	public static final Medium SMOKE_DETECTOR = new Medium ("smokedetector", EN13757_DeviceType.SMOKE_DETECTOR);
	public static final Medium ROOM_SENSOR = new Medium ("roomsensor", EN13757_DeviceType.ROOM_SENSOR);
	public static final Medium GAS_DETECTOR = new Medium ("gasdetector", EN13757_DeviceType.GAS_DETECTOR);
	public static final Medium ELECTRICITY_BREAKER = new Medium ("electricitybreaker", EN13757_DeviceType.ELECTRICITY_BREAKER);
	public static final Medium VALVE = new Medium ("valve", EN13757_DeviceType.VALVE);
	public static final Medium CUSTOMER_UNIT = new Medium ("customerunit", EN13757_DeviceType.CUSTOMER_UNIT);
	public static final Medium WASTE_WATER = new Medium ("wastewater", EN13757_DeviceType.WASTE_WATER);
	public static final Medium GARBAGE = new Medium ("garbage", EN13757_DeviceType.GARBAGE);
	public static final Medium CARBON_DIOXIDE = new Medium ("carbondioxide", EN13757_DeviceType.CARBON_DIOXIDE);
	public static final Medium COMMUNICATION_CONTROLLER = new Medium ("communicationcontroller", EN13757_DeviceType.COMMUNICATION_CONTROLLER);
	public static final Medium UNIDIRECTIONAL_REPEATER = new Medium ("unidirectionalrepeater", EN13757_DeviceType.UNIDIRECTIONAL_REPEATER);
	public static final Medium BIDIRECTIONAL_REPEATER = new Medium ("bidirectionalrepeater", EN13757_DeviceType.BIDIRECTIONAL_REPEATER);
	public static final Medium RADIO_CONVERTER_SYSTEM = new Medium ("radioconvertersystem", EN13757_DeviceType.RADIO_CONVERTER_SYSTEM);
	public static final Medium RADIO_CONVERTER_METER = new Medium ("radioconvertermeter", EN13757_DeviceType.RADIO_CONVERTER_METER);
	public static final Medium UNKNOWN = new Medium ("unknown", EN13757_DeviceType.UNKNOWN);
	
	
	private final String id;
	private final EN13757_DeviceType value;
	
	/**
	 * Records the instance in the next allValues slot only; it joins mapValues and standardValues
	 * later, when the static block scans the array.
	 */
	public Medium(final String idStr, final EN13757_DeviceType devType) {
		id = idStr;
		value = devType;
		allValues[maxIndex++] = this;
	}
	
	public static Medium fromValue(final long value) {
		return mapValues.get(value);
	}
	
	/**
	 * Returns the trimmed array of every instance: named constants first in declaration order,
	 * then the generated devicetype_ entries in ascending code.
	 */
	public static Medium[] values() {
		return allValues;
	}
	
	public static Collection<Medium> getStandardValues() {
		return standardValues.values();
	}
	
	static {
		for (Medium value : allValues) {
			if (value  == null) 
				continue;
			
			// Two named constants that share a device code abort class initialisation instead of
			// letting the later one replace the earlier.
			if (fromValue(value.value.getValue()) != null) {
				throw new RuntimeException("Duplicate medium value " + value.value);
			}
			
			mapValues.put((long)value.value.getValue(), value);
			
			if (EN13757_DeviceType.getStandardValues().contains(value.value))
				standardValues.put((long)value.value.getValue(), value);
		}

		// Gives every unmapped code from 0 to 255 a generic Medium with the id devicetype_ plus
		// the code, for example devicetype_200. Each one also enters allValues through the
		// constructor.
		for (int ix = 0; ix < 256; ix++)
			if (fromValue(ix) == null)
				mapValues.put((long)ix, new Medium("devicetype_" + ix, EN13757_DeviceType.fromValue(ix)));

		// trim the unused slots of the array
		allValues = Arrays.copyOf(allValues, maxIndex);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getValue() {
		return value.getValue();
	}
	
	/**
	 * Throws NullPointerException when no Medium maps to v, which after initialisation means a
	 * code outside 0..255 that no named constant uses.
	 */
	public static String getId(final long v) {
		return mapValues.get(v).getId();
	}
	
	/**
	 * Both toString() and name() report the device type's text, not the id, so named and generated
	 * Medium values print as their EN13757_DeviceType.
	 */
	@Override
	public String toString() {
		return value.toString();
	}
	
	public String name() {
		return value.name();
	}	
}
