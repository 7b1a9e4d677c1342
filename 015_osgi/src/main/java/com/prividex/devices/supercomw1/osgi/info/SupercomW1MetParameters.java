/*
 * Presents a JavaFX parameters page for a metering device as an OSGi component, whose controls are
 * tied to M-Bus record keys through @BoundMBusRecord annotations. activate fetches the translator
 * and loads the FXML view. initialize, the FXML initialization hook, then limits the device type
 * choices and links checkboxes and the device type to integer record fields. It also gates editing
 * and visibility on the license, formats the volume fields and finally registers the panel with
 * the data connection. Edits travel back as extra records: the set-day date is rebuilt from a
 * month-day picker, a changed totalizer writes a Volume-0-0-8-0 record, and the clear-set-day
 * checkbox writes an _APP_CLEAR_SET_DAY_VALUE record. A shared localChange flag stops the date
 * picker and the set-day record from updating each other in a loop.
 */
package com.prividex.devices.supercomw1.osgi.info;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.bindings.SonBoolean2NumberBinding;
import com.prividex.fxcomponents.bindings.SonEnDevType2IntBinding;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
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
import com.prividex.tasks.supercomw1.W1EncoderConstants;
import com.sun.javafx.collections.ImmutableObservableList;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Timer;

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
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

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

/**
 * Parameters information for WX devices.
 */
@TranslationKey("com/prividex/devices/supercomw1/osgi/info/views/SupercomW1MetParameters.fxml")
@Component(immediate = true)
public class SupercomW1MetParameters extends AnchorPane implements MeteringContent, W1EncoderConstants {

    /**
     * Range the totalizer accepts. 99999.999 has five integer and three fractional digits, which
     * matches the eight-digit "0.000" format that totalizerFormat applies.
     */
    private static final double TOTALIZER_MIN = 0.0;
    private static final double TOTALIZER_MAX = 99999.999;
    protected static final Logger LOG = LoggerFactory.getLogger(SupercomW1MetParameters.class);
    /**
     * Data connection used to read the current Volume record and to write extra records. As the
     * last step of initialize, this panel is registered with it.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private WXDataConnection myConn;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;
    @BoundMBusRecord("IdentificationNumber-1-0-0-0")
    @FXML
    SonRadioAddressField raIdNumber;
    @BoundMBusRecord("DateAndTime-0-0-1-0")
    @FXML
    QuantifiedDateTime qtDatTimLastSetDay;
    @FXML
    CheckBox cbLeakageDetectionActive;
    @FXML
    CheckBox cbZeroFlowDetectionActive;
    /**
     * Holds 1 or 0 from the zero-flow checkbox through the SonBoolean2NumberBinding set up in
     * initialize. leakageActive below works the same way with the leakage checkbox.
     */
    @BoundMBusRecord("DeviceSpecificValue25-0-0-0-0")
    private IntegerProperty zeroFlowActive = new SimpleIntegerProperty();
    @BoundMBusRecord("DeviceSpecificValue26-0-0-0-0")
    private IntegerProperty leakageActive = new SimpleIntegerProperty();

    /**
     * Date and volumes before and after a programmed volume change, formatted like the totalizer.
     */
    @BoundMBusRecord("Date-0-0-6-0")
    @FXML
    QuantifiedDate qtVolProgDate;
    @BoundMBusRecord("Volume-0-0-6-0")
    @FXML
    QuantifiedDouble qdVolProgBefore;
    @BoundMBusRecord("Volume-0-0-7-0")
    @FXML
    QuantifiedDouble qdVolProgAfter;
    // Leakage parameters
    @BoundMBusRecord("Date-0-3-0-0")
    @FXML
    QuantifiedDate qtLeakageDate;
    @BoundMBusRecord("DurationOfTariff-0-3-0-0")
    @FXML
    QuantifiedLong qlTotLeakageDuration;
    /**
     * Device type as its integer code. initialize replaces 0 with the WATER code and from then on
     * keeps it in step with cbDeviceType.
     */
    @BoundMBusRecord("DeviceType-0-0-0-0")
    private IntegerProperty deviceType = new SimpleIntegerProperty();
    /**
     * Offers only warm water and water, shown through translated names.
     */
    @FXML
    ChoiceBox<EN13757_DeviceType> cbDeviceType;
    /**
     * Edited volume. Every change is compared with the Volume-0-0-0-0 record held by the
     * connection to decide whether the monthly history is replaced.
     */
    @BoundMBusRecord("Volume-0-0-0-0")
    @FXML
    QuantifiedDouble qdTotalizer;
    @BoundMBusRecord("Volume-0-0-1-0")
    @FXML
    QuantifiedDouble qdTotAtSetDay;
    /**
     * Set-day date record. The user edits it only through dpSetDay, by month and day, while the
     * year it already holds is kept.
     */
    @BoundMBusRecord("Date-0-0-1-0")
    private ObjectProperty<MbusDate> setDay1 = (ObjectProperty<MbusDate>) new SimpleObjectProperty<MbusDate>();
    @FXML
    SonDatePicker dpSetDay;
    /**
     * Editable only with a valid license and leakage detection switched on, and shown only under
     * the PRIVIDEX edition. qlLeakageDuration follows the same rules.
     */
    @BoundMBusRecord("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0")
    @FXML
    QuantifiedLong qlLeakageThreshold;
    @BoundMBusRecord("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0")
    @FXML
    QuantifiedLong qlLeakageDuration;
    @FXML
    Label lbLeakageDuration;
    @FXML
    Label lbLeakageThreshold;
    @FXML
    Label lbTotLeakageDuration;
    @FXML
    Label lbLeakageDate;
    @FXML
    GroupBox grFlowMeterErrors;
    @FXML
    GroupBox grErrorDetection;
    TranslatorFactoryService translatorFactory;
    /**
     * Stays null until activate runs.
     */
    Translator translator = null;
    @FXML
    private CheckBox cbReplaceMonthlyHistory;
    @FXML
    private CheckBox cbClearSetDayValue;
    /**
     * True while the license status is VALID. It controls editing of the totalizer, the leakage
     * fields and the device type.
     */
    BooleanBinding proLicense;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense myLicense;
    private long deltaTime = 0;
    private Timer timer;
    /**
     * Set while the picker listener writes setDay1, so the record listener does not push the same
     * date back into the picker.
     */
    boolean localChange = false;
    /**
     * Translation key for the tab name returned by getName.
     */
    @TranslationKey("Parameters")
    final static String KEY_METERINGPARAMETERS = "meteringparameters";

    /**
     * Obtains the translator and loads the FXML view.
     */
    @Activate
    public void activate(ComponentContext context) {
        // Fetches the translator factory from the bundle context directly. It must be set before
        // the FXML is loaded, because initialize uses it for the device type converter.
        BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
        translatorFactory = (TranslatorFactoryService) bc.getService(sr);
        translator = translatorFactory.getTranslator(SupercomW1MetParameters.class);
        FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        Collection<EN13757_DeviceType> deviceTypes = new ArrayList<>(2);
        deviceTypes.add(EN13757_DeviceType.WARM_WATER);
        deviceTypes.add(EN13757_DeviceType.WATER);

        // Attaches the date, totalizer and replace-history listeners before the totalizerFormat
        // calls below, so those formatting steps already fire the totalizer listener.
        addListenerForDatePicker(setDay1, dpSetDay);
        cbDeviceType.setItems(new ImmutableObservableList<EN13757_DeviceType>(deviceTypes.toArray((new EN13757_DeviceType[0]))));
        cbDeviceType.setConverter(EnumUtils.getConverter(this.translatorFactory, deviceTypes));

        // Checked maps to 1 and unchecked to 0 in the matching integer record.
        new SonBoolean2NumberBinding(cbLeakageDetectionActive.selectedProperty(), leakageActive, 1, 0);
        new SonBoolean2NumberBinding(cbZeroFlowDetectionActive.selectedProperty(), zeroFlowActive, 1, 0);
        // Needs both the PRIVIDEX edition and a VALID status, and only drives visibility. Neither
        // binding names a dependency, so neither is invalidated when the license changes later.
        BooleanBinding prividexLicense = Bindings.createBooleanBinding(() -> (SonEdition.PRIVIDEX.equals(myLicense.getEdition()) && myLicense.getStatus() == SonLicenseStatus.VALID));
        proLicense = Bindings.createBooleanBinding(() -> (myLicense.getStatus() == SonLicenseStatus.VALID));

        // A device type of 0 counts as unset and defaults to WATER, so the choice box starts on
        // one of its entries.
        if (deviceType.intValue() == 0) {
            deviceType.set(EN13757_DeviceType.WATER.getValue());
        }
        cbDeviceType.setValue(EN13757_DeviceType.fromValue(deviceType.intValue()));
        new SonEnDevType2IntBinding(cbDeviceType.valueProperty(), deviceType);

        // Each toggle resets the pending _APP_CLEAR_SET_DAY_VALUE record. Only selecting the box
        // writes it again, with the value 0, so unchecking leaves it reset.
        cbClearSetDayValue.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                myConn.resetValue("_APP_CLEAR_SET_DAY_VALUE-0-0-0-0");
                if (newValue) {
                    Collection<IMbusRecord> recList = new ArrayList<>();
                    recList.add(new MbusRecord(new MbusKey("_APP_CLEAR_SET_DAY_VALUE-0-0-0-0"), 0));
                    myConn.writeRecords(recList);
                }
            }

        });
        // Editing rights follow proLicense. The leakage fields also need leakage detection
        // checked, and the device type box is disabled without a valid license.
        qdTotalizer.setEditable(proLicense.get());
        qlLeakageThreshold.setEditable(proLicense.and(cbLeakageDetectionActive.selectedProperty()).get());
        qlLeakageDuration.setEditable(proLicense.and(cbLeakageDetectionActive.selectedProperty()).get());
        cbDeviceType.setDisable(proLicense.not().get());
        qdTotalizer.editableProperty().bind(proLicense);
        qlLeakageThreshold.editableProperty().bind(proLicense.and(cbLeakageDetectionActive.selectedProperty()));
        qlLeakageDuration.editableProperty().bind(proLicense.and(cbLeakageDetectionActive.selectedProperty()));
        cbDeviceType.disableProperty().bind(proLicense.not());

        qdTotalizer.setUnitService(unitService);
        qdTotAtSetDay.setUnitService(unitService);
        qlLeakageThreshold.setUnitService(unitService);
        qlLeakageDuration.setUnitService(unitService);
        qlTotLeakageDuration.setUnitService(unitService);
        qdVolProgBefore.setUnitService(unitService);
        qdVolProgAfter.setUnitService(unitService);

        // Limits the totalizer to TOTALIZER_MIN through TOTALIZER_MAX before the eight-digit
        // format is applied.
        qdTotalizer.setMax(TOTALIZER_MAX);
        qdTotalizer.setMin(TOTALIZER_MIN);
        totalizerFormat(qdTotalizer);
        totalizerFormat(qdTotAtSetDay);
        totalizerFormat(qdVolProgBefore);
        totalizerFormat(qdVolProgAfter);
        // Binding managed as well as visible removes the hidden leakage and error controls from
        // the layout instead of leaving empty space, unless the PRIVIDEX edition is licensed.
        qlLeakageDuration.visibleProperty().bind(prividexLicense);
        qlLeakageDuration.managedProperty().bind(prividexLicense);
        lbLeakageDuration.visibleProperty().bind(prividexLicense);
        lbLeakageDuration.managedProperty().bind(prividexLicense);
        qlLeakageThreshold.visibleProperty().bind(prividexLicense);
        qlLeakageThreshold.managedProperty().bind(prividexLicense);
        lbLeakageThreshold.visibleProperty().bind(prividexLicense);
        lbLeakageThreshold.managedProperty().bind(prividexLicense);
        qlTotLeakageDuration.visibleProperty().bind(prividexLicense);
        qlTotLeakageDuration.managedProperty().bind(prividexLicense);
        lbTotLeakageDuration.visibleProperty().bind(prividexLicense);
        lbTotLeakageDuration.managedProperty().bind(prividexLicense);
        qtLeakageDate.visibleProperty().bind(prividexLicense);
        qtLeakageDate.managedProperty().bind(prividexLicense);
        lbLeakageDate.visibleProperty().bind(prividexLicense);
        lbLeakageDate.managedProperty().bind(prividexLicense);
        grErrorDetection.visibleProperty().bind(prividexLicense);
        grErrorDetection.managedProperty().bind(prividexLicense);
        grFlowMeterErrors.visibleProperty().bind(prividexLicense);
        grFlowMeterErrors.managedProperty().bind(prividexLicense);
        cbLeakageDetectionActive.visibleProperty().bind(prividexLicense);
        cbLeakageDetectionActive.managedProperty().bind(prividexLicense);
        cbZeroFlowDetectionActive.visibleProperty().bind(prividexLicense);
        cbZeroFlowDetectionActive.managedProperty().bind(prividexLicense);
        // Clears the replace-history box after the formatting above. Resetting the totalizer value
        // can select it when the connection already holds a differing Volume-0-0-0-0 record, and
        // clearing it also resets Volume-0-0-8-0 through its listener. Registration comes last,
        // once all bindings and listeners are in place.
        cbReplaceMonthlyHistory.setSelected(false);
        myConn.register(this);
    }

    /**
     * Sets the digit count first, then the format, then redisplays the value.
     */
    private void defaultFormat(QuantifiedDouble f, String format, int digits) {
        f.setNumDigits(digits);
        defaultFormat(f, format);
    }

    private void defaultFormat(QuantifiedDouble f, String format) {
        f.setFormat(format);
        resetNumber(f);
    }

    /**
     * Three decimals within eight digits, as in 12345.678.
     */
    private void totalizerFormat(QuantifiedDouble f) {
        defaultFormat(f, "0.000", 8);
    }

    // Changes the value and restores it so the new format is applied
    private void resetNumber(QuantifiedDouble f) {
        // Expects a non-null value. The temporary value is one larger, so a change is seen even
        // though the final value is the same, and any value listeners run twice.
        Number val = f.getValue();
        f.setValue(1 + val.doubleValue());
        f.setValue(val);
    }

    /**
     * Links the set-day record and the picker in both directions, and also adds the totalizer and
     * replace-history listeners. The setDay1 parameter hides the field of the same name.
     */
    protected void addListenerForDatePicker(final ObjectProperty<MbusDate> setDay1, SonDatePicker dp) {
        setDay1.addListener(new ChangeListener<MbusDate>() {
            // Picker handed in through setSelector, since an anonymous class cannot take
            // constructor arguments.
            private SonDatePicker dpSetDay;

            @Override
            public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
                // Skips null dates and changes made by the picker listener itself.
                if (newValue != null && !localChange) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(newValue);
                    // The year is fixed to 2018 so the picker works on month and day only. The
                    // real year is kept in the record and restored when the picker changes;
                    // February 29 is shown as February 28.
                    LocalDate ld = MonthDay.of(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).atYear(2018);
                    // Start and end of the range are set to the same day, so the range holds a
                    // single date.
                    dpSetDay.getRange().setIniDate(ld);
                    dpSetDay.getRange().setEndDate(ld);
                }
            }

            public ChangeListener<? super MbusDate> setSelector(SonDatePicker dpa) {
                this.dpSetDay = dpa;
                return this;
            }
        }.setSelector(dp));
        // Runs on any change of the picker range text.
        dp.getRange().addListener(new ChangeListener<String>() {
            private ObjectProperty<MbusDate> setDay;
            private SonDatePicker dpSetDay;

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                Calendar cal = Calendar.getInstance();
                // While setDay holds no date yet, the current year is used.
                if (setDay.get() != null) {
                    cal.setTime(setDay.get());
                }
                // Raised before writing so the record listener ignores this change, and lowered
                // right after the write.
                localChange = true;
                // Rebuilds the stored date from the picked month and day, shifted by the year the
                // record already holds. For example, a pick of 2018-06-30 with a stored year of
                // 2021 gives 2021-06-30. The date is taken at local midnight, in milliseconds
                // since the epoch, matching the local time used when the record is read.
                setDay.set(new MbusDate(dpSetDay.getRange().getIniDate().plusYears(cal.get(Calendar.YEAR) - 2018).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                localChange = false;
            }

            public ChangeListener<String> setDate(ObjectProperty<MbusDate> setDay1, SonDatePicker dp) {
                this.setDay = setDay1;
                this.dpSetDay = dp;
                return this;
            }
        }.setDate(setDay1, dp));

        // Example: the connection record holds 123.456 and the user enters 200.0. The values
        // differ, so the box is selected and Volume-0-0-8-0 is written with 200.0. Selecting the
        // box runs its own listener, which already writes the record, and the block below writes
        // it again. This listener never clears the box, and the comparison is an exact double
        // match.
        qdTotalizer.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                IMbusRecord volRec = myConn.getConnectionRecord("Volume-0-0-0-0");
                if (volRec != null && !cbReplaceMonthlyHistory.selectedProperty().get()) {
                    cbReplaceMonthlyHistory.selectedProperty().set(volRec.getValueAsDouble() != newValue.doubleValue());
                }
                if (cbReplaceMonthlyHistory.isSelected()) {
                    myConn.resetValue("Volume-0-0-8-0");
                    Collection<IMbusRecord> recList = new ArrayList<>();
                    recList.add(new MbusRecord(new MbusKey("Volume-0-0-8-0"), newValue.doubleValue()));
                    myConn.writeRecords(recList);
                }
            }
        });
        // Each toggle resets Volume-0-0-8-0. When selected, the record is written with the
        // totalizer's current value.
        cbReplaceMonthlyHistory.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                myConn.resetValue("Volume-0-0-8-0");
                if (newValue) {
                    Collection<IMbusRecord> recList = new ArrayList<>();
                    recList.add(new MbusRecord(new MbusKey("Volume-0-0-8-0"), qdTotalizer.valueProperty().getValue().doubleValue()));
                    myConn.writeRecords(recList);
                }
            }

        });
    }

    @Override
    public String getName() {
        // Falls back to the untranslated key before activate has set the translator.
        return translator != null ? translator.getString(KEY_METERINGPARAMETERS) : KEY_METERINGPARAMETERS;
    }

    /**
     * Returns the content view of this object.
     *
     * @return View
     */
    @Override
    public Node getContent() {
        // The panel is its own view, since it extends AnchorPane.
        return this;
    }

    @Override
    public int getWeight() {
        // Fixed weight of 1000 for every instance.
        return 1000;
    }
}
