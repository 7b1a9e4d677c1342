/*
 * Builds the HCA radio parameters page as an OSGi component that SCR activates once an
 * HCADataConnection is bound. activate finds a translator and loads the FXML; initialize then
 * reads the version, address, encryption-flag and key records, hands a new calendar controller to
 * the calendar view on the FX thread, and binds the address and flag properties to their M-Bus
 * records. It also wires listeners that write key edits and generated keys back through the
 * connection. The page registers itself with the connection last, and reports its name, content
 * node and a weight of 10 through RadioContent.
 */
package com.prividex.devices.hca.osgi.radio;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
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
 * Radio parameters page of the HCA device: radio address, AES key, encryption flag and radio calendar. The radio address property is bound
 * bidirectionally to the {@link SonRadioAddressField}.
 */
@TranslationKey("com/prividex/devices/hca/osgi/radio/views/HCARadioParameters.fxml")
@Component(immediate = true, enabled = false, name = "HCARadioParameters")
public class HCARadioParameters extends AnchorPane implements RadioContent {

    /**
     * getName falls back to this raw key when no translator is available.
     */
    @TranslationKey("Radio Prividex")
    private final static String STX_RADIO_PARAMETERS = "key.stxradioParameteres";

    protected final static Logger logs = LoggerFactory.getLogger(HCARadioParameters.class);

    /**
     * Mandatory and static, so SCR activates the component only after a connection is bound, and
     * myConn is set before activate and initialize run.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private HCADataConnection myConn;

    // Fxml injected UI elements
    @FXML
    SonRadioAddressField radioAddress;

    @FXML
    SonAesKeyField encryptionKey;

    @FXML
    CheckBox encryptAES128Cb;

    @FXML
    Button randomKeyGenBtn;

    /**
     * Set in activate, and only when no translator exists yet.
     */
    TranslatorFactoryService translatorFactory;

    @FXML
    RadioCalendarUIImpl<HCARadioCalendarController> radioCalendarUI;

    @FXML
    AnchorPane radioContentAp;

    /**
     * Holds the FabricationNumber record value; it is bound to that record and, in both
     * directions, to the address field.
     */
    private LongProperty radioAddressProperty = new SimpleLongProperty(0);
    /**
     * Mirrors the check box as 0 or 1; any positive value counts as selected.
     */
    private IntegerProperty encryptionEnabled = new SimpleIntegerProperty(0);

    private Translator t;

    /**
     * A new generator is created on each press of the random-key button.
     */
    private SonAESRandom aesGenerator;

    /**
     * t is null on the first activation, so the translator factory is looked up before the FXML is
     * loaded with its bundle.
     */
    @Activate
    public void activate(ComponentContext ctx) {

        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        if (t == null) {
            translatorFactory = FxUtils.getTranslatorService(this);
            t = translatorFactory.getTranslator(HCARadioParameters.class);
        }
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        // The days module is built only when this record exists and its value is below 23; for
        // example, 22 builds it and 23 does not.
        IMbusRecord versionOfMeter = myConn.getRecord("Version-0-0-0-0");

        if (versionOfMeter != null && versionOfMeter.getValueAsInteger() < 23) {
            new HCARadioCalendarDaysModule(translatorFactory);
        }

        // Passes null as the license.
        HCARadioCalendarController c = new HCARadioCalendarController(translatorFactory, t, myConn, null);
        // setController is deferred to the FX application thread and runs after initialize
        // returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                radioCalendarUI.setController(c);
            }
        });

        // Runs before the key listener is added, so setting the initial key text does not write it
        // back to the meter.
        setInitialValues();

        // Bind properties to own FX component properties
        bindProperties();
        // bindBidirectional copies the argument's value onto the bound property, so the field must
        // receive the record value first or it would replace it.
        getRadioAddress().setValue(radioAddressProperty.getValue());
        radioAddressProperty.bindBidirectional(getRadioAddress());

        // AES Key field onChange Listener
        getAesKey().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                logs.debug("SecurityKey-0-0-0-0 value changed");
                // Exactly 32 characters after trimming go to SecurityKey, and _SecurityKey is
                // cleared. Any other length, for example 31, is stored under _SecurityKey and
                // SecurityKey is cleared, so only one of the two records holds the text.
                if (newValue.trim().length() == 32) {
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

        // Encrypt AES128
        encryptAES128Cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Check box to property. The property listener below sets the box back only when
                // the value really changes, so the two listeners do not loop.
                encryptionEnabled.setValue(newValue ? 1 : 0);
            }
        });
        // Initial Value
        encryptAES128Cb.setSelected(encryptionEnabled.getValue() > 0);
        // Change Listener, set CheckBox value on property value change
        encryptionEnabled.addListener(new ChangeListener<Number>() {
            // Property to check box, for updates that arrive from the bound EncryptionEnabled
            // record.
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                encryptAES128Cb.setSelected(newValue.intValue() > 0);
            }
        });

        // Setting the text fires the AES key listener, which writes the 32-character key, or a
        // shorter one under _SecurityKey.
        randomKeyGenBtn.setOnAction(event -> {
            aesGenerator = new SonAESRandom();
            // register SecurityKey-0-0-0-0 to mbus server so, it will be sent to meter
            getAesKey().setValue(aesGenerator.nextString());
        });

        // Registration comes after every listener and binding is in place.
        myConn.register(this);
    }

    /**
     * Bind the radio address and encryption enabled properties to the related mbus records.
     */
    private void bindProperties() {
        // If an IllegalAccessException is thrown, the stack trace is printed and the page
        // continues without that binding.
        try {

            logs.info("Bind properties");

            // get radio address property
            myConn.bindProperty(radioAddressProperty, this, Arrays.asList(new String[] { "FabricationNumber-0-0-0-0" }));
            // get encryption enabled property
            myConn.bindProperty(encryptionEnabled, this, Arrays.asList(new String[] { "EncryptionEnabled-0-0-0-0" }));

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing records leave the defaults in place: address 0, encryption 0 and an empty key field.
     */
    private void setInitialValues() {

        logs.debug("Set initial values");

        // Radio address record
        IMbusRecord deviceRec = myConn.getRecord("FabricationNumber-0-0-0-0");
        if (deviceRec != null) {
            logs.debug("Set radio address to " + deviceRec.getValueAsInteger());
            // The integer record value is widened into the long address property.
            radioAddressProperty.set(deviceRec.getValueAsInteger());
        }

        // Encryption enabled record
        deviceRec = myConn.getRecord("EncryptionEnabled-0-0-0-0");
        if (deviceRec != null) {
            logs.debug("Set encryption enabled to " + deviceRec.getValueAsInteger());
            encryptionEnabled.set(deviceRec.getValueAsInteger());
        }

        // Encryption key record
        deviceRec = myConn.getRecord("SecurityKey-0-0-0-0");
        if (deviceRec != null) {
            logs.debug("Set initial encryption key");
            // SecurityKey is used first; _SecurityKey is read only when SecurityKey is absent.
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
        return t != null ? t.getString(STX_RADIO_PARAMETERS) : STX_RADIO_PARAMETERS;
    }

    @Override
    public Node getContent() {
        return this;
    }

    @Override
    public int getWeight() {
        // A fixed weight of 10 reported through RadioContent.
        return 10;
    }

    public StringProperty getAesKey() {
        return encryptionKey.textProperty();
    }

    public Property<Number> getRadioAddress() {
        // Returns the injected field itself, cast to a number property, so it is valid only after
        // the FXML has been loaded.
        return (Property) radioAddress;
    }

}
