/*
 * Shows and edits a device's wireless M-Bus settings as an FXML-built JavaFX panel run as an OSGi
 * component: radio address, the AES encryption flag and key, short or long telegram, and
 * transmission interval. activate gets a translator and loads the FXML, and only then groups the
 * two telegram radio buttons. initialize copies the current records from the shared
 * HCADataConnection into local properties, binds those properties to record keys on the
 * connection, and adds listeners that keep controls and properties in step both ways. The key
 * field instead writes records through the connection itself on every change.
 */
package com.prividex.devices.hca.osgi.wMbus;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.devices.hca.osgi.radio.HCARadioCalendarController;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonIntegerSpinner;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIImpl;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.SonAESRandom;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.prog000.device.wMbus.WMbusContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/devices/hca/osgi/wMbus/views/HCAWMbusParameters.fxml")
@Component(enabled = false, immediate = true, name = "HCAWMbusParameters")
public class HCAWMbusParameters extends AnchorPane implements WMbusContent {
	@TranslationKey(value = "wM-Bus")
	private static final String WMBUS_PARAMETERS = "key.wMBusParameters";
	protected static final Logger logs = LoggerFactory.getLogger(HCAWMbusParameters.class);
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HCADataConnection myConn;
	TranslatorFactoryService translatorFactory;
	private Translator t;
	@FXML
	SonRadioAddressField radioAddress;
	@FXML
	SonAesKeyField encryptionKey;
	@FXML
	CheckBox encryptAES128Cb;
	@FXML
	Button randomKeyGenBtn;
	@FXML
	RadioButton shortTelegramRb;
	@FXML
	RadioButton longTelegramRb;
	@FXML
	SonIntegerSpinner transmissionIntervalSp;
	@FXML
	RadioCalendarUIImpl<HCARadioCalendarController> radioCalendarUI;
	@FXML
	AnchorPane radioContentAp;

	ToggleGroup telegramGroup;

	// property for radio address.
	private LongProperty radioAddressProperty = new SimpleLongProperty(0);
	/**
	 * Holds 0 or 1, mirrored both ways with the AES checkbox.
	 */
	private IntegerProperty encryptionEnabled = new SimpleIntegerProperty(0);
	// property for selected wmbus frame type
	private IntegerProperty wmbusFrameType = new SimpleIntegerProperty(-1);
	private IntegerProperty transmissionInterval = new SimpleIntegerProperty();
	private SonAESRandom aesGenerator;

	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));

		// The translator is fetched once and reused if activate runs again.
		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(HCAWMbusParameters.class);
		}
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// The group makes the two telegram buttons mutually exclusive, so selecting long deselects
		// short and fires its listener.
		telegramGroup = new ToggleGroup();
		shortTelegramRb.setToggleGroup(telegramGroup);
		longTelegramRb.setToggleGroup(telegramGroup);
	}

	@FXML
	public void initialize() {
		// The controller is built here but handed to the calendar view later, on the JavaFX
		// application thread.
		HCARadioCalendarController c = new HCARadioCalendarController(translatorFactory, t, myConn, null);
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				radioCalendarUI.setController(c);
			}
		});

		// Device records are read into the properties first, and only then are the properties
		// bound to their record keys.
		setInitialValues();
		bindProperties();
		// setup radio address value
		getRadioAddress().setValue(radioAddressProperty.getValue());
		// The field gets the property's value first, because bindBidirectional makes the property
		// take the field's current value and would otherwise drop the device's address.
		radioAddressProperty.bindBidirectional(getRadioAddress());

		getAesKey().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				logs.debug("SecurityKey-0-0-0-0 value changed");
				// A 32-character key clears the underscore-prefixed record and is written as
				// SecurityKey; any other text clears SecurityKey and is kept under the
				// underscore-prefixed key instead.
				if (newValue.trim().length() == 32) {
					// set key value
					myConn.resetValue(new MbusKey("_SecurityKey-0-0-0-0"));
					List<IMbusRecord> list = new ArrayList<>();
					list.add(new MbusRecord(new MbusKey("SecurityKey-0-0-0-0"), newValue.trim()));
					myConn.writeRecords(list);
				} else {
					myConn.resetValue(new MbusKey("SecurityKey-0-0-0-0"));
					List<IMbusRecord> list = new ArrayList<>();
					list.add(new MbusRecord(new MbusKey("_SecurityKey-0-0-0-0"), newValue.trim()));
					myConn.writeRecords(list);
				}
			}
		});
		encryptAES128Cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				encryptionEnabled.setValue(newValue ? 1 : 0);
			}

		});
		// Shows the value read from the device before this listener existed.
		encryptAES128Cb.setSelected(encryptionEnabled.getValue() > 0);
		encryptionEnabled.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Any positive value checks the box, not just 1.
				encryptAES128Cb.setSelected(newValue.intValue() > 0);
			}

		});
		randomKeyGenBtn.setOnAction((ActionEvent event) -> {
			// Each click creates a new generator and puts its string into the key field, which
			// fires the key listener above.
			aesGenerator = new SonAESRandom();
			getAesKey().setValue(aesGenerator.nextString());
		});

		wmbusFrameType.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// A value other than 0 or 1 leaves both buttons deselected.
				shortTelegramRb.setSelected(newValue.intValue() == 0);
				longTelegramRb.setSelected(newValue.intValue() == 1);
			}
		});
		shortTelegramRb.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Only the short button is watched: deselecting it, as the toggle group does when
				// long is picked, sets 1. The echo back through the frame-type listener stops
				// because the value is then unchanged.
				wmbusFrameType.setValue(newValue ? 0 : 1);
			}
		});
		// The frame type set from the device before the listeners existed is shown as well.
		shortTelegramRb.setSelected(wmbusFrameType.get() == 0);
		longTelegramRb.setSelected(wmbusFrameType.get() == 1);
		// The raw cast lets the spinner's value property bind to a Number-typed property.
		transmissionIntervalSp.getValueFactory().valueProperty().bindBidirectional((Property) transmissionInterval);

		// Registration comes last, after every listener and binding is in place.
		myConn.register(this);
	}

	private void bindProperties() {
		logs.info("Bind properties");
		try {
			// Each property is tied to one record key. If an IllegalAccessException occurs, the
			// remaining bindings are skipped and only the stack trace is printed.
			myConn.bindProperty(radioAddressProperty, this, Arrays.asList("FabricationNumber-0-0-0-0"));
			myConn.bindProperty(encryptionEnabled, this, Arrays.asList("EncryptionEnabled-0-0-0-0"));
			myConn.bindProperty(wmbusFrameType, this, Arrays.asList("DeviceSpecificValue1-0-0-0-0"));
			myConn.bindProperty(transmissionInterval, this,
					Arrays.asList("PeriodOfNominalDataTransmissions-0-0-0-0"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	private void setInitialValues() {
		logs.debug("Set initial values");
		// A missing record leaves the property at its default: 0 for address and encryption, and
		// -1 for frame type.
		IMbusRecord deviceRec = myConn.getRecord("FabricationNumber-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set radio address to " + deviceRec.getValueAsInteger());
			// The record value is narrowed to int before being stored in the long property.
			radioAddressProperty.set(deviceRec.getValueAsInteger().intValue());
		}

		deviceRec = myConn.getRecord("DeviceSpecificValue1-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set radio address to " + deviceRec.getValueAsInteger());
			wmbusFrameType.set(deviceRec.getValueAsInteger().intValue());
		}

		deviceRec = myConn.getRecord("EncryptionEnabled-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set encryption enabled to " + deviceRec.getValueAsInteger());
			encryptionEnabled.set(deviceRec.getValueAsInteger().intValue());
		}
		// The confirmed SecurityKey record wins, and the underscore-prefixed record is used only
		// when it is absent. Both writes reach the key listener, so the value is written back
		// through the connection.
		deviceRec = myConn.getRecord("SecurityKey-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set initial encryption key");
			getAesKey().set(deviceRec.getValueAsString());
		} else {
			deviceRec = myConn.getRecord("_SecurityKey-0-0-0-0");
			if (deviceRec != null) {
				logs.debug("Set initial encryption key");
				getAesKey().set(deviceRec.getValueAsString());
			}
		}
	}

	@Override
	public String getName() {
		// Before activation there is no translator, so the raw key string is returned.
		if (t != null) {
			return t.getString(WMBUS_PARAMETERS);
		}
		return WMBUS_PARAMETERS;
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		// Fixed weight that the WMbusContent host receives for this panel.
		return 10;
	}

	public StringProperty getAesKey() {
		return encryptionKey.textProperty();
	}

	public Property<Number> getRadioAddress() {
		// Raw cast assumes the address field itself implements Property holding a Number.
		return (Property) radioAddress;
	}
}
