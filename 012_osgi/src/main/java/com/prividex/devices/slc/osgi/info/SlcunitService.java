/*
 * Unit service that keeps every quantity in the unit it arrives in. getUnit returns its argument,
 * so the two-argument getValue converts from a unit to that same unit. Conversion runs through
 * UnitConverter on a BigDecimal copy of the value, and getReturnValue then turns the result back
 * into the caller's boxed number type. getUnitService returns this same instance for any key.
 */
package com.prividex.devices.slc.osgi.info;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;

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
public class SlcunitService implements FxUnitService {
	protected static final Logger						LOG						= LoggerFactory
																						.getLogger(SlcunitService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperlinkCDataConnection					dataConn;

	@Override
	public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> unit) {
		// An identity mapping: no preferred unit is ever substituted.
		return unit;
	}

	@Override
	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
		LOG.debug("Convert {} from {} to {}", value, fromUnit, getUnit(fromUnit));
		return getValue(value, fromUnit, getUnit(fromUnit));
	}

	@Override
	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit,
			PhysicalQuantity<U> toUnit) {

		// If the value or either unit is null, no conversion happens and the value is returned as
		// given, which may itself be null.
		if (value == null || fromUnit == null || toUnit == null) {
			LOG.info("Unit conversion: value or unit was null");
			return value;
		}

		// The BigDecimal is built from value.toString(), so a Double such as 0.1 is converted from
		// its decimal text rather than its binary expansion.
		BigDecimal result = UnitConverter.convert(new BigDecimal(value.toString()), fromUnit, toUnit);

		return getReturnValue(result, value);
	}

	@Override
	public FxUnitService getUnitService(String key) {
		return this;
	}

	public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
		return null;
	}

	/**
	 * Used only as a dependency of getUnitBinding. Nothing here changes it, so it never triggers a
	 * recompute.
	 */
	private ObjectProperty<PhysicalQuantity<?>>	volumeRecord	= new SimpleObjectProperty<PhysicalQuantity<?>>(
			Volumes.CUBIC_METER);


	@Override
	public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(
			ObjectProperty<PhysicalQuantity<T>> unit) {
		// The binding recomputes when unit changes, and its value is the unit itself, since
		// getUnit is the identity.
		return Bindings.createObjectBinding(() -> getUnit(unit.get()), unit, volumeRecord);
	}

	/**
	 * Narrows the BigDecimal to the boxed type of the input. For example, an Integer whose
	 * converted result is 5.7 comes back as 5, because intValue truncates. Any type not listed
	 * falls through as the BigDecimal cast to V.
	 */
	private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {
		if (Double.class.isAssignableFrom(type.getClass())) {
			return (V) Double.valueOf(bigResult.doubleValue());
		} else if (Float.class.isAssignableFrom(type.getClass())) {
			return (V) Float.valueOf(bigResult.floatValue());
		} else if (Byte.class.isAssignableFrom(type.getClass())) {
			return (V) Byte.valueOf(bigResult.byteValue());
		} else if (Integer.class.isAssignableFrom(type.getClass())) {
			return (V) Integer.valueOf(bigResult.intValue());
		} else if (Short.class.isAssignableFrom(type.getClass())) {
			return (V) Short.valueOf(bigResult.shortValue());
		} else if (Long.class.isAssignableFrom(type.getClass())) {
			return (V) Long.valueOf(bigResult.longValue());
		}
		return (V) bigResult;
	}
}
