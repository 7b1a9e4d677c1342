/*
 * Volume units expressed as multiples of the litre, built from VolumeConstants with no offset. A
 * static block registers some of the constants by label in a map so fromUnitString can resolve
 * them. An unknown or unregistered label returns null.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Volumes extends SimpleBaseUnit<Volume> implements Volume , VolumeConstants {

	static Map<String, SimpleBaseUnit<Volume>> fromUnitMap = new HashMap<String, SimpleBaseUnit<Volume>>();
	
	public static Volumes MILLILITRE = new Volumes(new BigDecimal(MILLILITRES_MULTIPLIER),"ml");
	public static Volumes LITRE = new Volumes(new BigDecimal(LITRES_MULTIPLIER),"l");
	public static Volumes HECTOLITRE = new Volumes(new BigDecimal(HECTOLITRES_MULTIPLIER),"hl");
	
	public static Volumes IMPERIAL_GALLON = new Volumes(new BigDecimal(IMPERIAL_GALLON_MULTIPLIER),"imp gal");
	/**
	 * 2 gal gives a base of 7.570823568 l, which CUBIC_METER.fromBaseUnit divides by 1000 to get
	 * 0.007570823568 m3.
	 */
	public static Volumes US_GALLON = new Volumes(new BigDecimal(US_GALLON_MULTIPLIER),"gal");
	public static Volumes US_KILO_GALLON = new Volumes(new BigDecimal(US_KILO_GALLON_MULTIPLIER),"kgal");
	
	public static Volumes CUBIC_FOOT = new Volumes(new BigDecimal(CUBIC_FOOT_MULTIPLIER),"ft3");
	public static Volumes CUBIC_INCH = new Volumes(new BigDecimal(CUBIC_INCH_MULTIPLIER),"in3");
	public static Volumes CUBIC_METER = new Volumes(new BigDecimal(CUBIC_METER_MULTIPLIER),"m3");
	
	static {
		// Only the labels put in the map here are found by fromUnitString. The hl, imp gal, ft3
		// and in3 labels are not found, though their constants still convert when used directly.
		toUnitMap(MILLILITRE);
		toUnitMap(LITRE);
		toUnitMap(US_GALLON);
		toUnitMap(US_KILO_GALLON);
		toUnitMap(CUBIC_METER);
	}

	private Volumes(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}
	
	protected static void toUnitMap( final SimpleBaseUnit<Volume> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}

	public static PhysicalQuantity<Volume> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

}
