/*
 * Supplies unit conversion for W2L screens with one fixed volume display unit. getUnit maps any
 * volume to SupercomW1VolumeUnit.UNIT_0_001_M3 and leaves other quantities alone. getValue
 * converts a number into that target unit through BigDecimal and returns it in the input's boxed
 * type. getUnitBinding exposes the same mapping as a binding, and getUnitService returns this one
 * service for every key.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.tasks.supercomw1.SupercomW1VolumeUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volume;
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

@Component()
public class W2LunitService implements FxUnitService {
    protected static final Logger LOG = LoggerFactory.getLogger(W2LunitService.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomWXLDataConnection dataConn;

    @Override
    public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> unit) {
        // Any Volume, whatever its scale, maps to the same unit. The cast is needed because that
        // constant's type does not carry T.
        if(unit instanceof Volume) {
            return (PhysicalQuantity<T>) SupercomW1VolumeUnit.UNIT_0_001_M3;
        }
        return unit;
    }

    @Override
    public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
        // The target comes from getUnit, so a non-volume value is converted to its own unit.
        LOG.debug("Convert {} from {} to {}",value,fromUnit,getUnit(fromUnit));
        return getValue(value, fromUnit, getUnit(fromUnit));
    }

    public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {

        // A null value or either null unit returns the input unchanged instead of converting.
        if( value == null || fromUnit == null || toUnit == null ) {
            LOG.info("Unit conversion: value or unit was null");
            return value;
        }

        // Going through toString keeps the decimal text of Double and Float inputs; for example,
        // 0.1 becomes BigDecimal 0.1 rather than its binary expansion.
        BigDecimal result = UnitConverter.convert( new BigDecimal(value.toString()), fromUnit, toUnit);
        return getReturnValue(result, value);
    }

    @Override
    public FxUnitService getUnitService(String key) {
        return this;
    }

    private ObjectProperty volumeRecord = new SimpleObjectProperty(Volumes.CUBIC_METER);

    public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(ObjectProperty<PhysicalQuantity<T>> unit) {

        // Both unit and volumeRecord are dependencies, so a change to either recomputes the mapped
        // unit.
        return Bindings.createObjectBinding(() -> {
            return getUnit(unit.get());
        }, unit, volumeRecord);

    }


    /**
     * Gives the result back in the same boxed type as the input; unlisted types fall through and
     * get the BigDecimal itself. The byte, integer, short and long branches drop any
     * fraction.
     */
    private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {
        // Precondition: type is non-null, since its runtime class is read; getValue screens nulls
        // before calling.
        if (Double.class.isAssignableFrom(type.getClass())) {
            return (V) (Double) bigResult.doubleValue();

        } else if (Float.class.isAssignableFrom(type.getClass())) {
            return (V) (Float) bigResult.floatValue();

        } else if (Byte.class.isAssignableFrom(type.getClass())) {
            return (V) (Byte) bigResult.byteValue();

        } else if (Integer.class.isAssignableFrom(type.getClass())) {
            // Example: a result of 12.7 for an Integer input returns 12. A result beyond int range
            // keeps only its low 32 bits after the fraction is dropped.
            return (V) (Integer) bigResult.intValue();

        } else if (Short.class.isAssignableFrom(type.getClass())) {
            return (V) (Short) bigResult.shortValue();

        } else if (Long.class.isAssignableFrom(type.getClass())) {
            return (V) (Long) bigResult.longValue();

        } else {
            return (V) bigResult;
        }
    }

    public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
        return null;
    }
}
