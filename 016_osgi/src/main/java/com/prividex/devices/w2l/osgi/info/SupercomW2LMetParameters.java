/*
 * A JavaFX panel, registered as an immediate OSGi component and offered as metering content, shows
 * and edits the main metering parameters of a water meter. activate gets a translator and loads
 * the FXML. initialize then builds the set-day widget that suits the concrete connection type and
 * wires checkboxes that write or reset records on that connection. It also limits the device type
 * to two choices and ties editability to the license. Fields marked @BoundMBusRecord carry their
 * record keys. The two addListenerForDatePicker overloads share the localChange flag to stop
 * feedback loops.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomW1LDataConnection;
import com.prividex.devices.w2l.osgi.mbusdata.SupercomW2LDataConnection;
import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.SonSetDayField;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.QuantifiedFieldUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.prog000.metering.screen.MeteringContent;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/w2l/osgi/info/views/SupercomW2LMetParameters.fxml")
@Component(immediate = true)
public class SupercomW2LMetParameters extends AnchorPane implements MeteringContent {

    protected final static Logger LOG = LoggerFactory.getLogger(SupercomW2LMetParameters.class);

    /**
     * Key of a command-style record: the clear-set-day checkbox resets it on every toggle and,
     * when checked, writes a record with value 0 under it.
     */
    private static final String CLEAR_SET_DAY_MBUS_KEY = "_APP_CLEAR_SET_DAY_VALUE-0-0-0-0";
    /**
     * These three keys are constants only so the annotations on the propagation fields below can
     * name them; no other code in the class uses them.
     */
    private static final String DATE_VOLUME_PROPAGATION_MBUS_KEY = "Date-0-0-6-0";
    private static final String VOLUME_BEFORE_PROPAGATION_MBUS_KEY = "Volume-0-0-6-0";
    private static final String VOLUME_AFTER_PROPAGATION_MBUS_KEY = "Volume-0-0-7-0";

    /**
     * Range passed to the totalizer field through setMax and setMin in initialize.
     */
    private static final double TOTALIZER_MAX = 99999.999;
	private static final double TOTALIZER_MIN = 0.0;
    /**
     * The concrete type of this connection decides which set-day widget and backflow rules
     * initialize applies. All record writes and resets from the listeners go through it.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomWXLDataConnection myConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    @BoundMBusRecord("IdentificationNumber-1-0-0-0")
    @FXML
    SonRadioAddressField raIdNumber;

    /**
     * Raw device type code. initialize treats 0 as "not yet known" and replaces it with the WATER
     * code, and the choice box listener writes each new selection back here.
     */
    @BoundMBusRecord("DeviceType-0-0-0-0")
    private IntegerProperty deviceType = new SimpleIntegerProperty();

    @FXML
    ChoiceBox<EN13757_DeviceType> cbDeviceType;

    @BoundMBusRecord("Volume-0-0-0-0")
    @FXML
    QuantifiedDouble qdTotalizer;

    @BoundMBusRecord("Volume-0-0-1-0")
    @FXML
    QuantifiedDouble qdTotAtSetDay;
    /**
     * Set-day date. The helper listeners keep it and the set-day widget in step: both ways for the
     * choice box, one way into the read-only field.
     */
    @BoundMBusRecord("Date-0-0-1-0")
    private ObjectProperty<MbusDate> setDay1 = new SimpleObjectProperty<MbusDate>();
    @FXML
    HBox hbDatePickerContainer;

    @FXML
    CheckBox replaceStoredValues;

    @BoundMBusRecord("DeviceSpecificDuration0-0-0-0-0")
    @FXML
    QuantifiedLong qlZeroCountDuration;
    @BoundMBusRecord("Volume_AccumulationOfAbsIfNegative-0-0-0-0")
    @FXML
    QuantifiedDouble qdBackflow;
    
    @BoundMBusRecord("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0")
    @FXML
    QuantifiedLong qlLeakageThreshold;

    @BoundMBusRecord("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0")
    @FXML
    QuantifiedLong qlLeakageDuration;

    @BoundMBusRecord(DATE_VOLUME_PROPAGATION_MBUS_KEY)
    @FXML
    QuantifiedDate qtVolProgDate;
    @BoundMBusRecord(VOLUME_BEFORE_PROPAGATION_MBUS_KEY)
    @FXML
    QuantifiedDouble qdVolProgBefore;
    @BoundMBusRecord(VOLUME_AFTER_PROPAGATION_MBUS_KEY)
    @FXML
    QuantifiedDouble qdVolProgAfter;

    @FXML
    private CheckBox cbClearSetDayValue;
    /**
     * Fetched by hand in activate, not injected, and used both for the translator and for the enum
     * converters built in initialize.
     */
    TranslatorFactoryService translatorFactory;
    Translator translator = null;

    @FXML
    private CheckBox cbReplaceMonthlyHistory;


    /**
     * True when the license status is VALID; the editable and disable properties of the protected
     * fields are bound to it in initialize.
     */
    BooleanBinding proLicense;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense myLicense;

    // set while the set day is updated from the picker, so the property listener does not feed it back
    boolean localChange = false;

    /**
     * Key of the title returned by getName; it is returned untranslated while no translator
     * exists.
     */
    @TranslationKey("Parameters")
    static final String KEY_METPARAMETERS = "metparameters";

    /**
     * Public no-argument constructor, as Declarative Services needs in order to create the
     * component itself.
     */
    public SupercomW2LMetParameters() {
    }

    @Activate
    public void activate(ComponentContext context) {
        BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
        translatorFactory = (TranslatorFactoryService) bc.getService(sr);
        translator = translatorFactory.getTranslator(SupercomW2LMetParameters.class);
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    /**
     * Order matters here. The set-day widget and listeners are attached and the device type
     * default is applied before the panel is passed to myConn.register. Only after that are
     * editability bindings, units and formats set.
     */
    @FXML
    public void initialize() {
        Bindings.createBooleanBinding(() -> SonEdition.PRIVIDEX.equals(myLicense.getEdition()) &&
                myLicense.getStatus() == SonLicenseStatus.VALID);

        // Drives the editability of the totalizer, zero-count duration, leakage fields and
        // backflow on W1L, plus the disabled state of the device type box.
        proLicense = Bindings.createBooleanBinding(() -> myLicense.getStatus() == SonLicenseStatus.VALID);

        // Exactly one set-day widget is built, depending on the connection subtype. A connection
        // of any other type gets no set-day widget and leaves the backflow field's editability
        // untouched.
        if (myConn instanceof SupercomW1LDataConnection) {
            ChoiceBox<SupercomW1LSetDayEndOfMonth> cbSetDay = new ChoiceBox<>();
            cbSetDay.setItems(new ImmutableObservableList<SupercomW1LSetDayEndOfMonth>(
                    SupercomW1LSetDayEndOfMonth.values()));
            cbSetDay.setConverter(EnumUtils.getConverter(translatorFactory,
                    Arrays.asList(SupercomW1LSetDayEndOfMonth.values())));
            cbSetDay.setMinHeight(USE_COMPUTED_SIZE);
            cbSetDay.setMinWidth(USE_COMPUTED_SIZE);
            cbSetDay.setPrefWidth(USE_COMPUTED_SIZE);
            cbSetDay.setPrefHeight(USE_COMPUTED_SIZE);
            cbSetDay.setMaxWidth(Double.MAX_VALUE);
            cbSetDay.setMaxHeight(Double.MAX_VALUE);
            HBox.setHgrow(cbSetDay, Priority.ALWAYS);
            // Inserting at index 0 keeps whatever the FXML already put in the container after the
            // choice box, whereas the W2L branch clears the container first.
            hbDatePickerContainer.getChildren().add(0, cbSetDay);
            addListenerForDatePicker(setDay1, cbSetDay);
            // On W1L the backflow value is editable only with the license and is capped at 0.255
            // in the field's units.
            qdBackflow.setEditable(proLicense.get());
            qdBackflow.editableProperty().bind(proLicense);
            qdBackflow.setMax(0.255);
        } else if (myConn instanceof SupercomW2LDataConnection) {
            SonSetDayField fSetDay = new SonSetDayField();
            fSetDay.setMinHeight(USE_COMPUTED_SIZE);
            fSetDay.setMinWidth(USE_COMPUTED_SIZE);
            fSetDay.setPrefWidth(USE_COMPUTED_SIZE);
            fSetDay.setPrefHeight(USE_COMPUTED_SIZE);
            fSetDay.setMaxWidth(Double.MAX_VALUE);
            fSetDay.setMaxHeight(Double.MAX_VALUE);
            // The W2L set day is display-only, so only the property-to-field listener is installed
            // for it.
            fSetDay.setEditable(false);
            HBox.setHgrow(fSetDay, Priority.SOMETIMES);
            hbDatePickerContainer.getChildren().clear();
            hbDatePickerContainer.getChildren().add(fSetDay);
            addListenerForDatePicker(setDay1, fSetDay);
            qdBackflow.setEditable(false);
        }

        // While the replace-monthly-history box is checked, every totalizer change resets
        // Volume-0-0-8-0 and then writes the new totalizer value under that key. The monthly
        // history entry therefore follows the totalizer.
        qdTotalizer.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(
                    ObservableValue<? extends Number> observable,
                    Number oldValue,
                    Number newValue) {
                if (cbReplaceMonthlyHistory.isSelected()) {
                    myConn.resetValue("Volume-0-0-8-0");
                    Collection<IMbusRecord> recList = new ArrayList<>();
                    recList.add(new MbusRecord(new MbusKey("Volume-0-0-8-0"), newValue));
                    myConn.writeRecords(recList);
                }
            }
        });

        // Checking the box writes the current totalizer value to Volume-0-0-8-0 at once, without
        // waiting for the next edit. Unchecking only resets that key.
        cbReplaceMonthlyHistory.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(
                    ObservableValue<? extends Boolean> observable, 
                    Boolean oldValue, 
                    Boolean newValue) {
                if (newValue) {
                    Collection<IMbusRecord> recList = new ArrayList<>();
                    recList.add(new MbusRecord(new MbusKey("Volume-0-0-8-0"),
                            qdTotalizer.valueProperty().getValue()));
                    myConn.writeRecords(recList);
                } else {
                    myConn.resetValue("Volume-0-0-8-0");
                }
            }
        });

        // The reset comes first on every toggle. Unchecking therefore ends with the key reset, and
        // checking ends with a single record of value 0.
        cbClearSetDayValue.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                myConn.resetValue(CLEAR_SET_DAY_MBUS_KEY);
                if (newValue) {
                    Collection<IMbusRecord> recList = new ArrayList<>();
                    recList.add(new MbusRecord(new MbusKey(CLEAR_SET_DAY_MBUS_KEY), 0));
                    myConn.writeRecords(recList);
                }
            }

        });

        // Only WARM_WATER and WATER are offered, in that order, and the same list feeds the
        // translated converter.
        Collection<EN13757_DeviceType> deviceTypes = new ArrayList<>(2);
        deviceTypes.add(EN13757_DeviceType.WARM_WATER);
        deviceTypes.add(EN13757_DeviceType.WATER);

        cbDeviceType.setItems(new ImmutableObservableList<EN13757_DeviceType>(
                deviceTypes.toArray(new EN13757_DeviceType[0])));
        cbDeviceType.setConverter(
                EnumUtils.getConverter(translatorFactory, deviceTypes));

        // Example: if no device type has been read, the property still holds 0, so it is set to
        // WATER's code and the box shows WATER instead of an empty selection.
        if (deviceType.intValue() == 0) {
            deviceType.set(EN13757_DeviceType.WATER.getValue());
        }
        cbDeviceType.setValue(EN13757_DeviceType.fromValue(deviceType.intValue()));
        
        // One-way link: a selection updates the code property, but a later change to deviceType
        // does not move the choice box.
        cbDeviceType.valueProperty().addListener(new ChangeListener<EN13757_DeviceType>() {
            public void changed(ObservableValue<? extends EN13757_DeviceType> observable, 
                    EN13757_DeviceType oldValue, EN13757_DeviceType newValue) {
                deviceType.set(newValue.getValue());
            }
        });

        // Registration happens after every listener and the device type default are in place, so
        // nothing set up above is skipped for this panel.
        myConn.register(this);
        
        // The plain set calls give each control its state right away; the bind calls that follow
        // keep it tied to proLicense afterwards.
        qdTotalizer.setEditable(proLicense.get());
        qlZeroCountDuration.setEditable(proLicense.get());
        qlLeakageThreshold.setEditable(proLicense.get());
        qlLeakageDuration.setEditable(proLicense.get());
        cbDeviceType.setDisable(proLicense.not().get());

        qdTotalizer.setEditable(proLicense.get());
        qdTotalizer.editableProperty().bind(proLicense);
        qlZeroCountDuration.editableProperty().bind(proLicense);
        qlLeakageThreshold.editableProperty().bind(proLicense);
        qlLeakageDuration.editableProperty().bind(proLicense);
        cbDeviceType.disableProperty().bind(proLicense.not());
                
        qdTotalizer.setUnitService(unitService);
        qdTotAtSetDay.setUnitService(unitService);
        qlZeroCountDuration.setUnitService(unitService);
        qdBackflow.setUnitService(unitService);
        qlLeakageThreshold.setUnitService(unitService);
        qlLeakageDuration.setUnitService(unitService);
        // Only the totalizer gets a min and max; the other quantified fields keep their defaults.
        qdTotalizer.setMax(TOTALIZER_MAX);
        qdTotalizer.setMin(TOTALIZER_MIN);

        // The four volume fields share the totalizer format with argument 8, while backflow uses a
        // three-decimal pattern.
        QuantifiedFieldUtils.totalizerFormat(qdTotalizer, 8);
        QuantifiedFieldUtils.totalizerFormat(qdTotAtSetDay, 8);
        QuantifiedFieldUtils.totalizerFormat(qdVolProgBefore, 8);
        QuantifiedFieldUtils.totalizerFormat(qdVolProgAfter, 8);
        QuantifiedFieldUtils.defaultFormat(qdBackflow, "0.000");
    }

    /**
     * Two-way link between the set-day date and the W1L month choice box. Each anonymous listener
     * gets its target through a setter that returns the listener itself, so it can be created and
     * attached in one expression.
     */
    protected void addListenerForDatePicker(
            ObjectProperty<MbusDate> sd,
            ChoiceBox<SupercomW1LSetDayEndOfMonth> dp) {
        sd.addListener(new ChangeListener<MbusDate>() {
                           private ChoiceBox<SupercomW1LSetDayEndOfMonth> cbDatePicker;

                           @Override
                           public void changed(ObservableValue<? extends MbusDate> observable,
                                               MbusDate oldValue,
                                               MbusDate newValue) {
                               // Only the month of the date is used. Example: a set day in May
                               // gives Calendar.MONTH 4, plus 1 is 5, so the box selects the entry
                               // whose integer value is 5. Skipped while localChange is set, so a
                               // date the picker wrote itself is not fed back.
                               if (newValue != null && !localChange) {
                                   Calendar cal = Calendar.getInstance();
                                   cal.setTime(newValue);
                                   cbDatePicker.setValue(SupercomW1LSetDayEndOfMonth.fromIntegerValue(cal
                                           .get(Calendar.MONTH) + 1));
                               }
                           }

                           public ChangeListener<? super MbusDate> setSelector(ChoiceBox<SupercomW1LSetDayEndOfMonth> dpa) {
                               this.cbDatePicker = dpa;
                               return this;
                           }
                       }
                .setSelector(dp));

        dp.valueProperty().addListener(
                new ChangeListener<SupercomW1LSetDayEndOfMonth>() {
                    private ObjectProperty<MbusDate> setDay;

                    @Override
                    public void changed(
                            ObservableValue<? extends SupercomW1LSetDayEndOfMonth> observable,
                            SupercomW1LSetDayEndOfMonth oldValue, SupercomW1LSetDayEndOfMonth newValue) {
                        Calendar cal = Calendar.getInstance();
                        // Only month and day are replaced; the year comes from the current set
                        // day, or from today while no set day has been read yet.
                        if (setDay.get() != null) {
                            cal.setTime(setDay.get());
                        }
                        // The day is moved to 1 before the month changes, so a 31st cannot roll
                        // over into the next month. Example: from the 31st, choosing value 2 gives
                        // 1 February, and the day then becomes that month's actual maximum, 28 or
                        // 29.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.MONTH, newValue.getIntegerValue() - 1);
                        cal.set(Calendar.DAY_OF_MONTH, cal
                                .getActualMaximum(Calendar.DAY_OF_MONTH));
                        localChange = true;
                        setDay.set(new MbusDate(cal.getTime()));
                        localChange = false;
                    }

                    public ChangeListener<SupercomW1LSetDayEndOfMonth> setDate(
                            ObjectProperty<MbusDate> setDay1) {
                        this.setDay = setDay1;
                        return this;
                    }
                }
                        .setDate(sd));
    }

    /**
     * One-way variant for the W2L field: date changes are shown in the field, and nothing flows
     * back since the field is not editable.
     */
    protected void addListenerForDatePicker(
            ObjectProperty<MbusDate> sd, SonSetDayField textField) {
        sd.addListener(new ChangeListener<MbusDate>() {
            private SonSetDayField tfSetDay;

            @Override
            public void changed(
                    ObservableValue<? extends MbusDate> observable,
                    MbusDate oldValue, MbusDate newValue) {
                // Null dates are ignored, so the field keeps its last value instead of being
                // cleared.
                if (newValue != null && !localChange) {
                    tfSetDay.setValue(newValue);
                }
            }

            public ChangeListener<? super MbusDate> setSelector(SonSetDayField dpa) {
                this.tfSetDay = dpa;
                return this;
            }
        }
                .setSelector(textField));
    }

    @Override
    public String getName() {
        // Falls back to the raw key while translator is still null, that is, before activate has
        // run.
        return translator != null ?  translator.getString(KEY_METPARAMETERS) : KEY_METPARAMETERS;
    }

    @Override
    public Node getContent() {
        // The component is itself the pane that activate loaded the FXML into, so it is returned
        // as its own content.
        return this;
    }

    @Override
    public int getWeight() {
        // Constant weight, the same for every instance of this panel.
        return 1000;
    }
}
