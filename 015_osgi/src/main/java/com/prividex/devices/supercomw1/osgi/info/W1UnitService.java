/*
 * Converts and labels units for W1 and W2 screens: any volume is shown in the device's single
 * fixed volume unit, and other quantities pass through unchanged. Conversions go through
 * BigDecimal and are returned in the caller's own number type. getUnitBinding and getUnitProperty
 * expose the fixed volume unit as an observable property.
 */
package com.prividex.devices.supercomw1.osgi.info;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.tasks.supercomw1.SupercomW1VolumeUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volume;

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

/**
 * Implementation of the UnitService for W1 and W2 devices. Volumes are always reported in the single supported volume
 * unit of the device.
 *
 */
@Component
public class W1UnitService implements FxUnitService {

	/** Class logger */
	protected static final Logger LOG = LoggerFactory.getLogger(W1UnitService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private WXDataConnection dataConn;

	@SuppressWarnings("unchecked")
	public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> unit) {
		if (unit instanceof Volume) {
			// any volume unit is replaced by the device's fixed volume unit
			return (PhysicalQuantity<T>) SupercomW1VolumeUnit.UNIT_0_001_M3;
		}

		// A non-volume unit is returned as given, so the two-argument getValue converts it to
		// itself.
		return unit;
	}

	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
		LOG.debug("Convert {} from {} to {}", value, fromUnit, getUnit(fromUnit));
		// The target unit comes from getUnit, so a volume value is converted to UNIT_0_001_M3.
		return getValue(value, fromUnit, getUnit(fromUnit));
	}

	public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit,
			PhysicalQuantity<U> toUnit) {
		// A null value or unit is not converted, and the value is returned as passed, even when it
		// is null.
		if (value == null || fromUnit == null || toUnit == null) {
			LOG.info("Unit conversion: value or unit was null");
			return value;
		}

		// Building the BigDecimal from the string form keeps a double such as 0.1 as exactly 0.1
		// rather than its binary expansion.
		BigDecimal result = UnitConverter.convert(new BigDecimal(value.toString()), fromUnit, toUnit);
		return getReturnValue(result, value);
	}

	@Override
	public FxUnitService getUnitService(String key) {
		return this;
	}

	/**
	 * Holds the fixed volume unit; it is listed as a dependency in getUnitBinding, so a change to
	 * it re-evaluates every unit binding.
	 */
	private ObjectProperty volumeRecord = new SimpleObjectProperty<>(SupercomW1VolumeUnit.UNIT_0_001_M3);

	@SuppressWarnings("unchecked")
	@Override
	public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(
			ObjectProperty<PhysicalQuantity<T>> unit) {
		return Bindings.createObjectBinding(() -> {
			return getUnit(unit.get());
		}, unit, volumeRecord);
	}

	/**
	 * Narrowing follows BigDecimal's conversions: a result of 12.7 with an Integer input becomes
	 * 12, and 300 with a Byte input keeps the low 8 bits, giving 44. Number types not listed here
	 * get the BigDecimal itself.
	 */
	private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {
		// Keep the same type as the input value instead of returning BigDecimal
		if (Double.class.isAssignableFrom(type.getClass()))
			return (V) (Double) bigResult.doubleValue();

		if (Float.class.isAssignableFrom(type.getClass()))
			return (V) (Float) bigResult.floatValue();

		if (Byte.class.isAssignableFrom(type.getClass()))
			return (V) (Byte) bigResult.byteValue();

		if (Integer.class.isAssignableFrom(type.getClass()))
			return (V) (Integer) bigResult.intValue();

		if (Short.class.isAssignableFrom(type.getClass()))
			return (V) (Short) bigResult.shortValue();

		if (Long.class.isAssignableFrom(type.getClass()))
			return (V) (Long) bigResult.longValue();

		return (V) bigResult;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
		// Volume is the only quantity with a property; every other unit gets null.
		if (unit instanceof Volume)
			return (ObjectProperty<T>) volumeRecord;
		return null;
	}
}
