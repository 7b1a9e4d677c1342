/*
 * Supplies unit lookups, value conversion and JavaFX unit bindings for SupercomP records as an
 * OSGi FxUnitService. Most records are served by the outer service. Its getUnit returns the key
 * unchanged, so its conversions run from a unit to itself. getUnitService routes the records of
 * input channels 1 and 2 to one of two inner services, each holding a settable pulse-factor unit
 * and quantity unit that its bindings follow. Both levels convert through UnitConverter on
 * BigDecimal, and getReturnValue hands the result back in the caller's number type.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.tasks.supercomp.SupercomPEncoderConstants;
import com.prividex.tasks.supercomp.SupercomPInputPulseFactorDisplayUnit;
import com.prividex.tasks.supercomp.SupercomPInputUnit;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.Duration;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulseFactor;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.VolumePulseFactor;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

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
public class SupercomPUnitService implements FxUnitService, SupercomPEncoderConstants {
    protected static final Logger LOG = LoggerFactory.getLogger(SupercomPUnitService.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomPDataConnection dataConn;

    /**
     * Per-channel unit service. Its two properties are shared by every record routed to the same
     * channel, so one setPfUnit or setUnit call changes the unit that all of those records report
     * and convert to.
     */
    public class SupercomPInputUnitService implements FxUnitService {
        
        private ObjectProperty<PhysicalQuantity<?>> myPfUnit = new SimpleObjectProperty<>();
        private ObjectProperty<PhysicalQuantity<?>> myUnit = new SimpleObjectProperty<>();
        private String myName;
        
        
        /**
         * Starts at the kilowatt-hour-per-pulse factor and the 0.1 kWh unit and keeps them until a
         * setter replaces them.
         */
        public SupercomPInputUnitService(String name) {
            myName = name;
            myPfUnit.set(SupercomPInputPulseFactorDisplayUnit.PF_1_0_KILO_WATT_HOUR_PER_PULSE);
            myUnit.set(SupercomPInputUnit.UNIT_0_1_kWh);
        }
        
        /**
         * Setting the property invalidates every binding from getUnitBinding, which then
         * recomputes with the new pulse factor.
         */
        public void setPfUnit(PhysicalQuantity<PulseFactor> pfUnit) {
            LOG.debug("Set PF unit {} from {} to {}", myName, myPfUnit, pfUnit);
            myPfUnit.set(pfUnit);
        }
        
        public void setUnit(PhysicalQuantity<?> unit) {
            myUnit.set(unit);
        }
        
        @Override
        public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> key) {
            // Pulse-factor types are tested before Volume, Energy and Mass, so a key that matches
            // both groups gets the pulse-factor unit. A key of any other kind, such as Duration,
            // comes back unchanged, so its values convert to themselves.
            if ((key instanceof VolumePulseFactor) || (key instanceof EnergyPulseFactor) || (key instanceof MassPulseFactor)) {
                return (PhysicalQuantity<T>) myPfUnit.get();
            } else if ((key instanceof Volume) || (key instanceof Energy) || (key instanceof Mass)) {
                return (PhysicalQuantity<T>) myUnit.get();
            }
            return key;
        }

        @Override
        public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> valueUnit) {
            // The target is the channel unit for the value's quantity. For example, an Energy
            // value converts from its own unit into whatever myUnit holds, which is the 0.1 kWh
            // unit by default.
            return getValue(value, valueUnit, getUnit(valueUnit));
        }

        @Override
        public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> valueUnit, PhysicalQuantity<U> fromUnit) {
            // Any null argument returns the value untouched, so a null value comes back as null
            // instead of raising an exception.
            if ((value == null) || (valueUnit == null) || (fromUnit == null)) {
                LOG.info("Unit conversion: value ({}) or unit ({} {}) was null", value, valueUnit, fromUnit);
                return value;
            }
            LOG.debug("Convert {} from {} to {}", value, valueUnit, getUnit(valueUnit));
            // UnitConverter converts from valueUnit into the third parameter, so here fromUnit is
            // the target unit.
            BigDecimal bigResult = UnitConverter.convert(new BigDecimal(value.toString()), valueUnit, fromUnit);
            return getReturnValue(bigResult, value);
        }
        
        @Override
        public FxUnitService getUnitService(String unitRecordKey) {
            // Record keys are resolved by the outer instance, so asking a channel service for any
            // record's service gives the same answer as asking the outer service.
            return SupercomPUnitService.this.getUnitService(unitRecordKey);
        }

        @Override
        public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(ObjectProperty<PhysicalQuantity<T>> unitType) {
            if (unitType == null) return null;
            // The binding depends on unitType and both channel properties, so the bound unit
            // follows a change of quantity as well as setPfUnit or setUnit. A null property yields
            // no binding.
            return Bindings.createObjectBinding(
                () -> getUnit(unitType.get()), 
                new Observable[] {
                    unitType,
                    myPfUnit,
                    myUnit
                });
        }

        @Override
        public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
            return null;
        }
        
    }
    
    /**
     * One channel service per input channel, created with the component. The names appear only in
     * the debug log of setPfUnit.
     */
    SupercomPInputUnitService pf1UnitService = new SupercomPInputUnitService("1");
    SupercomPInputUnitService pf2UnitService = new SupercomPInputUnitService("2");

    @Override
    public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> key) {
        // Identity mapping: records not routed to a channel service keep the unit they arrive in.
        return key;
    }

    @Override
    public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
        LOG.debug("Convert {} from {} to {}", value, fromUnit, getUnit(fromUnit));
        // Because getUnit returns fromUnit itself, the conversion runs from a unit to the same
        // unit.
        return getValue(value, fromUnit, getUnit(fromUnit));
    }

    public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {
        if ((value == null) || (fromUnit == null) || (toUnit == null)) {
            LOG.info("Unit conversion: value or unit was null");
            return value;
        }
        BigDecimal bigResult = UnitConverter.convert(new BigDecimal(value.toString()), fromUnit, toUnit);
        return getReturnValue(bigResult, value);
    }
    
    // Records of input channel 1 and 2 have their own unit services
    @Override
    public FxUnitService getUnitService(String unitRecordKey) {
        // Keys are compared as literal.equals(key), so a null or unlisted key matches none and
        // falls through to this outer service. The six keys ending in -1-0-0-0 cover channel 1's
        // per-pulse factors and quantities, and the six ending in -2-0-0-0 cover channel 2.
        if ("Volume_PerInputPulseOnChannel0-1-0-0-0".equals(unitRecordKey)
                || "Energy_PerInputPulseOnChannel0-1-0-0-0".equals(unitRecordKey)
                || "Mass_PerInputPulseOnChannel0-1-0-0-0".equals(unitRecordKey)
                || "Volume-1-0-0-0".equals(unitRecordKey)
                || "Energy-1-0-0-0".equals(unitRecordKey)
                || "Mass-1-0-0-0".equals(unitRecordKey)) {
            return pf1UnitService;
        } else if ("Volume_PerInputPulseOnChannel0-2-0-0-0".equals(unitRecordKey)
                || "Energy_PerInputPulseOnChannel0-2-0-0-0".equals(unitRecordKey)
                || "Mass_PerInputPulseOnChannel0-2-0-0-0".equals(unitRecordKey)
                || "Volume-2-0-0-0".equals(unitRecordKey)
                || "Energy-2-0-0-0".equals(unitRecordKey)
                || "Mass-2-0-0-0".equals(unitRecordKey)) {
            return pf2UnitService;
        }
        return this;
    }

    /**
     * Shared unit property for Volume, also handed out by getUnitProperty for dimensionless
     * quantities.
     */
    private ObjectProperty<PhysicalQuantity<?>> volumeRecord = new SimpleObjectProperty<>(Volumes.CUBIC_METER);  
    private ObjectProperty<PhysicalQuantity<?>> durationRecord = new SimpleObjectProperty("1");  
    /**
     * Holds one property per quantity, created on first request by either getUnitBinding or
     * getUnitProperty. A binding and a property obtained for the same quantity therefore refer to
     * the same entry. Lookup uses the quantity's equals and hashCode.
     */
    Map<PhysicalQuantity, ObjectProperty<PhysicalQuantity<?>>> bindingMap = new HashMap<>();

    @Override
    public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(ObjectProperty<PhysicalQuantity<T>> unitType) {
        if ((Object) unitType instanceof Volume) {
            return Bindings.createObjectBinding(
                () -> getUnit(unitType.get()), 
                new Observable[] {
                    unitType,
                    volumeRecord
                });
        } else if ((Object) unitType instanceof Duration) {
            return Bindings.createObjectBinding(
                () -> getUnit(unitType.get()), 
                new Observable[] {
                    unitType,
                    durationRecord
                });
        } else if (!((Object) unitType instanceof Dimensionless)) {
            // The map is searched with the quantity unitType holds at call time. The binding's
            // dependency on that entry is fixed then, although its value re-reads unitType on each
            // recompute.
            if (bindingMap.containsKey(unitType.get())) {
                return Bindings.createObjectBinding(
                        () -> getUnit(unitType.get()), 
                        new Observable[] {
                            unitType,
                            bindingMap.get(unitType.get())
                        });
            }
            // The new property starts out holding the quantity itself, which matches what the
            // identity getUnit returns.
            ObjectProperty<PhysicalQuantity<?>> newRecord = new SimpleObjectProperty<>(unitType.get());  
            bindingMap.put(unitType.get(), newRecord);
            ObjectBinding<PhysicalQuantity<T>> result = Bindings.createObjectBinding(
                    () -> getUnit(unitType.get()), 
                    new Observable[] {
                        unitType,
                        newRecord
                    });
            return result;
        }
        // Dimensionless types get no binding, so callers receive null.
        return null;
    }   

    /**
     * Turns the BigDecimal back into the boxed type of the input value using BigDecimal's
     * narrowing methods. These drop the fraction and, when the result is out of range, keep only
     * the low-order bits. For example, a result of 2.7 becomes Integer 2 for an Integer input and
     * Double 2.7 for a Double input. Any other Number type gets the BigDecimal itself. value must
     * not be null, and both callers check that first.
     */
    private <V extends Number> V getReturnValue(BigDecimal bigResult, V value) {
        if (Double.class.isAssignableFrom(value.getClass())) {
            return (V) Double.valueOf(bigResult.doubleValue());
        } else if (Float.class.isAssignableFrom(value.getClass())) {
            return (V) Float.valueOf(bigResult.floatValue());
        } else if (Byte.class.isAssignableFrom(value.getClass())) {
            return (V) Byte.valueOf(bigResult.byteValue());
        } else if (Integer.class.isAssignableFrom(value.getClass())) {
            return (V) Integer.valueOf(bigResult.intValue());
        } else if (Short.class.isAssignableFrom(value.getClass())) {
            return (V) Short.valueOf(bigResult.shortValue());
        } else if (Long.class.isAssignableFrom(value.getClass())) {
            return (V) Long.valueOf(bigResult.longValue());
        }
        return  (V) bigResult;
    }

    @Override
    public <U extends PhysicalQuantity<?>> ObjectProperty<U> getUnitProperty(PhysicalQuantity<U> unit) {
        // Volume and dimensionless quantities share volumeRecord, so a change made through one is
        // seen through the other.
        if (unit instanceof Volume) {
            return (ObjectProperty<U>) volumeRecord;
        } else if (!(unit instanceof Dimensionless)) {
            // A dimensionful quantity gets its own property registered in the map when first seen,
            // and the method returns that property.
            if (bindingMap.containsKey(unit)) {
                return (ObjectProperty<U>) bindingMap.get(unit);
            }
            ObjectProperty<PhysicalQuantity<?>> newRecord = new SimpleObjectProperty<>(unit);  
            bindingMap.put(unit, newRecord);
            return (ObjectProperty<U>) (Object) newRecord;
        }
        return (ObjectProperty<U>) volumeRecord;
    }
}
