package com.prividex.devices.sq1.radio;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.prog000.device.radio.RadioContent;
import com.prividex.tasks.radiocalendar.RadioActivityCalDayOfMonth;
import com.prividex.tasks.sq1.SQ1SecurityMode;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for setting Prividex specific radio parameters
 *
 */
@TranslationKey("com/prividex/devices/sq1/radio/views/SQ1StxRadioParameters.fxml")
@Component(immediate = true, enabled = false, name = SQ1StxRadioParameters.COMPONENT_NAME)

public class SQ1StxRadioParameters extends AnchorPane implements RadioContent{
	
	/* Managed component name */
	public final static String COMPONENT_NAME = "SQ1StxRadioParameters"; 
	
	@TranslationKey("PRIVIDEX Radio Parameters")
	private static final String STX_RADIO_PARAMETERS = "key.stxradioParameteres";
	
	//for translations
	@SuppressWarnings("unused")
	TranslatorFactoryService translatorFactory;
	private  Translator t;

	//controls
	@FXML
	SonRadioAddressField radioAddress;
	@FXML
	ChoiceBox<SQ1SecurityMode> encryptionMethod;
	@FXML
	SonAesKeyField encryptionKey;
	@FXML CheckBox cbRac1to4;
	@FXML CheckBox cbRac5to8;
	@FXML CheckBox cbRac9to12;
	@FXML CheckBox cbRac13to16;
	@FXML CheckBox cbRac17to20;
	@FXML CheckBox cbRac21to24;
	@FXML CheckBox cbRac25to28;
	@FXML CheckBox cbRac29toend;

	//local properties
	private IntegerProperty radioAdd = new SimpleIntegerProperty(0);
	IntegerProperty encryptionMode = new SimpleIntegerProperty();
	private IntegerProperty encryptionEnabled = new SimpleIntegerProperty(0);	
	private StringProperty radioActivityString = new SimpleStringProperty("");
	private boolean radioCalendarCheckboxesInitialized = false;

	//--------------
	//Logport
	//--------------
	protected final static Logger logs = LoggerFactory.getLogger(SQ1StxRadioParameters.class);

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;

	
	/**
	 * Initialize this content by loading its GUI description
	 * from the given fxml file.
	 * 
	 * @param ctx OSGi component context
	 */
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));

		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(SQ1StxRadioParameters.class);
		}

		//load fxml file
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}
	
	/**
	 * Initialize fields and handlers and register with the data connection
	 */
	@FXML
	public void initialize() {
		// The translator is created only once, whether activate() or the FXML initialize()
		// callback runs first.
		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(SQ1StxRadioParameters.class);
		}
		// The UI is set up before registering, so the fields are filled when the connection first
		// sees this content.
		initUiComponents();
		myConn.register(this);
	}

	/**
	  * Bind UI and local properties to MBUS data properties with given keys
	  */
	private void bindProperties() {
		logs.info("Bind properties");
		
		try {
			// Each local property is bound to the record under the given key; a binding failure is
			// only printed and the setup continues.
			myConn.bindProperty(radioAdd, this, Arrays.asList(new String[] {"FabricationNumber-0-0-0-0"})); 
			myConn.bindProperty(encryptionEnabled, this, Arrays.asList(new String[] {"EncryptionEnabled-0-0-0-0"})); 
			myConn.bindProperty(radioActivityString, this, Arrays.asList(new String[] {"DataContainerForManufacturerProtocol-0-2-0-0"}));
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// The first change of the calendar string sets up the checkboxes, if not done yet; later
		// changes are handled by the listeners added through setCheckboxArray and setCheckbox.
		radioActivityString.addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (!newValue.equals(oldValue)) {
					logs.debug("New radio calendar string: "
							+ newValue+ " --- Old radio calendar string: "
							+ oldValue);
					
					// init checkbox values
					initRadioCalendarCheckboxes();
				}
			}
			
		});	
	}
	
	
	/**
	 * Get initial value form  the data connection and set if there is any
	 */
	private void setInitialValues() {
		logs.debug("Set initial values");
		 
		IMbusRecord deviceRec = null;
		
		//---------------------------
		//Set radio address
		//---------------------------
		deviceRec = myConn.getRecord("FabricationNumber-0-0-0-0");
		// A missing record leaves the property at its default of 0 or an empty string.
		if (deviceRec != null) {
			logs.debug("Set radio address to "+ deviceRec.getValueAsInteger());
			radioAdd.set(deviceRec.getValueAsInteger());
		}
		
		//---------------------------
		//Set encryption enabled
		//---------------------------
		deviceRec = myConn.getRecord("EncryptionEnabled-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set encryption enabled to "+ deviceRec.getValueAsInteger());
			encryptionEnabled.set(deviceRec.getValueAsInteger()); 
		}
		
		//---------------------------
		//Set radio activity
		//---------------------------
		deviceRec = myConn.getRecord("DataContainerForManufacturerProtocol-0-2-0-0");
		if (deviceRec != null) {
			logs.debug("Set radio activity"
					+ "to "+ deviceRec.getValueAsString());
			// The calendar string is stored upper case, the same case the checkbox listeners write
			// back.
			radioActivityString.set(deviceRec.getValueAsString().toUpperCase());
			// init checkbox values
			initRadioCalendarCheckboxes();
		}

	}	
	

	/**
	 * Initialize UI components and get initial values from the data connection
	 */
	private void initUiComponents() {
		//get actual value from the device
		setInitialValues();
		
		//set listeners to read/write device
		bindProperties();		
		
		// SQ1 radio address
		getRadioAddress().setValue(radioAdd.getValue());
        //bi-directional binding
        radioAdd.bindBidirectional(getRadioAddress());
		
        //---------------------------------------
        //Encryption method and enabled property
        //---------------------------------------
		// SQ1 encryption setup
		encryptionMethod.setItems((new ImmutableObservableList<>(
				new SQ1SecurityMode[] 
						{ 
						SQ1SecurityMode.NONE, //reflects to enabled
				         SQ1SecurityMode.MODE_5 }))
				);


		//ChoiceBox value shows encryption method string to choose from
		encryptionMethod.setConverter(EnumUtils.<SQ1SecurityMode>getConverter(translatorFactory,SQ1SecurityMode.class));
		
		//set default value
		encryptionMethod.valueProperty().set(SQ1SecurityMode.NONE);
		
        //ChoiceBox is not a Property so one way listener
		encryptionMethod.valueProperty().addListener(
				new ChangeListener<SQ1SecurityMode>() 
				{		
					// This relays a choice box selection into the integer encryption mode;
					// encryptionMode is not bound to the choice box.
					@Override
					public void changed(
							ObservableValue<? extends SQ1SecurityMode> observable,
							SQ1SecurityMode oldValue, SQ1SecurityMode newValue) 
					{
						// newValue is dereferenced without a null check.
						logs.debug("encryptionMode set to " + newValue.getIntegerValue());
						encryptionMode.set(newValue.getIntegerValue());		
					}	
				}
			);
		
		// This is the reverse direction: an integer mode selects the matching enum in the choice
		// box.
		encryptionMode.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				logs.debug("encryptionMethod set to " 
						+ SQ1SecurityMode.fromIntegerValue(newValue.intValue()) );
				encryptionMethod.setValue(SQ1SecurityMode.fromIntegerValue(newValue.intValue()));
			}
		});
		
		//initialize
		getEncryptionMode().setValue(encryptionEnabled.getValue());
		
        //bi-directional binding
        encryptionEnabled.bindBidirectional(getEncryptionMode());
		
		
		//---------------------------------------
		//Encryption key
		//---------------------------------------
		IMbusRecord deviceRec = myConn.getRecord("SecurityKey-0-0-0-0");
		// The device record is used if present; otherwise the underscore record is used as the
		// source of the key.
		if (deviceRec != null) {
			logs.debug("Set initial encryption key");
			getAesKey().set(deviceRec.getValueAsString());
		}
		else {
			//fall back to the key kept under the underscore record
			deviceRec = myConn.getRecord("_SecurityKey-0-0-0-0");
			if (deviceRec != null) {
				logs.debug("Set initial encryption key");
				getAesKey().set(deviceRec.getValueAsString());
			}
		}

		getAesKey().addListener(new ChangeListener<String>() {
			@SuppressWarnings("deprecation")
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				logs.debug("SecurityKey-0-0-0-0 new value set");
				
				//a complete key is written to the device record, anything else to the underscore record
				if (newValue.trim().length() == 32) {
					// Only one of the two key records holds a value: the other is reset before the
					// write.
					myConn.resetValue(new MbusKey("_SecurityKey-0-0-0-0"));
					
					List<IMbusRecord> list = new ArrayList<>();
					list.add(new MbusRecord(new MbusKey("SecurityKey-0-0-0-0"), newValue.trim()));
					myConn.writeRecords(list);
				}
				else {
					myConn.resetValue(new MbusKey("SecurityKey-0-0-0-0"));

					List<IMbusRecord> list = new ArrayList<>();
					list.add(new MbusRecord(new MbusKey("_SecurityKey-0-0-0-0"), newValue.trim()));
					myConn.writeRecords(list);
				}
			}
		});	
	}
	
	
	
	/**
	 * Method for initialize Radio Calendar Checkboxes from the stored value.
	 */
	private void initRadioCalendarCheckboxes() {
		if (radioCalendarCheckboxesInitialized) {
			return;
		}
		radioCalendarCheckboxesInitialized = true;
		// List with BooleanProperties connected to the Checkboxes on the form.
		// These are the parameters to be filled.
		BooleanProperty[] cbArray = {	cbRac1to4.selectedProperty(), cbRac5to8.selectedProperty(),
									cbRac9to12.selectedProperty(), cbRac13to16.selectedProperty(),
									cbRac17to20.selectedProperty(), cbRac21to24.selectedProperty(),
									cbRac25to28.selectedProperty(), cbRac29toend.selectedProperty(),};

		// Sets values for the checkboxes based on the Radio Activity Calendar.
		setCheckboxArray(	cbArray, radioActivityString,
				// Start with List Terminator
				RadioActivityCalDayOfMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 48 );
	}

	
	
	/**
	 * Sets list of values for the checkboxes based on the String property of the Radio Activity Calendar.
	 * Uses setCheckbox() subfunction.
	 * 
	 * @param cbArray BooleanProperty[] List of values for the checkboxes.
	 * @param value StringProperty to be represented by the checkboxes. Typically Radio Activity Calendar.
	 * @param startBit int Starting bit of the represented value; each following checkbox uses the next lower bit.
	 */
	private void setCheckboxArray(	BooleanProperty[] cbArray, StringProperty value, int startBit) {
		// index of the checkbox in list
		int ix = 0;
		// Hex String to byte array
		ByteUtils.fromHexString(value.get());
		// foreach Checkbox in the list:
		for (BooleanProperty cb : cbArray) {
			// A null checkbox still uses up its bit position, because ix is incremented anyway.
			if (cb != null) {
				// Sets values for the current checkbox
				setCheckbox(cb, value, startBit - ix);
			}
			ix++;
		}
		// set up a listener for change of the Radio Activity Calendar
		value.addListener( new ChangeListener<String>() {

			private int myStartBit;
			private BooleanProperty[] myArray;

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// index of the checkbox in list
				int ix = 0;
				// New Hex String Radio Activity Calendar to byte array
				byte[] array = ByteUtils.fromHexString(newValue);
				// foreach Checkbox in the list:
				for (BooleanProperty b : myArray) {
					// Bits are counted from the most significant bit of byte 0. For example, bit
					// 50 is byte 6, bit position 7 - 2 = 5.
					int arrayIndex = (myStartBit - ix) / 8; // #byte in 'array'
					int arrayBitIndex = (8 - 1) - ((myStartBit - ix) % 8); // #bit in this byte
					if (b != null) {
						boolean boxValue; // Checkbox/boolean parameter value
						// if value of the represented byte and bit is 1,
						if ((array[arrayIndex] << ~arrayBitIndex) < 0) {
							boxValue = true; // Checkbox/boolean parameter value is set to 'true'
						} else {
							boxValue = false; // Checkbox/boolean parameter value is set to 'false'
						}
						b.set(boxValue); // Checkbox/boolean parameter value update
					}
					ix++;
				}
			}
			// Sets parameters for the listener
			public ChangeListener<? super String> configure (int startBit, BooleanProperty[] cbArray) {
				// The configure pattern hands the parameters to the anonymous listener, which
				// cannot take constructor arguments.
				myStartBit = startBit;
				myArray = cbArray;
				return this;
			}
		}.configure (startBit, cbArray ) );
	}
	
	
	/**
	 * Sets value for one checkbox. It matches the checkbox and the represented bit in value.
	 * In case of change of the checkbox, the value is changed too.
	 * Aiming for Radio Activity Calendar.
	 * 
	 * @param cb BooleanProperty parameter to be connected to the checkbox.
	 * @param value StringProperty to be represented by the parameter connected to the checkbox.
	 * @param bit int  Selected bit of the value represented by the checkbox.
	 */
	private void setCheckbox(BooleanProperty cb, StringProperty value, int bit) {
		// An invalid or short hex string gives a byte array that is too short, and the index check
		// below then skips the checkbox.
		byte[] array = ByteUtils.fromHexString(value.get());
		int arrayIndex = (bit) / 8; // #byte in 'array'
		int arrayBitIndex = (8 - 1) - ((bit) % 8); // #bit in this byte
		// Checks input correctness
		if (arrayIndex >= array.length) {
			return;
		}

		// At first sets boolean parameter value
		// individual boolean parameter value - checkbox selection
		boolean cbValue = false;
		// if the bit is set to '1':
		if ((array[arrayIndex] << ~arrayBitIndex) < 0) {
			cbValue = true; // CheckBox is selected
		}
		cb.set(cbValue);

		//---------------------------------------------------
		// At second, setup listener for boolean parameter
		//---------------------------------------------------

		// Checkbox value observer
		cb.addListener( new ChangeListener<Boolean> () {
			StringProperty myRac;
			private int myBit;

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// New RAC value
				byte[] array = ByteUtils.fromHexString(myRac.get());

				int arrayIndex = (myBit) / 8; // #byte in array
				int arrayBitIndex = (8 - 1) - ((myBit) % 8); // #bit in this byte

				// If the checkbox was selected, then represented bit in value is 1
				if (newValue) {
					// Each checkbox change sets or clears its bit and writes the whole upper-case
					// hex string back; that in turn runs the calendar listeners.
					array[arrayIndex] |= 0b00000001 << arrayBitIndex;
				}
				// If the checkbox wasn't selected
				else {
					// then represented bit in value is 0
					array[arrayIndex] &= ~(0b00000001 << arrayBitIndex);
				}

				myRac.set(ByteUtils.toHexString(array).toUpperCase());
			}

			// Sets parameters for the listener
			public ChangeListener<? super Boolean> configure (int i, StringProperty radioActivityCalendar) {
				myBit = i;
				myRac = radioActivityCalendar;
				return this;
			}
		}.configure (bit, value) );
	}


	//----------
	//Accessors
	//----------	
	public StringProperty getAesKey() {
		return encryptionKey.textProperty();
	}

	public IntegerProperty getEncryptionMode() {
		return encryptionMode;
	}

	@SuppressWarnings("unchecked")
	public Property<Number> getRadioAddress() {
		// The cast assumes the radio address field implements Property<Number>.
		return  (Property<Number>) radioAddress;
	}	


	// ------------------
	// RadioContent interface, list of menu items
	// ------------------
	
	@Override
	public String getName() {
		if (t != null)
			return t.getString(STX_RADIO_PARAMETERS);
		
		return STX_RADIO_PARAMETERS;
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 10;
	}
	
}
