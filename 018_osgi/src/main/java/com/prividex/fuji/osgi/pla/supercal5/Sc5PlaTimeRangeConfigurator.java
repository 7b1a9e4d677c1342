/*
 * Edits a PLA time-range input whose value is a single int that encodes a start and an end time
 * through `Supercal5MBusUtils`. A long property is bound both ways to the input's current value.
 * When the UI picker's range changes, `changed` re-encodes the range into that property. Each
 * change to the input's value calls `informChanged` on the input. `setInput` and
 * `setImpulseInputConfigUi` both load initial values and then bind. Both steps are skipped until
 * an input with a value property and a UI are present.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.Supercal5MBusUtils;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TimeRange;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.time.LocalTime;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Used to set triggering time range input
 * Enables range time range (ie. between 1pm and 7pm) to be set as input to PLA program
 */
public class Sc5PlaTimeRangeConfigurator implements Sc5PlaInputConfigurator,ChangeListener<String> {

	protected static final Logger LOG = LoggerFactory.
			getLogger(Sc5PlaTimeRangeConfigurator.class);
	private Sc5PlaInput myInput;
	/**
	 * Shown in `getConfigurationString` when no translator can be obtained.
	 */
	private final String CURRENT_TIME = "Current Time";
	
	@TranslationKey("Time range")
	public final String KEY_TIMERANGE = "key.timerange";
	@TranslationKey("Current Time")
	public final String KEY_CURRENT_TIME = "key.currenttime";
	private Sc5PlaTimeRangeCfgUI myUi;
	/**
	 * Holds the encoded range, starting at 0 until an input is loaded.
	 */
	private Property<Number> longValue = new SimpleLongProperty(0);
	private String myUiName;
	private Translator translator;
	private Supercal731DataConnection myConn;
	
	public Sc5PlaTimeRangeConfigurator(Sc5PlaInput input, Supercal731DataConnection conn) {
		myConn = conn;
		
		setInput(input);
	}

	public Sc5PlaTimeRangeConfigurator(Supercal731DataConnection conn) {
		this(null, conn);
	}
	
	@Override
	public void setInput(Sc5PlaInput input) {
		LOG.info("Setting input to "+input);
		// Only a different previous input is unbound; passing the same input again leaves its
		// binding in place.
		if(myInput!=null && myInput!=input && myInput.getCurrentValueProperty()!=null){
			myInput.getCurrentValueProperty().unbindBidirectional(longValue);
		}
		myInput = input;
		setInitialValues();
		bindProperties();
	}

	@Override
	public Sc5PlaInput getInput() {
		return myInput;
	}

	private void bindProperties() {
		if(myUi==null || myInput==null || myInput.getCurrentValueProperty()==null){
			return;
		}

		// A time range is never used inverted, so binding clears the input's flag.
		myInput.isInvertedProperty().set(false);
		
		LOG.debug("Bind to range : "+myUi.getCfgValue().getRange());
		myUi.getCfgValue().getRange().addListener(this);
		
		// Binding copies `longValue` into the input's property, so `setInitialValues` must load
		// the input's value into `longValue` first or the stored range would be lost.
		myInput.getCurrentValueProperty().bindBidirectional(longValue);
		myInput.getCurrentValueProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				myInput.informChanged();
			}
		});
		
	}
	
	private void setInitialValues(){
		if(myUi==null || myInput==null || myInput.getCurrentValueProperty()==null){
			return;
		}
		LOG.debug("Set initial range value to : "+ myUi.getCfgValue().getRange());
		longValue.setValue(myInput.getCurrentValueProperty().getValue());
		// Decodes the stored int into a start and end `LocalTime`, which are pushed into the
		// picker.
		LocalTime[] tr = Supercal5MBusUtils.timeRangeFromInt(longValue.getValue().intValue());
		myUi.getCfgValue().setRange(new TimeRange(tr[0], tr[1]));
	}
	
	@Override
	public String getName() {
		if(myUiName==null){
			if(translator==null){
				translator = FxUtils.getTranslatorService(this.getClass()).getTranslator(this.getClass());
			}
			if(translator!=null)
				myUiName = translator.getString(KEY_TIMERANGE);
			// Without a translation, the key is returned between exclamation marks so the missing
			// text stays visible.
			if(myUiName==null)
				return "!" + KEY_TIMERANGE + "!";
			else
				return myUiName;
		}else{
			return myUiName;
		}
	}

	@Override
	public String getConfigurationString() {
		String uiText = CURRENT_TIME;
		if(translator==null){
			translator = FxUtils.getTranslatorService(this.getClass()).getTranslator(this.getClass());
		}
		if(translator!=null)
			uiText = translator.getString(KEY_CURRENT_TIME);
		LocalTime[] tr = Supercal5MBusUtils.timeRangeFromInt(myInput.getCurrentValueProperty().getValue().intValue());
		// For example, a 13:00 to 19:00 range reads "13:00 < Current Time < 19:00".
		return tr[0] + " < " + uiText + " < " + tr[1];
	}

	public FxNodeFactory<Sc5PlaInput> getNodeFactory() {
		return new Sc5PlaTimeRangeCfgNodeFactory();
	}

	public void setImpulseInputConfigUi(Sc5PlaTimeRangeCfgUI cfgUi) {
		myUi = cfgUi;
		setInitialValues();
		bindProperties();
	}

	@Override
	public Supercal5PlaInputSelector getSelector() {
		return Supercal5PlaInputSelector.TIME_RANGE;
	}

	@Override
	public Long getValue() {
		// Returns the encoded range last synchronised with the input, not a value read from the
		// UI.
		return longValue.getValue().longValue();
	}

	@Override
	public void changed(ObservableValue<? extends String> observable,
			String oldValue, String newValue) {
		// The new string value is not parsed; the start and end are read from the picker's range
		// and encoded into one int.
		int mBusValue = Supercal5MBusUtils.toInt(
				myUi.getCfgValue().getRange().getStartTime(),
				myUi.getCfgValue().getRange().getEndTime());
		LOG.debug("Value changed to {}, set Long to {}",newValue,mBusValue);
		longValue.setValue(mBusValue);
	}
	
}
