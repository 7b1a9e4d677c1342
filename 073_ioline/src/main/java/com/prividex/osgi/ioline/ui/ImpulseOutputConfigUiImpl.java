/*
 * Abstract JavaFX pane for editing an impulse output: a pulse factor, a source choice and the
 * pulse factor's display unit. The pane is also its own FxUnitService, so the pulse-factor field
 * set up in initialize resolves units through this object and its display-unit choice box. getUnit
 * picks the unit to show for a given native unit, and getUnitBinding recomputes that choice
 * whenever an input changes. getValue converts numbers between the two units. The constructor
 * hands the configurator to the subclass, resolves the translator and loads the FXML view.
 */
package com.prividex.osgi.ioline.ui;

import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.DimensionlessPulseFactor;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.VolumePulseFactor;
import com.sun.javafx.collections.ImmutableObservableList;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/osgi/ioline/ui/views/ImpulseOutputConfigUiImpl.fxml")
public abstract class ImpulseOutputConfigUiImpl<T extends IntegerValueEnum,  V extends Enum<V> & IntegerValueEnum & ITranslateableEnum<V> & PhysicalQuantity<V> >
extends AnchorPane implements ImpulseOutputConfiguratorUI<T,V>, FxUnitService {
	protected final static Logger LOG = LoggerFactory.getLogger(ImpulseOutputConfigUiImpl.class);

    @FXML
    private QuantifiedDouble cntOnePulseFactor;
    @FXML
    private ChoiceBox<V> cbxPulseFactorDisplayUnit;
    /**
     * Protected, and no method in this class sets its items, so subclasses supply its items and
     * converter.
     */
    @FXML
    protected ChoiceBox<T> cntOneSource;
    
    protected TranslatorFactoryService translatorFactory;

    /**
     * Maps an integer code to a display unit; setValidPulseFactorUnits rebuilds it and
     * convertPulseFactorUnit reads it.
     */
    private HashMap<Integer,V> valueToPFUnitMap = new HashMap<Integer,V>();
    
    public ImpulseOutputConfigUiImpl(){
    	// No-argument constructor for FXML; the translator then comes from FxUtils.
    	this(null,null);
    }
    
    public abstract void setConfigurator(Configurator<? extends IoLine> c);
    
    /**
     * setConfigurator runs before the subclass's field initialisers. A null translatorFactory
     * falls back to the one from FxUtils.
     */
    public ImpulseOutputConfigUiImpl(Configurator<? extends IoLine> c, TranslatorFactoryService translatorFactory) {
    	setConfigurator(c);
		this.translatorFactory = translatorFactory==null?
    			FxUtils.getTranslatorService(this):translatorFactory;
        Translator t = this.translatorFactory.getTranslator(ImpulseOutputConfigUiImpl.class);
       	FxUtils.loadFxml(this, ImpulseOutputConfigUiImpl.class, this, t.getCurrentBundle());
    }
    
    @FXML
    public void initialize() {
        LOG.debug("Set unit service for " + cntOnePulseFactor + " to " + this);
        cntOnePulseFactor.setFormat("0.000000");
        // Every unit-service key resolves back to this same pane; see getUnitService.
        cntOnePulseFactor.setUnitService(this);
    	
    }
    
    @Override
	public V convertPulseFactorUnit(Integer value){
        // Returns null for an unregistered code, or before any units have been set.
        return valueToPFUnitMap.get(value);
    }
	
	@Override
	public Property<Number> getPulseFactor() {
		return (Property) cntOnePulseFactor;
	}

	@Override
	public ObjectProperty<T> getSource() {
		return cntOneSource.valueProperty();
	}



	@Override
	public Property<V> getDisplayUnit() {
		return cbxPulseFactorDisplayUnit.valueProperty();
	}

	@Override
	public void setPulseFactorUnit(V unit) {
		cbxPulseFactorDisplayUnit.getSelectionModel().select(unit);
	}

	@Override
	public void setNativePulseFactorUnit(PhysicalQuantity<PhysicalQuantity<?>> unit) {
		cntOnePulseFactor.setPhysicalUnit(unit);
	}

	@Override
	public void setValidPulseFactorUnits(V[] units) {
        // A null or empty array, or one whose first element is null, leaves the items and map as
        // they were. For a repeated code, the later unit wins.
        if(units!=null && units.length > 0 && units[0] != null){
        	valueToPFUnitMap.clear();
            for(V unit:units) {
                IntegerValueEnum tmp = unit;
               	valueToPFUnitMap.put(tmp.getIntegerValue(), unit);
            }
            cbxPulseFactorDisplayUnit.setItems(new ImmutableObservableList<V>(units));
            cbxPulseFactorDisplayUnit.setConverter(EnumUtils.getConverter(translatorFactory, Arrays.asList(units)));
        }
	}

	/**
	 * Chooses the display unit for a native unit. A null unit gives null. If the selected display
	 * unit's class equals, or is a superclass of, unit's class, the selected unit wins. If the
	 * selection is a Supplier whose supplied unit falls into the same pulse-factor family as unit
	 * (energy, volume or dimensionless), the supplied unit is returned. Anything else returns unit
	 * unchanged. Example: when both have the same runtime class, the selected constant is
	 * returned.
	 */
	public <U extends PhysicalQuantity<?>> PhysicalQuantity<U> getUnit(PhysicalQuantity<U> unit){
        LOG.debug("getUnit() for " +unit);
        if (unit==null) return null;
        if (cbxPulseFactorDisplayUnit.valueProperty().get() != null && 
        		cbxPulseFactorDisplayUnit.valueProperty().get().getClass().isAssignableFrom(unit.getClass())) {
            LOG.debug("getUnit() returns " + cbxPulseFactorDisplayUnit.valueProperty().get());

        	return (PhysicalQuantity) cbxPulseFactorDisplayUnit.valueProperty().get();
        } else if (cbxPulseFactorDisplayUnit.valueProperty().get() instanceof Supplier && (
        		( (EnergyPulseFactor.class.isAssignableFrom(unit.getClass())) &&
        		  (EnergyPulseFactor.class.isAssignableFrom(((Supplier) cbxPulseFactorDisplayUnit.valueProperty().get()).get().getClass())) 		) ||
        		( (VolumePulseFactor.class.isAssignableFrom(unit.getClass())) &&
        		  (VolumePulseFactor.class.isAssignableFrom(((Supplier) cbxPulseFactorDisplayUnit.valueProperty().get()).get().getClass())) 		) ||
        		( (DimensionlessPulseFactor.class.isAssignableFrom(unit.getClass())) &&
        		  (DimensionlessPulseFactor.class.isAssignableFrom(((Supplier) cbxPulseFactorDisplayUnit.valueProperty().get()).get().getClass())) 		)
        		)) {
            LOG.debug("getUnit() returns " + ((Supplier) cbxPulseFactorDisplayUnit.valueProperty().get()).get());
            return (PhysicalQuantity) ((Supplier) cbxPulseFactorDisplayUnit.valueProperty().get()).get();
        }
        // Reached when nothing matches or nothing is selected; callers then convert from and to
        // the same unit.
        LOG.debug("No unit for ");
        return unit;
    }

    public <P extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<P>> getUnitBinding(ObjectProperty<PhysicalQuantity<P>> unit){
        // Recomputed whenever the native-unit property or the selected display unit changes.
        return Bindings.createObjectBinding(() -> getUnit(unit.get()), unit, cbxPulseFactorDisplayUnit.valueProperty());
    }
    
    public <N extends Number, P extends PhysicalQuantity<?>> N getValue(N value, PhysicalQuantity<P> fromUnit) {
    	// The target unit comes from getUnit, so it follows the current display-unit choice.
    	return getValue(value, fromUnit, getUnit(fromUnit));
    }
    
    @SuppressWarnings("unchecked")
	public <N extends Number, U extends PhysicalQuantity<?>> N getValue(N value, PhysicalQuantity<U> fromUnit, PhysicalQuantity<U> toUnit) {
        // A null value or a null unit skips conversion, and value is returned as given.
        if (value != null && fromUnit != null && toUnit != null) {
            // Going through toString keeps the decimal form, so a Double 0.1 becomes exactly 0.1
            // rather than its binary expansion. NaN or infinite values make the BigDecimal
            // constructor throw NumberFormatException.
            BigDecimal result = UnitConverter.convert(new BigDecimal(value.toString()), fromUnit, toUnit);
            LOG.debug("Unit conversion: " + value + fromUnit.getUnit() + " to " + result + toUnit.getUnit());
            return safeCast(result, value);
        } else {
            LOG.info("Unit conversion: value or unit was null");
            return value;
        }
    }
    
    /**
     * The unchecked cast is resolved by erasure: refType only fixes R, and obj is returned as it
     * is, not converted to refType's numeric type.
     */
    protected <R> R safeCast(Object obj, R refType) {
        return ((R) obj);
    }

    protected <R> R safeCast(Object obj, Class<R> refType) {
        return ((R) obj);
    }

	@Override
	public FxUnitService getUnitService(String key) {
		// Ignores key and always returns this pane.
		return this;
	}
}
