/*
 * Radio settings page for the Prividex radio type. It is a JavaFX pane loaded from FXML that edits
 * the radio address, the AES encryption flag and the AES key, and it hosts a radio calendar
 * editor. Activation obtains a translator and loads the FXML, and initialize then runs once the
 * fields are injected. Initialize seeds the properties from the connection's current records,
 * binds them to those records, and wires the address field, checkbox, key field and key button to
 * the properties and to record writes. The same connection is exposed to operating-mode consumers
 * and handed to the calendar controller.
 */
package com.prividex.devices.supercomw1.osgi.radio;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.SonAesKeyField;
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
import com.prividex.osgi.operatingmode.api.OpModeConnectionProvider;
import com.prividex.prog000.device.radio.RadioContent;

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
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disabled by default; the radio guard enables it by this name only when the device reports the
 * Prividex radio type.
 */
@TranslationKey("com/prividex/devices/supercomw1/osgi/radio/views/W1RadioParameters.fxml")
@Component(service = {RadioContent.class,
		OpModeConnectionProvider.class }, immediate = true, enabled = false, name = W1RadioGuard.W1_STX_RADIO_PARAMETERS)
public class W1RadioParameters extends AnchorPane implements RadioContent, OpModeConnectionProvider {
	// getName translates this key when a translator exists and otherwise returns the key itself.
	@TranslationKey("Radio Prividex")
	private static final String STX_RADIO_PARAMETERS = "key.stxradioParameteres";
	protected static final Logger logs = LoggerFactory.getLogger(W1RadioParameters.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private WXDataConnection myConn;

	TranslatorFactoryService translatorFactory;
	private Translator t;

	@FXML
	@SuppressWarnings("rawtypes")
	SonRadioAddressField radioAddress;
	@FXML
	SonAesKeyField encryptionKey;
	@FXML
	CheckBox encryptAES128Cb;
	@FXML
	Button randomKeyGenBtn;

	@FXML
	RadioCalendarUIImpl<W1RadioCalendarController> radioCalendarUI;
	@FXML
	AnchorPane radioContentAp;

	@FXML
	Label txInfo;

	// Mirrors the FabricationNumber record and is bound both ways to the address field in
	// initialize.
	private LongProperty radioAddressProperty = new SimpleLongProperty(0L);
	// Holds 1 when encryption is on and 0 when it is off; two listeners keep it in step with the
	// checkbox.
	private IntegerProperty encryptionEnabled = new SimpleIntegerProperty(0);
	private SonAESRandom aesGenerator;

	@SuppressWarnings("unchecked")
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		// The translator is created only once, so reactivation reuses it; translatorFactory must
		// be set before loadFxml because initialize uses it.
		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(W1RadioParameters.class);
		}

		FxUtils.loadFxml(this, t.getCurrentBundle());

	}

	@FXML
	public void initialize() {
		// Any calendar node declared in the FXML is replaced by a fresh instance built with the
		// translator factory.
		radioCalendarUI = new RadioCalendarUIImpl<W1RadioCalendarController>(translatorFactory);
		radioContentAp.getChildren().clear();
		radioContentAp.getChildren().add(radioCalendarUI);

		// The license argument is null.
		W1RadioCalendarController c = new W1RadioCalendarController(this.translatorFactory, this.t, this.myConn, null);
		// The controller is attached on a later pass of the JavaFX application thread rather than
		// during initialize.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				radioCalendarUI.setController(c);
			}
		});
		// The properties are filled from the records first and bound to them afterwards.
		setInitialValues();
		bindProperties();

		// bindBidirectional copies the field's value into radioAddressProperty, so the field gets
		// the seeded address first; without this step the value read from the record would be
		// overwritten.
		getRadioAddress().setValue(radioAddressProperty.getValue());
		radioAddressProperty.bindBidirectional(getRadioAddress());
		getAesKey().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				logs.debug("SecurityKey-0-0-0-0 value changed");
				// a complete key is written to the real record, an incomplete one to the underscore-prefixed record
				if (newValue.trim().length() == 32) {
					// Each branch resets the other record of the pair first, so only one of them
					// holds the key; a 31-character entry, for example, clears SecurityKey and is
					// written to _SecurityKey.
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
				// A checked box gives 1 and an unchecked box gives 0.
				encryptionEnabled.setValue(newValue ? 1 : 0);
			}

		});
		// Any value above 0 counts as enabled, so a record value of 2 also checks the box.
		encryptAES128Cb.setSelected(encryptionEnabled.getValue() > 0);
		encryptionEnabled.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

				// Selecting the state the box already has fires no change, so the two listeners do
				// not loop.
				encryptAES128Cb.setSelected(newValue.intValue() > 0);
			}

		});
		randomKeyGenBtn.setOnAction(event -> {
			// A new generator is made on each click; setting the key property fires the key
			// listener above, which writes the record.
			aesGenerator = new SonAESRandom();
			getAesKey().setValue(aesGenerator.nextString());
		});
		myConn.register(this);
	}

	private void bindProperties() {
		logs.info("Bind properties");
		try {
			// Each property is tied to its named record; an IllegalAccessException is only
			// printed, so that property stays unbound.
			myConn.bindProperty(radioAddressProperty, this, Arrays.asList("FabricationNumber-0-0-0-0"));
			myConn.bindProperty(encryptionEnabled, this, Arrays.asList("EncryptionEnabled-0-0-0-0"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void setInitialValues() {
		logs.debug("Set initial values");

		// Records that are missing leave the defaults in place: address 0 and encryption 0.
		IMbusRecord deviceRec = myConn.getRecord("FabricationNumber-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set radio address to " + deviceRec.getValueAsInteger());
			radioAddressProperty.set(deviceRec.getValueAsInteger());
		}
		deviceRec = myConn.getRecord("EncryptionEnabled-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set encryption enabled to " + deviceRec.getValueAsInteger());
			encryptionEnabled.set(deviceRec.getValueAsInteger());
		}

		// The complete-key record takes precedence; the underscore record, which holds an
		// incomplete key, is read only when the complete one is absent.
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
		if (t != null) {
			return t.getString(STX_RADIO_PARAMETERS);
		} else {
			return STX_RADIO_PARAMETERS;
		}
	}

	@Override
	public Node getContent() {

		return this;
	}

	@Override
	public int getWeight() {

		return 7100;
	}

	public StringProperty getAesKey() {
		return encryptionKey.textProperty();
	}

	public Property<Number> getRadioAddress() {
		// The address field itself is returned as the property, so a binding to it reads and
		// writes the field's value directly.
		return (Property<Number>) radioAddress;
	}

	@Override
	public BufferedMBusDataConnection getDataConnection() {
		// This is the same connection the page binds to and writes through.
		return myConn;
	}
}
