/*
 * Builds a radio-module settings pane whose controls feed the radio address, AES key, security
 * mode and radio activity calendar to a configurator. The constructor keeps the configurator only
 * if it is an Sc5MioRadioConfigurator and stores the connection and license, then loads the FXML
 * layout. initialize wires eight checkboxes to calendar bits 48 to 55 in both directions and keeps
 * the choice box and the integer encryptionMode in step. It then registers the pane with the
 * configurator through setConfigUi, which reads the exposed properties through the getters.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.Sc5DeviceStateService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5SecurityMode;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller for configuring module address and encryption mode for a module.
 */
@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5StxRadioModuleCfgUI.fxml")
public class Sc5StxRadioModuleCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5StxRadioModuleCfgUI.class);
	
	private Sc5MioRadioConfigurator configurator;
	TranslatorFactoryService translatorFactory;
   
	@FXML SonRadioAddressField radioAddress;
	@FXML ChoiceBox<Supercal5SecurityMode> encryptionMethod;
	@FXML SonAesKeyField encryptionKey;
	
	@FXML CheckBox cbRac1to4;
	@FXML CheckBox cbRac5to8;
	@FXML
	CheckBox cbRac9to12;
	@FXML
	CheckBox cbRac13to16;	
	@FXML
	CheckBox cbRac17to20;
	@FXML
	CheckBox cbRac21to24;	
	@FXML
	CheckBox cbRac25to28;	
	@FXML
	CheckBox cbRac29toend;
	
	/**
	 * Activity calendar as a 64-bit mask; the checkboxes read and write only bits 48 to 55, and
	 * their listeners keep every other bit as it is.
	 */
	LongProperty radioActivityCalendar = new SimpleLongProperty();
	/**
	 * Numeric mirror of the encryptionMethod choice; a change on either side is copied to the
	 * other.
	 */
	IntegerProperty encryptionMode = new SimpleIntegerProperty();
	
	private Supercal731DataConnection dataConn;
	private SonLicense myLicense;
	private Sc5DeviceStateService stateService;
	
	public Sc5StxRadioModuleCfgUI(Configurator<Sc5HwModule> cfg, Supercal731DataConnection conn, SonLicense license) {
		translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(Sc5StxRadioModuleCfgUI.class);
		if (cfg instanceof Sc5MioRadioConfigurator) {
			LOG.debug("Sc5MioRadioConfigurator configurator");
			configurator = (Sc5MioRadioConfigurator)cfg;
		}
		else {
			LOG.debug("Unknown configurator");
		}
		// initialize reads these fields, so they are set before the layout is loaded.
		dataConn = conn;
		myLicense = license;
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		stateService = new Sc5DeviceStateService(dataConn, myLicense);
		BooleanProperty[] cbArray = {cbRac1to4.selectedProperty(), cbRac5to8.selectedProperty(), cbRac9to12.selectedProperty(),
				cbRac13to16.selectedProperty(), cbRac17to20.selectedProperty(), cbRac21to24.selectedProperty(),
				cbRac25to28.selectedProperty(), cbRac29toend.selectedProperty()
		};
		// One bit per checkbox starting at 48: cbRac1to4 maps to bit 48, cbRac5to8 to bit 49 and
		// cbRac29toend to bit 55, so checking cbRac5to8 adds 1L<<49 to the calendar.
		setCheckboxArray(cbArray, radioActivityCalendar, 48);
		
		
		// Only these two security modes are offered.
		encryptionMethod.setItems(new ImmutableObservableList<Supercal5SecurityMode>(Supercal5SecurityMode.NONE, Supercal5SecurityMode.MODE_5));
		encryptionMethod.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5SecurityMode.class));
		// Set before the listeners are added, so this first value is not copied into
		// encryptionMode.
		encryptionMethod.valueProperty().set(Supercal5SecurityMode.NONE);
		encryptionMethod.valueProperty().addListener(new ChangeListener<Supercal5SecurityMode>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5SecurityMode> observable, Supercal5SecurityMode oldValue,
					Supercal5SecurityMode newValue) {
				LOG.debug("encryptionMode set to " + newValue.getIntegerValue());
				encryptionMode.set(newValue.getIntegerValue());
			}
		}
		);
		// The two listeners do not loop, because setting a property to its current value fires no
		// change event.
		encryptionMode.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.debug("encryptionMethod set to " + Supercal5SecurityMode.fromIntegerValue(newValue.intValue()));
				encryptionMethod.setValue(Supercal5SecurityMode.fromIntegerValue(newValue.intValue()));
				
			}
		}
				
		);
		// Stays null when the constructor got some other configurator, and then the pane is never
		// registered.
		if (configurator != null) {
			configurator.setConfigUi(this);
		}
	}
	
	/**
	 * The checkbox listeners write bits, and the calendar listener writes the checkboxes back; a
	 * write-back with an unchanged value fires nothing, so the cycle stops. A null entry is
	 * skipped but still uses up its bit position.
	 */
	private void setCheckboxArray(BooleanProperty[] cbArray, LongProperty value, int startBit) {
		
		//Set listeners in checkboxes
		int ix = 0;
		for (BooleanProperty cb : cbArray) {
			if (cb != null) {
				setCheckbox(cb, value, startBit + ix);
			}
			ix++;
		}
		//Update the checkboxes when the calendar value changes
		value.addListener(new ChangeListener<Number>() {
			
			// These fields are filled by configure, which returns the listener itself so it can be
			// built and passed to addListener in one expression.
			private int myStartBit;
			private BooleanProperty[] myArray;
			@Override
			public void changed(ObservableValue<? extends Number> po, Number oldval, Number newval) {
				int ix=0;
				for (BooleanProperty b : myArray) {
					if (b != null) {
						// Tests bit startBit+ix: if newval has bit 50 set, the AND gives 2^50,
						// which is positive, so the third checkbox is selected.
						b.set((1L << (myStartBit+ix) & newval.longValue()) > 0);
					}
					ix++;
				}
			}	
			
			public ChangeListener<? super Number> configure(int startBit, BooleanProperty[] cbArray) {
				myStartBit = startBit;
				myArray = cbArray;
				return this;
			}	
			
		}.configure(startBit, cbArray));
		
		
	}

	private void setCheckbox(BooleanProperty cb, LongProperty value, int bit) { 
		
		cb.addListener(new ChangeListener<Boolean>() {
			
			LongProperty myRac;
			private int myBit;
			@Override
			public void changed(ObservableValue<? extends Boolean> elem, Boolean oldval, Boolean newval) {
				if (newval) { //set the appropriate bit
					// OR with the single-bit mask sets only this checkbox's bit, and the AND with
					// its complement below clears only that bit.
					myRac.set(myRac.get() | (1L<<myBit));
				}
				else { //clear the appropriate bit
					myRac.set(myRac.get() & ~(1L<<myBit));
				}
				
			}
		
			public ChangeListener<? super Boolean> configure(int i, LongProperty radioActivityCalendar) {
				myBit = i;
				myRac = radioActivityCalendar;
				return this;
			}
		}.configure( bit, value));
	}

	/**
	 * The address field itself serves as the numeric property.
	 */
	public Property<Number> getRadioAddress() {
		return radioAddress;
	}

	public Property<Number> getRadioActivityCalendar() {
		return radioActivityCalendar;
	}

	public StringProperty getAesKey() {
		return encryptionKey.textProperty();
	}
	
	public IntegerProperty getEncryptionMode() {
		return encryptionMode;
	}
	
	/**
	 * Lets a caller lock or unlock editing of the radio address.
	 */
	public BooleanProperty getRadioAddressEditableProperty() {
		return radioAddress.editableProperty();
	}

}
