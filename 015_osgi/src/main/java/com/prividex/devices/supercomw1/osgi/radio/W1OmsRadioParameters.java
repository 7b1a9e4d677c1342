/*
 * Edits a device's wireless M-Bus radio settings in a JavaFX pane: radio address, security mode
 * and key, communication mode, frame type, transmission interval and radio calendar. The pane is
 * registered both as radio content and as the source of the operating-mode data connection.
 * Activation resolves translators and loads the FXML. The FXML initialize callback then builds the
 * calendar UI, reads current record values, binds local properties to record keys and links
 * controls to those properties in both directions. Interval, calendar and frame-type changes
 * recompute an OMS compliance warning and a yearly transmission-count warning, and the count
 * warning also writes or resets a WritingDisable record.
 */
package com.prividex.devices.supercomw1.osgi.radio;

import com.prividex.devices.supercomw1.osgi.mbusdata.W1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHoursModule;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIImpl;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.SonAESRandom;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.operatingmode.api.OpModeConnectionProvider;
import com.prividex.prog000.device.radio.RadioCalendarControllerImpl;
import com.prividex.prog000.device.radio.RadioContent;
import com.prividex.tasks.supercomw1.W1SecurityMode;
import com.prividex.tasks.supercomw1.W1wMbusCommunicationMode;
import com.prividex.tasks.supercomw1.W1wMbusFrameType;
import com.prividex.units.conversion.DurationUnit;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.FontWeight;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/supercomw1/osgi/radio/views/W1OmsRadioParameters.fxml")
@Component(service = {RadioContent.class, OpModeConnectionProvider.class},
        immediate = true,
        enabled = false, name = "WxOmsRadioParameters")
public class W1OmsRadioParameters extends AnchorPane implements RadioContent, OpModeConnectionProvider {

    // Resource key for the title returned by getName; the annotation gives the default English
    // text.
    @TranslationKey("WMBUS Radio Parameters")
    private static final String OMS_RADIO_PARAMETERS = "key.omsradioParameteres";

    @TranslationKey("Please modify the current transmission interval and/or calendar settings in order to reach " +
            "\nthe expected lifetime of the device.")
    private static final String OMS_RADIO_CALENDAR_WARNING = "key.radiocalendarwarning";

    @TranslationKey("Current radio configuration is not according to OMS standard, the radio should be active 24/7 " +
            "\nand transmission interval shall be maximum 120 minutes(7'200 seconds).")
    private static final String OMS_COMPLIANCE_WARNING = "key.omscompliancewarning";

    // Static mandatory reference: the component is activated only after this service is bound, so
    // activate uses it without a null check.
    @Reference(cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    // Set in activate and null before then, a case that getName handles.
    private Translator translator;
    private Translator taskTranslator;

    protected static final Logger logs = LoggerFactory.getLogger(W1OmsRadioParameters.class);

    // Holds the device's M-Bus records; every read, bind, reset and write in this class goes
    // through it, and getDataConnection hands it to the operating-mode framework.
    @Reference(cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    private W1DataConnection myConn;

    @FXML
    Button randomKeyGenBtn;

    // Replaced by a fresh generator on each press of the random key button.
    private SonAESRandom aesGenerator;

    @FXML
    SonRadioAddressField radioAddress;

    @FXML
    ChoiceBox<W1SecurityMode> encryptionMethod;

    @FXML
    SonAesKeyField encryptionKey;

    @FXML
    ChoiceBox<W1wMbusCommunicationMode> txMode;

    @FXML
    ChoiceBox<W1wMbusFrameType> wmbusframesbox;

    // Limited to TX_INTERVAL_MIN..TX_INTERVAL_MAX in initUiComponents and bound both ways to
    // transmitInterval.
    @FXML
    QuantifiedInteger txInterval;

    // Replaced in initUiComponents by a newly built instance, which is placed into radioContentAp.
    @FXML
    RadioCalendarUIImpl<W1RadioCalendarController> radioCalendarUI;

    @FXML
    AnchorPane radioContentAp;

    // Holds the warning label while yearly transmissions exceed the frame-type limit; emptied
    // otherwise.
    @FXML
    HBox totalTransmissionsWarning;

    // Holds the OMS compliance warning label; emptied when the configuration complies.
    @FXML
    HBox omsComplianceWarning;

    // Intermediate properties passed to myConn.bindProperty with their record keys; controls link
    // to these rather than to records. Their start values apply until setInitialValues copies
    // device values in.
    private LongProperty radioAdd = new SimpleLongProperty(0);
    private IntegerProperty encryptionMode = new SimpleIntegerProperty();
    private IntegerProperty wmbusframes = new SimpleIntegerProperty(0);
    private IntegerProperty transmitMode = new SimpleIntegerProperty(0);
    private StringProperty radioCalendar = new SimpleStringProperty("");
    private QuantifiedIntegerProperty transmitInterval = new QuantifiedIntegerProperty(0);
    // Value of the EncryptionEnabled record, bound both ways to encryptionMode so the security
    // mode chosen in the UI and this value stay equal.
    private IntegerProperty encryptionEnabled = new SimpleIntegerProperty(0);

    public static final String NO_DESCRIPTION_KEY = "key.nodescription";
    public static final String NO_RESOLUTION_KEY = "key.noresolution";
    // Bounds applied to txInterval, in seconds because the field's unit is set to seconds.
    private static final Integer TX_INTERVAL_MAX = 14400;
    private static final Integer TX_INTERVAL_MIN = 30;

    // Upper limits on yearly transmissions, chosen by getWmbusTransmitModeMaxSending: the short
    // one for frame value 0, the long one for any other value.
    private static final Integer WMBUS_SHORT_FRAME_MAX_SENDING = 303438;
    private static final Integer WMBUS_LONG_FRAME_MAX_SENDING = 173393;

    private String noDescription;
    private String noResolution;

    // Translators are resolved before the FXML is loaded because loading uses this translator's
    // resource bundle.
    @Activate
    public void activate(ComponentContext ctx) {
        logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        translator = translatorFactory.getTranslator(W1OmsRadioParameters.class);
        taskTranslator = translatorFactory.getTranslator(W1wMbusFrameType.class);
        noDescription = translator.getString(NO_DESCRIPTION_KEY);
        noResolution = translator.getString(NO_RESOLUTION_KEY);
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    // Builds and wires the whole UI first, then registers this pane with the connection.
    @FXML
    public void initialize() {
        initUiComponents();
        myConn.register(this);
    }

    // Copies current record values into the local properties before they are bound, so controls
    // start with device values; each record is optional, and a missing one leaves its property at
    // the start value.
    private void setInitialValues() {
        logs.debug("Set initial values");
        IMbusRecord deviceRec = myConn.getRecord("FabricationNumber-0-0-0-0");
        if (deviceRec != null) {
            logs.debug("Set radio address to " + deviceRec.getValueAsInteger());
            radioAdd.set(deviceRec.getValueAsInteger());
        }

        deviceRec = myConn.getRecord("EncryptionEnabled-0-0-0-0");
        if (deviceRec != null) {
            logs.debug("Set encryption enabled to " + deviceRec.getValueAsInteger());
            encryptionEnabled.set(deviceRec.getValueAsInteger());
        }

        deviceRec = myConn.getRecord("PeriodOfNominalDataTransmissions-0-0-0-0");
        if (deviceRec != null) {
            logs.debug("Set initial tx interval " + deviceRec.getValueAsLong());
            // Stored as an integer, although the debug line logs the long value.
            transmitInterval.set(deviceRec.getValueAsInteger());
        }

        deviceRec = myConn.getRecord("DataContainerForManufacturerProtocol-0-2-0-0");
        if (deviceRec != null) {
            logs.debug("Set radio activityto " + deviceRec.getValueAsString());
            // No listener exists on radioCalendar yet at this point, so setting it here computes
            // no warnings.
            radioCalendar.set(deviceRec.getValueAsString().toUpperCase());
        }
    }

    // Shows the warning only for frame value 0 when the calendar is not fully active or the
    // interval exceeds 7200. Example with frame value 0 and the calendar all set: an interval of
    // 7200 clears the warning and 7201 shows it. Any nonzero frame value always clears it.
    private void setOmsComplianceWarning(RadioCalendarControllerImpl<?, ?, ?> radioCalendarControllerImpl) {

        if ((!radioCalendarControllerImpl.isRadioCalendarAllSet() && wmbusframesbox.getValue().getIntegerValue() == 0)
                || (wmbusframesbox.getValue().getIntegerValue() == 0 && transmitInterval.getValue() > 7200)) {
            // Cleared before adding, so repeated calls leave exactly one label.
            omsComplianceWarning.getChildren().clear();

            omsComplianceWarning.getChildren().add(NotificationUtils.getGenericIconWithLabel(
                    INotificationItem.Severity.WARNING,
                    translator.getString(OMS_COMPLIANCE_WARNING),
                    FontWeight.BOLD));

        } else {
            omsComplianceWarning.getChildren().clear();
        }
    }

    // Yearly transmissions are the calendar's yearly transmitting time divided by the interval.
    // Example with frame value 0: 31,536,000 / 120 = 262,800 is within 303,438, so the warning is
    // cleared and WritingDisable reset. With an interval of 100 the quotient 315,360 exceeds the
    // limit, so the warning shows and WritingDisable is written.
    private void setTotalTransmissionWarningText(RadioCalendarControllerImpl<?, ?, ?> radioCalendarControllerImpl) {

        // A zero interval skips the check, avoiding division by zero and leaving the warning and
        // WritingDisable unchanged.
        if (transmitInterval.getValue() != 0) {

            // Writing is disabled while the yearly number of transmissions exceeds the frame type's limit
            if (radioCalendarControllerImpl.getYearlyTransmittingTime() / transmitInterval.getValue() <=
                    getWmbusTransmitModeMaxSending()) {
                totalTransmissionsWarning.getChildren().clear();

                List<IMbusRecord> list = new ArrayList<>();
                myConn.resetValue("WritingDisable-0-0-0-0");
                myConn.writeRecords(list);
            } else {

                totalTransmissionsWarning.getChildren().clear();
                totalTransmissionsWarning.getChildren().add(NotificationUtils.getGenericIconWithLabel(
                        INotificationItem.Severity.WARNING,
                        translator.getString(OMS_RADIO_CALENDAR_WARNING),
                        FontWeight.BOLD));

                List<IMbusRecord> list = new ArrayList<>();
                list.add(new MbusRecord(new MbusKey("WritingDisable-0-0-0-0"), "WritingDisable"));
                myConn.writeRecords(list);
            }
        }
    }

    // Reads the frame type from the choice box, not the wmbusframes property, so the box must
    // already hold a value.
    private Integer getWmbusTransmitModeMaxSending() {
        if (wmbusframesbox.getValue().getIntegerValue() == 0) {
            return WMBUS_SHORT_FRAME_MAX_SENDING;
        } else {
            return WMBUS_LONG_FRAME_MAX_SENDING;
        }
    }

    // An IllegalAccessException from any call is only printed, and the calls after it in the block
    // are skipped, leaving those properties unbound.
    private void bindProperties() {
        logs.info("Bind properties");
        try {
            myConn.bindProperty(radioAdd, this, Arrays.asList("FabricationNumber-0-0-0-0"));
            myConn.bindProperty(encryptionEnabled, this, Arrays.asList("EncryptionEnabled-0-0-0-0"));
            myConn.bindProperty(transmitInterval, this, Arrays.asList("PeriodOfNominalDataTransmissions-0-0-0-0"));
            myConn.bindProperty(transmitMode, this, Arrays.asList("RadioCommunicationMode-0-0-0-0"));
            myConn.bindProperty(radioCalendar, this, Arrays.asList("DataContainerForManufacturerProtocol-0-2-0-0"));
            myConn.bindProperty(wmbusframes, this, Arrays.asList("DeviceSpecificValue1-0-0-0-0"));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initUiComponents() {

        // Built in code with the OMS hours mode and made the only child of radioContentAp.
        radioCalendarUI = new RadioCalendarUIImpl(translatorFactory, RadioCalendarHoursModule.Mode.OMS);
        radioContentAp.getChildren().clear();
        radioContentAp.getChildren().add(radioCalendarUI);

        VBox.setMargin(omsComplianceWarning, new Insets(0, 0, 0, 20));
        VBox.setMargin(totalTransmissionsWarning, new Insets(0, 0, 0, 20));

        txInterval.setMin(TX_INTERVAL_MIN);
        txInterval.setMax(TX_INTERVAL_MAX);

        // One controller is shared by the calendar UI and every warning computation below.
        W1RadioCalendarController radioCalendarControllerImpl = new W1RadioCalendarController(
                translatorFactory, translator, myConn, null);

        // Attaching the controller is deferred to a later run on the JavaFX application thread,
        // after initialize returns.
        Platform.runLater(new Runnable() {
                              @Override
                              public void run() {
                                  radioCalendarUI.setController(radioCalendarControllerImpl);
                              }
                          }
        );

        // Order matters: values are read before binding, and all bindings exist before controls
        // are linked, so the copies into controls below see device values.
        setInitialValues();

        bindProperties();

        // bindBidirectional makes radioAdd take the field's value, so the field is first given
        // radioAdd's value to keep the device address; the encryption mode and interval use the
        // same pattern.
        getRadioAddress().setValue(radioAdd.getValue());
        radioAdd.bindBidirectional(getRadioAddress());

        // Only these three modes are offered; NONE is preselected before the listener exists, so
        // the preselection leaves encryptionMode untouched.
        encryptionMethod.setItems(new ImmutableObservableList<>(W1SecurityMode.NONE,
                W1SecurityMode.MODE_5, W1SecurityMode.MODE_7));
        encryptionMethod.setConverter(EnumUtils.getConverter(translatorFactory, W1SecurityMode.class));
        encryptionMethod.valueProperty().set(W1SecurityMode.NONE);
        // Maps a selected mode to its integer; the reverse listener maps back, and the round trip
        // stops because JavaFX fires change events only when a value actually differs.
        encryptionMethod.valueProperty().addListener(new ChangeListener<W1SecurityMode>() {
            @Override
            public void changed(ObservableValue<? extends W1SecurityMode> observable,
                                W1SecurityMode oldValue,
                                W1SecurityMode newValue) {
                if (newValue != null) {
                    logs.debug("encryptionMode set to " + newValue.getIntegerValue());
                    encryptionMode.set(newValue.getIntegerValue());
                }
            }
        });

        // A change to the calendar text recomputes both warnings with the shared controller.
        radioCalendar.addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                radioCalendarControllerImpl.getYearlyTransmittingTime();
                setOmsComplianceWarning(radioCalendarControllerImpl);
                setTotalTransmissionWarningText(radioCalendarControllerImpl);
            }
        });

        // Interval changes, whether from the field or the record, recompute both warnings.
        transmitInterval.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {

                setOmsComplianceWarning(radioCalendarControllerImpl);
                setTotalTransmissionWarningText(radioCalendarControllerImpl);
            }
        });

        // Maps the integer back to a mode with fromIntegerValue and selects it in the choice box.
        encryptionMode.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {
                if (newValue != null) {
                    logs.debug("encryptionMethod set to " + W1SecurityMode.fromIntegerValue(newValue.intValue()));
                    encryptionMethod.setValue(W1SecurityMode.fromIntegerValue(newValue.intValue()));
                }
            }
        });

        // Pushing encryptionEnabled's device value into encryptionMode selects the matching mode
        // through the listener above; binding afterwards lets later choices flow into
        // encryptionEnabled.
        getEncryptionMode().setValue(encryptionEnabled.getValue());
        encryptionEnabled.bindBidirectional(getEncryptionMode());

        // Same two-way mapping between txMode and transmitMode as for the security mode; C1 is
        // preselected before the listener exists.
        txMode.setItems(new ImmutableObservableList<>(W1wMbusCommunicationMode.C1,
                W1wMbusCommunicationMode.T1));
        txMode.setConverter(EnumUtils.getConverter(translatorFactory, W1wMbusCommunicationMode.class));
        txMode.valueProperty().set(W1wMbusCommunicationMode.C1);
        txMode.valueProperty().addListener(new ChangeListener<W1wMbusCommunicationMode>() {
            @Override
            public void changed(ObservableValue<? extends W1wMbusCommunicationMode> observable,
                                W1wMbusCommunicationMode oldValue, W1wMbusCommunicationMode newValue) {
                if (newValue != null) {
                    logs.debug("txMode set to " + newValue.getIntegerValue());
                    transmitMode.set(newValue.getIntegerValue());
                }
            }
        });
        transmitMode.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {
                if (newValue != null) {
                    logs.debug("transmitMode set to " + W1wMbusCommunicationMode.fromIntegerValue(newValue.intValue()));
                    txMode.setValue(W1wMbusCommunicationMode.fromIntegerValue(newValue.intValue()));
                }
            }
        });

        // Only OMS and WALK_BY are offered, and OMS is preselected before any listener exists.
        wmbusframesbox.setItems(new ImmutableObservableList<>(W1wMbusFrameType.OMS,
                W1wMbusFrameType.WALK_BY));
        wmbusframesbox.setConverter(EnumUtils.getConverter(translatorFactory, W1wMbusFrameType.class));
        wmbusframesbox.valueProperty().set(W1wMbusFrameType.OMS);
        wmbusframesbox.valueProperty().addListener(new ChangeListener<W1wMbusFrameType>() {
            @Override
            public void changed(ObservableValue<? extends W1wMbusFrameType> observable,
                                W1wMbusFrameType oldValue, W1wMbusFrameType newValue) {
                if (newValue != null) {
                    logs.debug("wmbus frames set to " + newValue.getIntegerValue());
                    wmbusframes.set(newValue.getIntegerValue());
                }
            }
        });

        wmbusframes.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {
                if (newValue != null) {
                    logs.debug("wmbus frames set to " + W1wMbusFrameType.fromIntegerValue(newValue.intValue()));
                    // The box is updated before recomputing, because both warning methods read the
                    // frame type from wmbusframesbox, not from this property.
                    wmbusframesbox.setValue(W1wMbusFrameType.fromIntegerValue(newValue.intValue()));
                    setTotalTransmissionWarningText(radioCalendarControllerImpl);
                    setOmsComplianceWarning(radioCalendarControllerImpl);
                }
            }
        });

        // Seconds match the TX_INTERVAL bounds and the 7200 compliance limit.
        txInterval.setUnit(DurationUnit.SECONDS.getUnit());
        getTxInterval().setValue(transmitInterval.getValue());
        transmitInterval.bindBidirectional(getTxInterval());

        // The initial key comes from SecurityKey, or from _SecurityKey when the first is absent;
        // it is set before the key listener exists, so loading it writes nothing.
        IMbusRecord deviceRec = myConn.getRecord("SecurityKey-0-0-0-0");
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

        // A complete 32-character key goes to SecurityKey, anything else to _SecurityKey
        getAesKey().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {
                logs.debug("SecurityKey-0-0-0-0 changed");
                if (newValue != null) {
                    // Example: a key of 32 characters with surrounding spaces goes, trimmed, to
                    // SecurityKey, while a 31-character partial entry goes to _SecurityKey; each
                    // branch resets the other record.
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
            }
        });

        // Setting the field fires the key listener, which writes the generated key to one of the
        // two records according to its trimmed length.
        randomKeyGenBtn.setOnAction(event -> {
            aesGenerator = new SonAESRandom();
            getAesKey().setValue(aesGenerator.nextString());
        });

        // Runs both checks once with the loaded values, since no listener has fired yet.
        setOmsComplianceWarning(radioCalendarControllerImpl);
        setTotalTransmissionWarningText(radioCalendarControllerImpl);
    }

    // Exposes the interval control itself as a Number property for the bidirectional binding in
    // initUiComponents.
    public Property<Number> getTxInterval() {
        return txInterval;
    }

    // Returns the integer property transmitMode, not the txMode choice box.
    public Property<Number> getTxMode() {
        return transmitMode;
    }

    // Text of the key field; the listener on it drives the key record writes.
    public StringProperty getAesKey() {
        return encryptionKey.textProperty();
    }

    public Property<Number> getEncryptionMode() {
        return encryptionMode;
    }

    public Property<Number> getRadioAddress() {
        return radioAddress;
    }

    // Falls back to the raw key when called before activate has set the translator.
    @Override
    public String getName() {
        if (translator != null) {
            return translator.getString(OMS_RADIO_PARAMETERS);
        }
        return OMS_RADIO_PARAMETERS;
    }

    @Override
    public Node getContent() {
        return this;
    }

    @Override
    public int getWeight() {
        return 10;
    }

    // Gives the operating-mode framework the same connection used for all record access here.
    @Override
    public BufferedMBusDataConnection getDataConnection() {
        return myConn;
    }
}
