/*
 * Abstract JavaFX pane for editing an impulse input: identification number, device type, totalizer
 * value and unit, pulse factor with its display unit, and a reset flag. The constructor hands the
 * configurator to the subclass, resolves the translator, and stores the unit service and index. It
 * then loads the FXML view, whose initialize wires the totalizer-unit listener and the unit
 * services. Callers bind to the returned properties. setValidUnits and setValidPulseFactorUnits
 * fill the choice boxes and the integer-code maps that convertUnit and convertPulseFactorUnit
 * read.
 */
package com.prividex.osgi.ioline.ui;

import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;
import com.prividex.units.conversion.PhysicalQuantity;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/osgi/ioline/ui/views/ImpulseInputConfigUiImpl.fxml")
public abstract class ImpulseInputConfigUiImpl<T extends IntegerValueEnum&NamedEnum&PulseFactorProvider<? extends Enum<?>>, V extends Enum<V> & IntegerValueEnum & ITranslateableEnum<V> & PhysicalQuantity<V> >
extends AnchorPane implements ImpulseInputConfiguratorUI<T,V> {
	protected final static Logger LOG = LoggerFactory.getLogger(ImpulseInputConfigUiImpl.class);

    @FXML
    private BorderPane bpMain;
    @FXML
    private QuantifiedInteger qiIdentification;
    @FXML
    private ChoiceBox<T> cbxTotalizerUnit;
    @FXML
    private ChoiceBox<V> cbxPulseFactorDisplayUnit;
    @FXML
    private QuantifiedDouble qdPulseFactor;
    @FXML
    private QuantifiedDouble qdTotalizer;
    @FXML
    private ChoiceBox<EN13757_DeviceType> cbxDeviceType;
    @FXML
    private CheckBox resetValues;
    
    TranslatorFactoryService translatorFactory;

    /**
     * Maps an integer code to a totalizer unit; setValidUnits rebuilds it and convertUnit reads
     * it.
     */
    private HashMap<Integer, T> valueToUnitMap = new HashMap<Integer, T>();
    /**
     * Same mapping for pulse-factor display units, filled by setValidPulseFactorUnits.
     */
    private HashMap<Integer,V> valueToPFUnitMap = new HashMap<Integer,V>();
    private FxUnitService unitService;
    /**
     * Index of this input; it forms part of the unit-service key built in initialize.
     */
    private int myIndex = 0;
    
    public ImpulseInputConfigUiImpl(){
    	// Passes a null configurator, translator and unit service with index 0. The translator
    	// then comes from FxUtils, and initialize gives the totalizer no unit service.
    	this(null,null,null, 0);
    }
    
    public abstract void setConfigurator(Configurator<? extends IoLine> c);
    
    public ImpulseInputConfigUiImpl(Configurator<? extends IoLine> c, TranslatorFactoryService translatorFactory,
    		FxUnitService unitService, int index) {
    	// The subclass override runs from inside this constructor, before the subclass's own field
    	// initialisers have run.
    	setConfigurator(c);
		this.translatorFactory = translatorFactory==null?
    			FxUtils.getTranslatorService(this):translatorFactory;
        Translator t = this.translatorFactory.getTranslator(ImpulseInputConfigUiImpl.class);
       	// Both fields must be set before the FXML is loaded, because initialize reads them.
       	this.unitService = unitService;
       	this.myIndex = index;
        FxUtils.loadFxml(this, ImpulseInputConfigUiImpl.class, this, t.getCurrentBundle());
    }
    
    @FXML
    public void initialize() {
        LOG.debug("Set unit service for " + qdTotalizer + " to " + this);
        // Only a selected unit that is also a PhysicalQuantity changes the totalizer's physical
        // unit; any other value, including null, leaves it as it was.
        cbxTotalizerUnit.valueProperty().addListener(new ChangeListener<T>() {
			@Override
			public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
				if (newValue instanceof PhysicalQuantity) {
					qdTotalizer.setPhysicalUnit((PhysicalQuantity)newValue);
				}
			}
		});
        
        qdTotalizer.setNumDigits(9);
        qdPulseFactor.setFormat("0.000000");
        if (unitService!=null) {
        	// Example: index 2 gives status "2-0-0-0" and the lookup key "Energy-2-0-0-0".
        	String status = myIndex+"-0-0-0";
        	qdTotalizer.setUnitService(unitService.getUnitService("Energy-"+status));
        } else {
            qdTotalizer.setUnitService(null);        	
        }
        // The pulse-factor field gets the service itself rather than a keyed one, and null when
        // none was given.
        qdPulseFactor.setUnitService(unitService);
    	
    }
    
	@Override
	public Property<Number> getIdentificationNumber() {
		// Raw cast: the QuantifiedInteger control itself is handed out as the property, so binding
		// to it edits the field directly.
		return (Property) qiIdentification;
	}

	@Override
	public void setValidDeviceTypes(Collection<EN13757_DeviceType> deviceTypes) {
		// toArray copies the collection, so later changes to deviceTypes do not reach the choice
		// box.
		cbxDeviceType.setItems(new ImmutableObservableList<EN13757_DeviceType>(deviceTypes.toArray(new EN13757_DeviceType[0])));
		cbxDeviceType.setConverter(EnumUtils.getConverter(translatorFactory, deviceTypes));
	}

	@Override
	public Property<Number> getPulseFactor() {
		return (Property) qdPulseFactor;
	}

	@Override
	public Property<Number> getTotalizer() {
		return (Property) qdTotalizer;
	}

	@Override
	public Property<EN13757_DeviceType> getDeviceType() {
		return cbxDeviceType.valueProperty();
	}

	@Override
	public T convertUnit(Integer value){
		// Returns null for a code that was never registered, or before any units were set.
		return valueToUnitMap.get(value);
	}
	
    @Override
	public V convertPulseFactorUnit(Integer value){
        return valueToPFUnitMap.get(value);
    }
	
	@Override
	public void setValidPulseFactorUnits(V[] units) {
        // A null or empty array, or one whose first element is null, keeps the previous items and
        // map. If two units share a code, the later one wins. For example, units A(1), B(2) give
        // {1=A, 2=B}, so code 2 converts to B.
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

	@Override
	public void setValidUnits(T[] units) {
        if(units!=null && units.length > 0 && units[0] != null){
        	valueToUnitMap.clear();
            for(T unit:units) {
                IntegerValueEnum tmp = unit;
               	valueToUnitMap.put(tmp.getIntegerValue(), unit);
            }
            cbxTotalizerUnit.setItems(new ImmutableObservableList<T>(units));
			// Unlike the pulse-factor box, this converter is built without the translator factory.
			cbxTotalizerUnit.setConverter(EnumUtils.getConverter(units));
        }		
	}

	@Override
	public Property<T> getTotalizerUnit() {
		return cbxTotalizerUnit.valueProperty();
	}

	@Override
	public Property<V> getPulseFactorUnit() {
		return cbxPulseFactorDisplayUnit.valueProperty();
	}

	@Override
	public void setPulseFactorUnit(V unit) {
		// Selecting an item updates valueProperty, so bindings on getPulseFactorUnit see the
		// change.
		cbxPulseFactorDisplayUnit.getSelectionModel().select(unit);
	}

	@Override
	public void setTotalizerUnit(T unit) {
		cbxTotalizerUnit.getSelectionModel().select(unit);
	}

	@Override
	public Property<Boolean> getResetValues() {
		return resetValues.selectedProperty();
	}

	@Override
	public void setNativePulseFactorUnit(PhysicalQuantity<PhysicalQuantity<?>> unit) {
		// Goes straight to the pulse-factor field; the display-unit choice box is left untouched.
		qdPulseFactor.setPhysicalUnit(unit);
	}
}
