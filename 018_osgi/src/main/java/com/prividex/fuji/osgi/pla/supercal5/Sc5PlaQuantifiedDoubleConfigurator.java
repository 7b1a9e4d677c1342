/*
 * Edits one numeric PLA input as a float in a JavaFX UI while the input stores the float's raw
 * 32-bit pattern as a number. A local long property is bound both ways to the input's current
 * value: a listener turns those bits into a float for the UI field, and `changed` turns UI edits
 * back into bits with `Float.floatToIntBits`. The inverted flag is bound both ways between input
 * and UI, and the selector picks the physical unit shown. `setInput` and `setConfigUi` both run
 * `setInitialValues` and then `bindProperties`, which do nothing until both an input and a UI are
 * present.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;
import com.prividex.units.conversion.DimensionlessUnit;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PowerUnit;
import com.prividex.units.conversion.Temperatures;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PlaQuantifiedDoubleConfigurator implements Sc5PlaInputConfigurator,ChangeListener<Number>{

	protected static final Logger LOG = LoggerFactory.
			getLogger(Sc5PlaQuantifiedDoubleConfigurator.class);
	private Sc5PlaInput myInput;
	private int myIndex;
	private Supercal731DataConnection myConn;
	private final Supercal5PlaInputSelector myInputSelector;
	private static final int INVALID_INDEX = -1;
	private Sc5PlaQuantifiedDoubleCfgUI myUi;
	private String myUiName = null;
	private Translator translator;
	/**
	 * Holds the float's bit pattern, not the float itself; it stays 0 until an input is loaded.
	 */
	private Property<Number> longValue = new SimpleLongProperty(0);
	/**
	 * Remembers the properties bound last time so the next `bindProperties` call can unbind them.
	 */
	private Property<Number> longBinding;
	private BooleanProperty booleanBinding;
	private TranslatorFactoryService translatorFactory;
	private FxUnitService unitService;
	
	public Sc5PlaQuantifiedDoubleConfigurator(Sc5PlaInput input,
			Supercal731DataConnection conn,
			Supercal5PlaInputSelector selector,
			TranslatorFactoryService translatorFactory,
			FxUnitService unitService) {
		myConn = conn;
		myInputSelector = selector;
		// Without an injected factory, the translator service is looked up through `FxUtils` from
		// the selector.
		if(translatorFactory==null){
			this.translatorFactory = FxUtils.getTranslatorService(selector);
		}else{
			this.translatorFactory = translatorFactory;
		}
		translator = this.translatorFactory.getTranslator(selector.getClass());
		this.unitService = unitService;
		// The name is resolved here; `getName` only retries when this yields null.
		myUiName = translator.getString(selector);
		setInput(input);
	}
	
	public Sc5PlaQuantifiedDoubleConfigurator(Supercal731DataConnection conn,
			Supercal5PlaInputSelector selector,
			TranslatorFactoryService translatorFactory,
			FxUnitService unitService) {
		this(null, conn,selector,translatorFactory,unitService);
	}
	
	private void bindProperties(){
		if(longBinding!=null){ // Remove old binding to input
			
			// Unbinding first stops edits from reaching a previously set input.
			longValue.unbindBidirectional(longBinding);
			longBinding = null;
		}
		if(myUi==null || myInput==null ){
			return;
			
		}
		if(booleanBinding!=null){// Remove old binding to Ui
			myUi.isInvertedProperty().unbindBidirectional(booleanBinding);
			booleanBinding = null;
		}
		longBinding = myInput.getCurrentValueProperty();
		// JavaFX bidirectional binding first copies `longValue` into the input's property.
		// `setInitialValues` has already loaded the input's value into `longValue`, so the stored
		// value is kept rather than replaced by 0.
		longBinding.bindBidirectional(longValue);
		longValue.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				// The raw value holds the bits of a float
				myUi.getCfgValue().valueProperty().setValue(Float.intBitsToFloat(newValue.intValue()));
			}
		});
		
		booleanBinding = myInput.isInvertedProperty();
		// The input takes the UI's flag on binding, and `setInitialValues` has already copied the
		// input's flag into the UI.
		booleanBinding.bindBidirectional(myUi.isInvertedProperty());
		// Removing before adding keeps exactly one registration of this configurator across
		// repeated calls.
		myUi.getCfgValue().valueProperty().removeListener(this);
		myUi.getCfgValue().valueProperty().addListener(this);
		LOG.debug("UnitService {}  ",unitService);
		myUi.getCfgValue().setUnitService(unitService);
		LOG.debug("Set physical unit to {}",getUnit());
		myUi.getCfgValue().setPhysicalUnit(getUnit());
	}
	
	private void setInitialValues(){
		if(myUi==null || myInput==null ){
			return;
		}
		longValue.setValue(myInput.getCurrentValueProperty().getValue());
		// For example, bits 1069547520 (0x3FC00000) are shown as 1.5.
		myUi.getCfgValue().valueProperty().setValue(Float.intBitsToFloat(longValue.getValue().intValue()));
		myUi.isInvertedProperty().setValue(myInput.isInvertedProperty().getValue());
	}

	@Override
	public String getName() {
		if(myUiName==null){
			if(translator==null){
				translator = translatorFactory.getTranslator(myInputSelector.getClass());
			}
			if(translator!=null)
				myUiName = translator.getString(myInputSelector);
			if(myUiName==null)
				return myInputSelector.getId();
			else
				return myUiName;
		}else{
			return myUiName;
		}
	}

	@Override
	public String getConfigurationString() {
		float value = Float.intBitsToFloat(myInput.getCurrentValueProperty().getValue().intValue());
		// The value is converted through the unit service and printed with two decimals, so 1.5
		// becomes "1.50", followed by the unit text. With the name and comparator this gives
		// "<name> ≥ 1.50 <unit>".
		String valueString = String.format("%1.2f %s",unitService.getValue(value, getUnit()),unitService.getUnit(getUnit()).getUnit());
		return getName() + getComparator() + valueString;
	}

	public FxNodeFactory<Sc5PlaInput> getNodeFactory() {
		return new Sc5PlaQuantifiedDoubleCfgNodeFactory(translatorFactory);
	}

	public void setConfigUi(Sc5PlaQuantifiedDoubleCfgUI cfgUi) {
		myUi = cfgUi;
		setInitialValues();
		bindProperties();
	}

	public PhysicalQuantity getUnit() {
		PhysicalQuantity q;
		// Flow is in m³/h, the three temperature selectors are in Celsius and power is in watts.
		// Every other selector is dimensionless.
		switch(myInputSelector){
		case FLOW:
			q = FlowUnit.M3_HOUR;
			break;
		case DELTA_TEMP:
		case LOW_TEMP:
		case HIGH_TEMP:
			q = Temperatures.CELSIUSES;
			break;
		case POWER:
			q = PowerUnit.WATT;
			break;
		default:
			return DimensionlessUnit.UNIT;
		}
	
		return q;
	}

	@Override
	public Supercal5PlaInputSelector getSelector() {
		return myInputSelector;
	}

	@Override
	public Long getValue() {
		if(myUi!=null)
			return (long) Float.floatToIntBits(myUi.getCfgValue().valueProperty().getValue().floatValue());
		return 0L;
	}

	@Override
	public void changed(ObservableValue<? extends Number> observable,
			Number oldValue, Number newValue) {
		LOG.debug("Value changed to {}, set Long to {}",newValue,Float.floatToIntBits(newValue.floatValue()));
		// A UI edit of 1.5 stores 1069547520, which reaches the input through the binding.
		longValue.setValue(Float.floatToIntBits(newValue.floatValue()));
	}
	
	@Override
	public void setInput(Sc5PlaInput input) {
		// This runs before `myInput` is replaced so the old input is no longer bound when the new
		// value is loaded.
		if(longBinding!=null){ // Remove old binding to input before the new input's value is loaded
			longValue.unbindBidirectional(longBinding);
		}
		myInput = input;
		if(input!=null){
			
			myIndex = input.getIndex();
		}else{
			// Set when there is no input.
			myIndex = INVALID_INDEX;
		}
		setInitialValues();
		bindProperties();
	}

	@Override
	public Sc5PlaInput getInput() {
		return myInput;
	}

	private String getComparator(){
		// An inverted input is shown as "less than"; otherwise it is "greater than or equal".
		return myInput.isInvertedProperty().getValue() ? " < "  // Lt
						: " \u2265 ";	     // Gte
	}

}
