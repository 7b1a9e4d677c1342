/*
 * Implements FxUnitService so that each unit is shown as itself: getUnit returns its argument, so
 * the one-argument getValue converts a value into its own unit through UnitConverter and hands it
 * back in the same boxed Number type. getUnitService returns this instance for every key.
 * getUnitBinding recomputes whenever the given unit property or volumeRecord changes.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class SQ1unitService implements FxUnitService {
	protected static final Logger LOG = LoggerFactory.getLogger(SQ1unitService.class);
	/**
	 * Mandatory static reference, so Declarative Services activates this component only while an
	 * SQ1DataConnection is bound.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection dataConn;
	@Override
	public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> unit) {
		return unit;
	}

	@Override
	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
		LOG.debug("Convert {} from {} to {}", value, fromUnit, getUnit(fromUnit));
		// Because getUnit returns fromUnit unchanged, source and target units are equal here and
		// the value is only round-tripped through BigDecimal.
		return getValue(value, fromUnit, getUnit(fromUnit));
	}

	@Override
	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {
		// A null value or unit is not converted, and the input comes back as given, so a null
		// value returns null.
		if(value == null || fromUnit == null || toUnit == null) {
			LOG.info("Unit conversion: value or unit was null");
			return value;
		}
		// Parsing toString() keeps the decimal text form, e.g. Double 0.1 becomes BigDecimal 0.1
		// and not its binary expansion; NaN or Infinity text makes the BigDecimal constructor
		// throw NumberFormatException.
		BigDecimal result = UnitConverter.convert(new BigDecimal(value.toString()), fromUnit, toUnit);
		return getReturnValue(result, value);
	}
	
	@Override
	public FxUnitService getUnitService(String key) {
		return this;
	}

	/**
	 * Starts at cubic metres and serves only as an extra dependency that re-triggers unit
	 * bindings.
	 */
	private ObjectProperty volumeRecord = new SimpleObjectProperty(Volumes.CUBIC_METER);
	public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(ObjectProperty<PhysicalQuantity<T>> unit){
		return Bindings.createObjectBinding(()->getUnit(unit.get()), unit, volumeRecord);
	}
	
	/**
	 * Matches the result to the input's boxed class; integral types truncate the fraction and may
	 * wrap, e.g. an Integer input with a 2.7 result gives 2, and any other Number type gets the
	 * BigDecimal itself.
	 */
	private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {
		if(Double.class.isAssignableFrom(type.getClass()))
			return (V) Double.valueOf(bigResult.doubleValue());
		else if(Float.class.isAssignableFrom(type.getClass()))
			return (V) Float.valueOf(bigResult.floatValue());
		else if(Byte.class.isAssignableFrom(type.getClass()))
			return (V) Byte.valueOf(bigResult.byteValue());
		else if(Integer.class.isAssignableFrom(type.getClass()))
			return (V) Integer.valueOf(bigResult.intValue());
		else if(Short.class.isAssignableFrom(type.getClass()))
			return (V) Short.valueOf(bigResult.shortValue());
		else if(Long.class.isAssignableFrom(type.getClass()))
			return (V) Long.valueOf(bigResult.longValue());
		else
			return (V) bigResult;
	}

	@Override
	public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
		return null;
	}
}
