/*
 * Maps each physical quantity to the unit currently chosen for it and converts numbers into that
 * unit through UnitConverter. The outer service reads six ChoiceBox selections, one per quantity
 * kind. Per-input services read the unit and pulse-factor unit of one of six inputs, and Activate
 * keeps those in step with integer properties. getUnitService routes a key either to the matching
 * per-input service, which is created once and cached, or to the outer service. Conversions run in
 * BigDecimal, and the result comes back as the same boxed Number type the caller passed in.
 */
package com.prividex.fuji.osgi.units.impl;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.supercal5.Supercal5EnergyUnit;
import com.prividex.tasks.supercal5.Supercal5FlowDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5InputPulseFactorDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5InputUnit;
import com.prividex.tasks.supercal5.Supercal5PowerDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5TemperatureDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5VolumePulseFactorDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5VolumeUnit;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.DimensionlessPulseFactor;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.Flow;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Power;
import com.prividex.units.conversion.Temperature;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.UnitService;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.VolumePulseFactor;

import java.math.BigDecimal;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as both a UnitService and an FxUnitService, so consumers of either interface get this
 * same component instance.
 */
@Component(service = { UnitService.class, FxUnitService.class } )
public class Sc5UnitService implements FxUnitService {

    protected static final Logger LOG = LoggerFactory.getLogger(Sc5UnitService.class);

    // Each ChoiceBox holds the selected target unit for one quantity kind, and its annotation
    // carries a record key. getUnit, getUnitProperty and getUnitBinding read only the value
    // property of each box, never its items.
    @BoundMBusRecord("DeviceSpecificValue0-0-0-0-0")
    private ChoiceBox<Supercal5EnergyUnit> energyRecord = new ChoiceBox<>();
    @BoundMBusRecord("DeviceSpecificValue1-0-0-0-0")
    private ChoiceBox<Supercal5VolumeUnit> volumeRecord = new ChoiceBox<>();
    @BoundMBusRecord("DeviceSpecificValue32-0-0-0-0")
    private ChoiceBox<Supercal5TemperatureDisplayUnit> temperatureDisplayRecord = new ChoiceBox<>();
    @BoundMBusRecord("DeviceSpecificValue34-0-0-0-0")
    private ChoiceBox<Supercal5PowerDisplayUnit> powerDisplayRecord = new ChoiceBox<>();
    @BoundMBusRecord("DeviceSpecificValue33-0-0-0-0")
    private ChoiceBox<Supercal5FlowDisplayUnit> flowDisplayRecord = new ChoiceBox<>();
    @BoundMBusRecord("DeviceSpecificValue35-0-0-0-0")
    private ChoiceBox<Supercal5VolumePulseFactorDisplayUnit> volumePulseFactorDisplayRecord = new ChoiceBox<>();

    // Integer code and enum form of input 1's unit. The annotated int is the raw value, and
    // Activate derives the object property beside it through fromIntegerValue. A direct write to
    // the object property is replaced at the next change of the int.
    @BoundMBusRecord("DeviceSpecificValue0-1-0-0-0")
    private IntegerProperty input1unitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputUnit> input1unit = new SimpleObjectProperty<>();
    // Same pairing for input 1's pulse-factor unit: the annotated int is the source, and the
    // object property is derived from it.
    @BoundMBusRecord("DeviceSpecificValue36-1-0-0-0")
    private IntegerProperty input1pulseFactorUnitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> input1pulseFactorUnit = new SimpleObjectProperty<>();

    // The same int-plus-object pairing, for both the unit and the pulse-factor unit, is repeated
    // for inputs 2 to 6.
    @BoundMBusRecord("DeviceSpecificValue0-2-0-0-0")
    private IntegerProperty input2unitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputUnit> input2unit = new SimpleObjectProperty<>();
    @BoundMBusRecord("DeviceSpecificValue36-2-0-0-0")
    private IntegerProperty input2pulseFactorUnitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> input2pulseFactorUnit = new SimpleObjectProperty<>();

    @BoundMBusRecord("DeviceSpecificValue0-3-0-0-0")
    private IntegerProperty input3unitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputUnit> input3unit = new SimpleObjectProperty<>();
    @BoundMBusRecord("DeviceSpecificValue36-3-0-0-0")
    private IntegerProperty input3pulseFactorUnitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> input3pulseFactorUnit = new SimpleObjectProperty<>();

    @BoundMBusRecord("DeviceSpecificValue0-4-0-0-0")
    private IntegerProperty input4unitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputUnit> input4unit = new SimpleObjectProperty<>();
    @BoundMBusRecord("DeviceSpecificValue36-4-0-0-0")
    private IntegerProperty input4pulseFactorUnitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> input4pulseFactorUnit = new SimpleObjectProperty<>();

    @BoundMBusRecord("DeviceSpecificValue0-5-0-0-0")
    private IntegerProperty input5unitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputUnit> input5unit = new SimpleObjectProperty<>();
    @BoundMBusRecord("DeviceSpecificValue36-5-0-0-0")
    private IntegerProperty input5pulseFactorUnitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> input5pulseFactorUnit = new SimpleObjectProperty<>();

    @BoundMBusRecord("DeviceSpecificValue0-6-0-0-0")
    private IntegerProperty input6unitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputUnit> input6unit = new SimpleObjectProperty<>();
    @BoundMBusRecord("DeviceSpecificValue36-6-0-0-0")
    private IntegerProperty input6pulseFactorUnitInt = new SimpleIntegerProperty();
    private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> input6pulseFactorUnit = new SimpleObjectProperty<>();
    // Mandatory static reference: the component is not activated until a data connection is bound,
    // and with the static policy a replaced connection means deactivation and a fresh Activate
    // rather than a live swap.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection dataConn;

    // Registers with the data connection, then gives each of the twelve derived object properties
    // its current value and a listener for later changes. After this, reading input N's unit or
    // pulse-factor unit always reflects the latest int code.
    @Activate
    public void Activate() {
        // Registration comes before the seeding below. Any values placed into the annotated fields
        // by the time register returns are the ones converted now; later changes reach the object
        // properties only through the listeners.
        dataConn.register(this);
        // Seeding is needed because a ChangeListener fires only on later changes. Without it, the
        // object property would stay null until the int first changed. A SimpleIntegerProperty
        // that was never set reads 0, so seeding then converts 0.
        input1unit.set(Supercal5InputUnit.fromIntegerValue(input1unitInt.intValue()));
        // Each new int is converted as it arrives. Because a ChangeListener fires only when the
        // value actually differs, rewriting the same code does not call fromIntegerValue again.
        input1unitInt.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input1unit.set(Supercal5InputUnit.fromIntegerValue(newValue.intValue()));
            }
        });
        input2unit.set(Supercal5InputUnit.fromIntegerValue(input2unitInt.intValue()));
        input2unitInt.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input2unit.set(Supercal5InputUnit.fromIntegerValue(newValue.intValue()));
            }
        });
        // Pulse-factor seeding for inputs 1 and 2 follows both unit properties. The order between
        // inputs does not matter, since each pair only reads and writes its own two properties.
        input1pulseFactorUnit.set(Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(input1pulseFactorUnitInt.intValue()));
        input1pulseFactorUnitInt.addListener( new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input1pulseFactorUnit.set( Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()) );
            }
        } );
        input2pulseFactorUnit.set(Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(input2pulseFactorUnitInt.intValue()));
        input2pulseFactorUnitInt.addListener( new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input2pulseFactorUnit.set( Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()) );
            }
        } );


        // Inputs 3 to 6 repeat the same seed-then-listen steps for the unit and then the
        // pulse-factor unit.
        input3unit.set(Supercal5InputUnit.fromIntegerValue(input3unitInt.intValue()));
        input3unitInt.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input3unit.set(Supercal5InputUnit.fromIntegerValue(newValue.intValue()));
            }
        });
        input3pulseFactorUnit.set(Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(input3pulseFactorUnitInt.intValue()));
        input3pulseFactorUnitInt.addListener( new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input3pulseFactorUnit.set( Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()) );
            }
        } );


        input4unit.set(Supercal5InputUnit.fromIntegerValue(input4unitInt.intValue()));
        input4unitInt.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input4unit.set(Supercal5InputUnit.fromIntegerValue(newValue.intValue()));
            }
        });
        input4pulseFactorUnit.set(Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(input4pulseFactorUnitInt.intValue()));
        input4pulseFactorUnitInt.addListener( new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input4pulseFactorUnit.set( Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()) );
            }
        } );


        input5unit.set(Supercal5InputUnit.fromIntegerValue(input5unitInt.intValue()));
        input5unitInt.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input5unit.set(Supercal5InputUnit.fromIntegerValue(newValue.intValue()));
            }
        });
        input5pulseFactorUnit.set(Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(input5pulseFactorUnitInt.intValue()));
        input5pulseFactorUnitInt.addListener( new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input5pulseFactorUnit.set( Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()) );
            }
        } );


        input6unit.set(Supercal5InputUnit.fromIntegerValue(input6unitInt.intValue()));
        input6unitInt.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input6unit.set(Supercal5InputUnit.fromIntegerValue(newValue.intValue()));
            }
        });
        input6pulseFactorUnit.set(Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(input6pulseFactorUnitInt.intValue()));
        input6pulseFactorUnitInt.addListener( new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                input6pulseFactorUnit.set( Supercal5InputPulseFactorDisplayUnit.fromIntegerValue(newValue.intValue()) );
            }
        } );
    }

    // The Energy-, Volume- and Dimensionless- keys for one input all return the same lazily
    // created InUnitService, so the three quantity kinds share one instance and its two
    // properties. Example: "Volume-3-0-0-0" first builds input3unitservice from input3unit and
    // input3pulseFactorUnit, and a later "Energy-3-0-0-0" returns that same object. Any other key
    // returns this outer service. That includes null, because the literal is the receiver of
    // equals.
    @Override
    public FxUnitService getUnitService(String key) {
        if( "Energy-1-0-0-0".equals(key) || "Volume-1-0-0-0".equals(key) || "Dimensionless-1-0-0-0".equals(key) ) {
            if( input1unitservice == null )
                input1unitservice = new InUnitService( input1unit, input1pulseFactorUnit, this );
            return input1unitservice;
        }
        else if( "Energy-2-0-0-0".equals(key) || "Volume-2-0-0-0".equals(key) || "Dimensionless-2-0-0-0".equals(key) ) {
            if( input2unitservice == null )
                input2unitservice = new InUnitService( input2unit, input2pulseFactorUnit, this );
            return input2unitservice;
        }
        else if( "Energy-3-0-0-0".equals(key) || "Volume-3-0-0-0".equals(key) || "Dimensionless-3-0-0-0".equals(key) ) {
            if( input3unitservice == null )
                input3unitservice = new InUnitService( input3unit, input3pulseFactorUnit, this );
            return input3unitservice;
        }
        else if( "Energy-4-0-0-0".equals(key) || "Volume-4-0-0-0".equals(key) || "Dimensionless-4-0-0-0".equals(key) ) {
            if( input4unitservice == null )
                input4unitservice = new InUnitService( input4unit, input4pulseFactorUnit, this );
            return input4unitservice;
        }
        else if( "Energy-5-0-0-0".equals(key) || "Volume-5-0-0-0".equals(key) || "Dimensionless-5-0-0-0".equals(key) ) {
            if( input5unitservice == null )
                input5unitservice = new InUnitService( input5unit, input5pulseFactorUnit, this );
            return input5unitservice;
        }
        else if( "Energy-6-0-0-0".equals(key) || "Volume-6-0-0-0".equals(key) || "Dimensionless-6-0-0-0".equals(key) ) {
            if( input6unitservice == null )
                input6unitservice = new InUnitService( input6unit, input6pulseFactorUnit, this );
            return input6unitservice;
        }
        return this;
    }

    // Lazily filled cache with one slot per input. A slot stays null until getUnitService first
    // sees a key for that input and is never cleared afterwards, so every caller of one input
    // shares a single instance.
    private InUnitService input1unitservice, input2unitservice, input3unitservice, input4unitservice, input5unitservice, input6unitservice;

    // Unit service for one input. It holds the live object properties themselves rather than their
    // current values, so it sees every change made through Activate's listeners. Key and
    // unit-property lookups are forwarded to the outer service.
    private class InUnitService implements FxUnitService {

        private ObjectProperty<Supercal5InputUnit> cbxTotalizerUnit;
        private ObjectProperty<Supercal5InputPulseFactorDisplayUnit> cbxPulseFactorDisplayUnit;
        /**
         * Used only to forward getUnitService and getUnitProperty; conversion and unit choice use
         * the two input properties.
         */
        private FxUnitService parent;

        public InUnitService(ObjectProperty<Supercal5InputUnit> cbxTotalizerUnit, ObjectProperty<Supercal5InputPulseFactorDisplayUnit> cbxPulseFactorDisplayUnit, FxUnitService sc5UnitService) {
            this.cbxTotalizerUnit = cbxTotalizerUnit;
            this.cbxPulseFactorDisplayUnit = cbxPulseFactorDisplayUnit;
            this.parent = sc5UnitService;
        }

        /**
         * Tries four sources in order and returns the first that fits. First comes the input unit
         * itself, then the unit that input unit supplies when it is a Supplier and both are
         * Energy, Volume or Dimensionless, then the same two tests against the pulse-factor unit
         * using the pulse-factor types. Example: a Volume request while the input unit is a
         * Supplier whose get() yields a Volume returns that supplied Volume. If nothing fits, the
         * request comes back unchanged.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <U extends PhysicalQuantity<?>> PhysicalQuantity<U> getUnit(PhysicalQuantity<U> unit) {
            LOG.trace("getUnit() for {}, class: {}", unit, unit != null ? unit.getClass() : "null");
            LOG.trace("tot Unit is {}, class: {}", cbxTotalizerUnit.get(), cbxTotalizerUnit.get() != null ? cbxTotalizerUnit.get().getClass() : "null");
            LOG.trace(" pf Unit is {}, class: {}", cbxPulseFactorDisplayUnit.get(), cbxPulseFactorDisplayUnit.get() != null ? cbxPulseFactorDisplayUnit.get().getClass() : "null");
            // A null request yields null, which makes getValue(value, null) return the value
            // unchanged through its own null check.
            if( unit == null )
                return null;
            // The test is selectedClass.isAssignableFrom(requestedClass), so it passes when the
            // requested unit is an instance of the selected unit's class, not the other way round.
            if( cbxTotalizerUnit.get() != null && cbxTotalizerUnit.get().getClass().isAssignableFrom(unit.getClass()) ) {
                LOG.debug("getUnit() returns " + cbxTotalizerUnit.get());
                return (PhysicalQuantity<U>) cbxTotalizerUnit.get();
            }
            // A Supplier unit is not returned itself. Its supplied value is compared by quantity
            // kind, and get() is called again for each test and for the return.
            if( cbxTotalizerUnit.get() != null && (cbxTotalizerUnit.get() instanceof Supplier) ) {
                if( (Energy.class.isAssignableFrom(unit.getClass()) && Energy.class.isAssignableFrom(((Supplier<?>)cbxTotalizerUnit.get()).get().getClass()))
                        || (Volume.class.isAssignableFrom(unit.getClass()) && Volume.class.isAssignableFrom(((Supplier<?>)cbxTotalizerUnit.get()).get().getClass()))
                        || (Dimensionless.class.isAssignableFrom(unit.getClass()) && Dimensionless.class.isAssignableFrom(((Supplier<?>)cbxTotalizerUnit.get()).get().getClass()))) {
                    LOG.debug("getUnit() returns " + ((Supplier<?>)cbxTotalizerUnit.get()).get());
                    return (PhysicalQuantity<U>) ((Supplier<?>)cbxTotalizerUnit.get()).get();
                }
            }
            // Checked only after both totalizer tests, so when both properties could answer the
            // same request, the input unit wins over the pulse-factor unit.
            if( cbxPulseFactorDisplayUnit.get() != null && cbxPulseFactorDisplayUnit.get().getClass().isAssignableFrom(unit.getClass()) ) {
                LOG.debug("getUnit() returns " + cbxPulseFactorDisplayUnit.get());
                return (PhysicalQuantity<U>) cbxPulseFactorDisplayUnit.get();
            }
            if( cbxPulseFactorDisplayUnit.get() != null && (cbxPulseFactorDisplayUnit.get() instanceof Supplier) ) {
                if( (EnergyPulseFactor.class.isAssignableFrom(unit.getClass()) && EnergyPulseFactor.class.isAssignableFrom(((Supplier<?>)cbxPulseFactorDisplayUnit.get()).get().getClass()))
                        || (VolumePulseFactor.class.isAssignableFrom(unit.getClass()) && VolumePulseFactor.class.isAssignableFrom(((Supplier<?>)cbxPulseFactorDisplayUnit.get()).get().getClass()))
                        || (DimensionlessPulseFactor.class.isAssignableFrom(unit.getClass()) && DimensionlessPulseFactor.class.isAssignableFrom(((Supplier<?>)cbxPulseFactorDisplayUnit.get()).get().getClass())) ) {
                    LOG.debug("getUnit() returns " + ((Supplier<?>)cbxPulseFactorDisplayUnit.get()).get());
                    return (PhysicalQuantity<U>) ((Supplier<?>)cbxPulseFactorDisplayUnit.get()).get();
                }
            }
            LOG.debug("No unit for " + unit);
            return unit;  // no conversion if there is no assigned unit
        }

        /**
         * Recomputes whenever the requested unit or either input property changes, so a new int
         * code arriving through Activate's listeners updates bound displays.
         */
        @Override
        public <P extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<P>> getUnitBinding(ObjectProperty<PhysicalQuantity<P>> unit) {
            return Bindings.createObjectBinding(() -> getUnit(unit.get()), unit, cbxPulseFactorDisplayUnit, cbxTotalizerUnit);
        }

        /**
         * The target is whatever getUnit chooses. When no input unit fits, source and target are
         * the same unit, and the conversion leaves the number as it was.
         */
        @Override
        public <N extends Number, P extends PhysicalQuantity<?>> N getValue(N value, PhysicalQuantity<P> fromUnit) {
            return getValue(value, fromUnit, getUnit(fromUnit));
        }

        /**
         * Any null among value and units returns the value as given, without conversion and
         * without logging the value itself.
         */
        @Override
        public <N extends Number, U extends PhysicalQuantity<?>> N getValue(N value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {
            if( value == null || fromUnit == null || toUnit == null ) {
                LOG.info( "InUnit conversion: value or unit was null" );
                return value;
            }
            // Infinite values are replaced by Double.MAX_VALUE squared, with the sign kept, as in
            // the outer getValue.
            BigDecimal bigValue;
            if( Double.isInfinite(value.doubleValue()) ) {
                // Double.MAX_VALUE is about 1.8e308, so the product is about 3.2e616, larger than
                // any double. A result still above the double range turns back into an infinity of
                // the same sign in getReturnValue.
                BigDecimal infinity = new BigDecimal(Double.MAX_VALUE).multiply(new BigDecimal(Double.MAX_VALUE));
                bigValue = value.doubleValue() < 0 ? infinity.negate() : infinity;
            }
            else
                bigValue = new BigDecimal(value.toString());
            // A finite value entered through its string form, so a Double 0.1 enters as exactly
            // 0.1 rather than its binary expansion. NaN matches neither branch and makes that
            // BigDecimal constructor throw NumberFormatException.
            BigDecimal bigResult = UnitConverter.convert(bigValue, fromUnit, toUnit );
            LOG.trace( "InUnit conversion: " + value + fromUnit.getUnit() + " to " +  bigResult + toUnit.getUnit() );
            // The original value serves only as a type template here, so the caller gets back the
            // same boxed class it passed in.
            return getReturnValue(bigResult, value);
        }

        /**
         * Rebuilds the result in the boxed type of the original value using BigDecimal's
         * narrowing. Fractions are dropped for integer types, and out-of-range values keep only
         * their low-order bits: 300 as a Byte becomes 44, and 2.7 as an Integer becomes 2. Any
         * other Number class, such as BigDecimal, gets bigResult itself. type is never null here,
         * because getValue returns early on a null value.
         */
        @SuppressWarnings("unchecked")
        private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {
            if( Double.class.isAssignableFrom(type.getClass()) )
                return (V) Double.valueOf(bigResult.doubleValue());
            if( Float.class.isAssignableFrom(type.getClass()) )
                return (V) Float.valueOf(bigResult.floatValue());
            if( Byte.class.isAssignableFrom(type.getClass()) )
                return (V) Byte.valueOf(bigResult.byteValue());
            if( Integer.class.isAssignableFrom(type.getClass()) )
                return (V) Integer.valueOf(bigResult.intValue());
            if( Short.class.isAssignableFrom(type.getClass()) )
                return (V) Short.valueOf(bigResult.shortValue());
            if( Long.class.isAssignableFrom(type.getClass()) )
                return (V) Long.valueOf(bigResult.longValue());

            return (V) bigResult;
        }

        /**
         * Forwarding to the outer routing means a key lookup made on one input's service can still
         * reach other inputs or the outer service.
         */
        @Override
        public FxUnitService getUnitService(String key) {
            return parent.getUnitService(key);
        }

        /**
         * Input services have no properties of their own to hand out, so callers get the outer
         * ChoiceBox value properties.
         */
        @Override
        public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
            return parent.getUnitProperty(unit);
        }

    }

    // Checks the quantity kinds in the order Energy, Volume, Temperature, Power, Flow,
    // VolumePulseFactor, and the first kind with a current selection wins. Example: a Power unit
    // while the power ChoiceBox is empty falls through and comes back as the same Power unit. A
    // null unit fails every instanceof and is returned as null.
    @SuppressWarnings("unchecked")
    @Override
    public <T extends PhysicalQuantity<?>> PhysicalQuantity<T> getUnit(PhysicalQuantity<T> unit) {
        if( unit instanceof Energy && energyRecord.valueProperty().get() != null )
            return (PhysicalQuantity<T>) energyRecord.valueProperty().get();
        if( unit instanceof Volume && volumeRecord.valueProperty().get() != null )
            return (PhysicalQuantity<T>) volumeRecord.valueProperty().get();
        if( unit instanceof Temperature && temperatureDisplayRecord.valueProperty().get() != null )
            return (PhysicalQuantity<T>) temperatureDisplayRecord.valueProperty().get();
        if( unit instanceof Power && powerDisplayRecord.valueProperty().get() != null )
            return (PhysicalQuantity<T>) powerDisplayRecord.valueProperty().get();
        if( unit instanceof Flow && flowDisplayRecord.valueProperty().get() != null )
            return (PhysicalQuantity<T>) flowDisplayRecord.valueProperty().get();
        if( unit instanceof VolumePulseFactor && volumePulseFactorDisplayRecord.valueProperty().get() != null )
            return (PhysicalQuantity<T>) volumePulseFactorDisplayRecord.valueProperty().get();
        return unit;
    }

    // Returns the ChoiceBox value property itself, not a copy. A caller that sets it changes the
    // selection, which getUnit and any binding from getUnitBinding then see. Null comes back when
    // no branch matches, including for a null unit.
    @SuppressWarnings("unchecked")
    @Override
    public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> unit) {
        if( unit instanceof Energy && energyRecord.valueProperty() != null )
            return (ObjectProperty<T>) energyRecord.valueProperty();
        if( unit instanceof Volume && volumeRecord.valueProperty().get() != null )
            return (ObjectProperty<T>) volumeRecord.valueProperty();
        if( unit instanceof Temperature && temperatureDisplayRecord.valueProperty().get() != null )
            return (ObjectProperty<T>) temperatureDisplayRecord.valueProperty();
        if( unit instanceof Power && powerDisplayRecord.valueProperty().get() != null )
            return (ObjectProperty<T>) powerDisplayRecord.valueProperty();
        if( unit instanceof Flow && flowDisplayRecord.valueProperty().get() != null )
            return (ObjectProperty<T>) flowDisplayRecord.valueProperty();
        if( unit instanceof VolumePulseFactor && volumePulseFactorDisplayRecord.valueProperty().get() != null )
            return (ObjectProperty<T>) volumePulseFactorDisplayRecord.valueProperty();
        return null;
    }

    // Depends on the requested unit and all six selection properties, so changing any ChoiceBox
    // recomputes every binding, even for quantities that selection does not affect.
    @Override
    public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(ObjectProperty<PhysicalQuantity<T>> unit) {
        return Bindings.createObjectBinding(() -> getUnit(unit.get()),
                unit, energyRecord.valueProperty(), volumeRecord.valueProperty(),
                temperatureDisplayRecord.valueProperty(), powerDisplayRecord.valueProperty(),
                flowDisplayRecord.valueProperty(), volumePulseFactorDisplayRecord.valueProperty());
    }

    // With no selection for the quantity, getUnit returns fromUnit itself, and the conversion is
    // from a unit to itself.
    @Override
    public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit) {
        return getValue(value, fromUnit, getUnit(fromUnit));
    }

    // Same null handling as the per-input service: any null returns the value unchanged.
    @Override
    public <V extends Number, U extends PhysicalQuantity<?>> V getValue(V value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {
        if( value == null || fromUnit == null || toUnit == null ) {
            LOG.info( "Unit conversion: value or unit was null" );
            return value;
        }
        BigDecimal bigResult;
        // Equality with the two infinities covers the same cases as the inner Double.isInfinite
        // test. The sign is applied by negating one factor before multiplying, which gives the
        // same magnitude of about 3.2e616.
        if( value.doubleValue() == Double.NEGATIVE_INFINITY ) {
            BigDecimal infinity = new BigDecimal(Double.MAX_VALUE);
            bigResult = UnitConverter.convert(new BigDecimal(Double.MAX_VALUE).negate().multiply(infinity), fromUnit, toUnit );
        }
        else if( value.doubleValue() == Double.POSITIVE_INFINITY ) {
            BigDecimal infinity = new BigDecimal(Double.MAX_VALUE);
            bigResult = UnitConverter.convert(new BigDecimal(Double.MAX_VALUE).multiply(infinity), fromUnit, toUnit );
        }
        else
            bigResult = UnitConverter.convert(new BigDecimal(value.toString()), fromUnit, toUnit );

        LOG.trace( "Unit conversion: " + value + fromUnit.getUnit() + " to " +  bigResult + toUnit.getUnit() );

        // NaN takes the final branch and, as in the inner class, makes new BigDecimal throw before
        // this line is reached.
        return getReturnValue(bigResult, value);
    }

    // Same type mapping as the inner class's copy. Keeping the two alike keeps the outer and
    // per-input conversions returning identical types for the same input.
    @SuppressWarnings("unchecked")
    private <V extends Number> V getReturnValue(BigDecimal bigResult, V type) {
        if( Double.class.isAssignableFrom(type.getClass()) )
            return (V) Double.valueOf(bigResult.doubleValue());
        if( Float.class.isAssignableFrom(type.getClass()) )
            return (V) Float.valueOf(bigResult.floatValue());
        if( Byte.class.isAssignableFrom(type.getClass()) )
            return (V) Byte.valueOf(bigResult.byteValue());
        if( Integer.class.isAssignableFrom(type.getClass()) )
            return (V) Integer.valueOf(bigResult.intValue());
        if( Short.class.isAssignableFrom(type.getClass()) )
            return (V) Short.valueOf(bigResult.shortValue());
        if( Long.class.isAssignableFrom(type.getClass()) )
            return (V) Long.valueOf(bigResult.longValue());

        return (V) bigResult;
    }
}
