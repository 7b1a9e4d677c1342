/*
 * Converts numeric readings between physical units for the HCA device screens and returns the same
 * number type the caller passed in. getUnit returns the unit it is given, so the two-argument
 * getValue converts a value to its own unit. The three-argument form converts through
 * UnitConverter on a BigDecimal and then narrows the result. getUnitBinding wraps the same lookup
 * in a JavaFX binding that also watches a volume-unit property.
 */
package com.prividex.devices.hca.osgi.info;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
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

/**
 * Without a service attribute, Declarative Services registers this component under its directly
 * implemented interface, FxUnitService.
 */
@Component
public class HCAUnitService implements FxUnitService {

	protected static final Logger LOG = LoggerFactory.getLogger(HCAUnitService.class);
	
	/**
	 * Static and mandatory: the component is not activated until an HCADataConnection is bound,
	 * and it is restarted if that binding is replaced.
	 */
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private HCADataConnection dataConn;
	
	@Override
	public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> unit) {
		return unit;
	}

	@Override
	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
		// Source and target units in this log line are always the same object, because getUnit
		// returns its argument.
		LOG.debug("Convert {} from {} to {}", value, fromUnit, getUnit(fromUnit)); 
		return getValue(value,fromUnit,getUnit(fromUnit));
	}
	@Override
	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {

		// Any null argument skips conversion and returns the input unchanged, so a null value
		// stays null.
		if(value==null || fromUnit == null || toUnit == null) {
			LOG.info("Unit conversion: value or unit was null");
			return value;
		}
			
		// Going through toString keeps the decimal text, so a Double 0.1 enters as exactly 0.1
		// rather than its binary expansion. A Double NaN or Infinity makes the BigDecimal
		// constructor throw NumberFormatException.
		BigDecimal result = UnitConverter.convert(new BigDecimal(value.toString()),fromUnit,toUnit);

		// Convert to output value
		return getReturnValue(result,value);
	}

	@Override
	public FxUnitService getUnitService(String key) {
		return this;
	}
	
	/**
	 * Starts as cubic metre and is a dependency of every binding returned by getUnitBinding, so
	 * setting it makes those bindings recompute.
	 */
	private ObjectProperty<Volumes> volumeRecord = new SimpleObjectProperty<Volumes>(Volumes.CUBIC_METER);


	@Override
	public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding( ObjectProperty<PhysicalQuantity<T>> unit) {
		return Bindings.createObjectBinding( () -> getUnit(unit.get()),(Observable)unit, volumeRecord);
		
	}

	/**
	 * Narrows the BigDecimal back to the runtime class of the input so callers get the type they
	 * passed; narrowing to Byte, Integer, Short or Long drops fractions and can wrap on overflow.
	 */
	private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {

		// The wrapper classes are final, so each isAssignableFrom test is an exact class match.
		// For example, an Integer 3 whose conversion yields 3.7 comes back as Integer 3.
		if(Double.class.isAssignableFrom(type.getClass())) {
			return (V) ((Double)bigResult.doubleValue());
		}

		if(Float.class.isAssignableFrom(type.getClass())) {
			return (V) ((Float)bigResult.floatValue());
		}
		if(Byte.class.isAssignableFrom(type.getClass())) {
			return (V) ((Byte)bigResult.byteValue());
		}
		if(Integer.class.isAssignableFrom(type.getClass())) {
			return (V) ((Integer)bigResult.intValue());
		}
		if(Short.class.isAssignableFrom(type.getClass())) {
			return (V) ((Short)bigResult.shortValue());
		}
		if(Long.class.isAssignableFrom(type.getClass())) {
			return (V) ((Long)bigResult.longValue());
		}

		// Any other number type gets the BigDecimal itself
		return (V) bigResult;
	}

	@Override
	public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
		return null;
		
	}

}
