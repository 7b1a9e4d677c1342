/*
 * Builds the JavaFX metrology page for a Supercal 731 device and exposes it to its host through
 * MetrologyContent. Declarative Services injects the four mandatory static references, then
 * activate loads the FXML view. Loading the FXML leads to initialize, which formats fields, sets
 * ranges and registers the panel with the data connection. It then builds bindings from the
 * licence and from the sealed, standalone and commissioned device state to decide which fields can
 * be edited or seen. Fields marked with BoundMBusRecord name the device records they carry, and
 * several integer records are mirrored into check boxes, radio buttons and choice boxes by
 * listeners.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.Sc5DeviceStateService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.ToggleGroupValue;
import com.prividex.fxcomponents.devices.supercal5.Sc5EnergyMeterType;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.prog000.metrology.screen.MetrologyContent;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.supercal5.Supercal5EnergyMeterType;
import com.prividex.tasks.supercal5.Supercal5EnergyUnit;
import com.prividex.tasks.supercal5.Supercal5FlowMeterMode;
import com.prividex.tasks.supercal5.Supercal5FlowMeterPosition;
import com.prividex.tasks.supercal5.Supercal5VolumeUnit;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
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
 * The class-level TranslationKey names the FXML view, and immediate = true makes the component
 * activate as soon as all of its mandatory references are bound.
 */
@TranslationKey("com/prividex/fuji/osgi/ui/info/supercal731/views/Supercal731MetParameters.fxml")
@Component(immediate = true)
public class Supercal731MetParameters
        extends AnchorPane
        implements MetrologyContent {

    /**
     * Value ranges that initialize applies to the three measurement-period fields through setMin
     * and setMax.
     */
    private static final int MIN_MIN_MEAS_PERIOD_BATTERY = 10;
    private static final int MAX_MIN_MEAS_PERIOD_BATTERY = 30;
    private static final int MIN_MIN_MEAS_PERIOD_MAINS = 3;
    private static final int MAX_MIN_MEAS_PERIOD_MAINS = 30;
    private static final int MIN_MAX_MEAS_PERIOD = 30;
    private static final int MAX_MAX_MEAS_PERIOD = 255;

    // Flowmeter type is 10 characters long
    private static final int FLOWMETER_TYPE_LEN = 10;
    // Regex matching the characters that are not permitted in the flowmeter type.
    private static final String FLOWMETER_TYPE_EXCLUDE = "[^A-Za-z0-9 -_/\\\\.,:;(){}\\[\\]@\\$\\^#+%&'`*=?!\\|<>~\\\"]";

    protected static final Logger LOG = LoggerFactory.getLogger(Supercal731MetParameters.class);

    /**
     * Each KEY_ constant pairs a bundle key with the default text given in its TranslationKey
     * annotation.
     */
    @TranslationKey("Frequency")
    public final String KEY_SAMPLING_FREQ = "key.samplingfrequency";

    @TranslationKey("Volume")
    public final String KEY_VOLUME_UNIT = "key.met_volume";

    @TranslationKey("Energy")
    public final String KEY_ENERGY_UNIT = "key.met_energy";

    /**
     * Display-only field whose value is bound in initialize to the state service's commissioning
     * date, so it is never typed into directly.
     */
    @FXML
    private QuantifiedDate commissioningDate;

    @FXML
    private CheckBox resetCommissioningDate;

    /**
     * The integer value of this control decides, through setSwitchTemperatureVisibility, whether
     * the two switch temperature rows are shown.
     */
    @BoundMBusRecord("EnergyMeterType-0-0-0-0")
    @FXML
    private Sc5EnergyMeterType energyMeterType;

    @FXML
    private Label coolingSwitchTemperatureLabel;

    @FXML
    private Label heatingSwitchTemperatureLabel;

    /**
     * Shown only when the energy meter type is HEATING_COOLING, together with its label.
     */
    @BoundMBusRecord("TemperatureLimit-0-0-0-1")
    @FXML
    private QuantifiedDouble coolingSwitchTemperature;

    @BoundMBusRecord("TemperatureLimit-0-0-0-2")
    @FXML
    private QuantifiedDouble heatingSwitchTemperature;

    @FXML
    private GroupBox lbSensors;

    @FXML
    private Label lbHotSensor;

    @FXML
    private Label lbColdSensor;

    /**
     * The sensor serial fields, their labels and their group box are bound to the PRIVIDEX
     * licence, so without it they are hidden, not just read-only.
     */
    @BoundMBusRecord("DeviceSpecificValue41-0-0-0-0")
    @FXML
    private QuantifiedText hotPipeSensorSerial;

    @BoundMBusRecord("DeviceSpecificValue42-0-0-0-0")
    @FXML
    private QuantifiedText coldPipeSensorSerial;

    /**
     * Holds the raw mounting position integer and is kept in step with tgMountingPosition by a
     * bidirectional binding, with each radio button carrying its position value as user data.
     */
    @BoundMBusRecord("FlowmeterPosition-0-0-0-0")
    private IntegerProperty mountingPosition = new SimpleIntegerProperty(0);

    @FXML
    private ToggleGroupValue<Number> tgMountingPosition;

    @FXML
    private RadioButton coldPipe;

    @FXML
    private RadioButton hotPipe;

    @BoundMBusRecord("DeviceSpecificValue10-0-0-0-0")
    @FXML
    private QuantifiedText flowmeterSerialNumber;

    @BoundMBusRecord("DeviceSpecificValue11-0-0-0-0")
    @FXML
    private QuantifiedText flowmeterType;

    /**
     * Integer form of the display-on-device flag, mirrored to the check box by two listeners set
     * up in initialize.
     */
    @BoundMBusRecord("DeviceSpecificValue7-0-0-0-0")
    private IntegerProperty displayParamsOnDeviceProperty = new SimpleIntegerProperty(0);

    @FXML
    private CheckBox displayParamsOnDevice;

    @BoundMBusRecord("VolumeFlow-0-54-0-2")
    @FXML
    private QuantifiedDouble flowmeterQi;

    @BoundMBusRecord("VolumeFlow-0-54-0-0")
    @FXML
    private QuantifiedDouble flowmeterQp;

    @BoundMBusRecord("VolumeFlow-0-54-0-1")
    @FXML
    private QuantifiedDouble flowmeterQs;

    @BoundMBusRecord("DeviceSpecificValue8-0-0-0-0")
    @FXML
    private QuantifiedInteger flowmeterClass;

    @BoundMBusRecord("Pressure-0-54-0-1")
    @FXML
    private QuantifiedInteger flowmeterPS;

    @BoundMBusRecord("Pressure-0-54-0-0")
    @FXML
    private QuantifiedInteger flowmeterPN;

    @BoundMBusRecord("DeviceSpecificTemperature1-0-0-0-2")
    @FXML
    private QuantifiedInteger flowmeterThetaQmin;

    @BoundMBusRecord("DeviceSpecificTemperature1-0-0-0-1")
    @FXML
    private QuantifiedInteger flowmeterThetaQmax;

    @BoundMBusRecord("DeviceSpecificValue9-0-0-0-0")
    @FXML
    private QuantifiedInteger flowmeterDN;

    @BoundMBusRecord("DeviceSpecificDuration0-0-0-0-2")
    @FXML
    private QuantifiedInteger minMeasurePeriodBattery;

    @BoundMBusRecord("DeviceSpecificDuration0-0-0-1-2")
    @FXML
    private QuantifiedInteger minMeasurePeriodMains;

    @BoundMBusRecord("DeviceSpecificDuration0-0-0-0-1")
    @FXML
    private QuantifiedInteger maxMeasurePeriod;

    @BoundMBusRecord("MinPulsesToStartMeasure-0-0-0-0")
    @FXML
    private QuantifiedInteger minPulsesToStart;

    @BoundMBusRecord("DeviceSpecificValue12-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5FlowMeterMode> flowmeterSamplingFrequency;

    /**
     * Carries the same record name as the choice box above, and initialize reads it once to pick
     * the initial sampling mode.
     */
    @BoundMBusRecord("DeviceSpecificValue12-0-0-0-0")
    private IntegerProperty flowmeterFrequency = new SimpleIntegerProperty();

    @BoundMBusRecord("Volume_PerInputPulseOnChannel0-0-0-0-0")
    @FXML
    private QuantifiedDouble flowmeterPulseFactor;

    @BoundMBusRecord("VolumeFlow_LowerLimitOf-0-0-0-0")
    @FXML
    private QuantifiedDouble flowCutoff;

    @BoundMBusRecord("VolumeFlow_UpperLimitOf-0-0-0-0")
    @FXML
    private QuantifiedDouble flowSaturation;

    @BoundMBusRecord("DeviceSpecificValue0-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5EnergyUnit> energyUnit;

    @BoundMBusRecord("DeviceSpecificValue1-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5VolumeUnit> volumeUnit;

    /**
     * Mandatory static references are bound before activate runs, so activate and initialize can
     * use all four services without null checks.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense myLicense;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection myConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    /**
     * Stays null until activate runs, which is why getName falls back to the raw key.
     */
    private Translator t;

    @TranslationKey("Parameters")
    final static String PARAM_KEY = "key.parametersSupercal731Met";

    /**
     * Not shown on screen: it is written when a commissioning reset is requested, and the
     * commissioning date display binding depends on it, so each change re-evaluates that display.
     */
    @BoundMBusRecord("Date-0-55-0-0")
    private QuantifiedDate commissioningDateRecord = new QuantifiedDate();

    @Activate
    public void activate(ComponentContext context) {
        // The translator has to exist first because the FXML is loaded with its current resource
        // bundle.
        this.t = translatorFactory.getTranslator(Supercal731MetParameters.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        // Patterns in DecimalFormat style: the pulse factor keeps six decimals, while the '#'
        // digits drop trailing zeros, so a cutoff of 1.5 shows as 1.5 instead of 1.500000.
        flowmeterPulseFactor.setFormat("0.000000");
        flowCutoff.setFormat("0.######");
        flowSaturation.setFormat("0.######");
        flowmeterQi.setFormat("0.#####");
        flowmeterQp.setFormat("0.#####");
        flowmeterQs.setFormat("0.#####");
        flowmeterPS.setFormat("0.#####");
        flowmeterPN.setFormat("0.#####");
        flowmeterThetaQmin.setFormat("0.#####");
        flowmeterThetaQmax.setFormat("0.#####");

        coolingSwitchTemperature.setUnitService(unitService);
        heatingSwitchTemperature.setUnitService(unitService);

        // The decimal formatter is told whether the field accepts negative numbers, so a switch
        // temperature below zero can be typed only when the control allows it.
        coolingSwitchTemperature.setTextFormatter(TextFormatterUtils.getDecimalFormatter(coolingSwitchTemperature.isEnableNegativeNumbers()));
        heatingSwitchTemperature.setTextFormatter(TextFormatterUtils.getDecimalFormatter(heatingSwitchTemperature.isEnableNegativeNumbers()));

        flowmeterPS.setUnitService(unitService);
        flowmeterPN.setUnitService(unitService);
        flowmeterThetaQmin.setUnitService(unitService);
        flowmeterThetaQmax.setUnitService(unitService);
        minMeasurePeriodBattery.setUnitService(unitService);
        minMeasurePeriodMains.setUnitService(unitService);
        maxMeasurePeriod.setUnitService(unitService);

        flowmeterPulseFactor.setUnitService(unitService);
        flowCutoff.setUnitService(unitService);
        flowSaturation.setUnitService(unitService);

        // Take care of some ranges
        minMeasurePeriodBattery.setMin(MIN_MIN_MEAS_PERIOD_BATTERY);
        // The shared value 30 is the top of both minimum ranges and the bottom of the maximum
        // range, so any in-range minimum period, battery 10 to 30 or mains 3 to 30, is never above
        // an in-range maximum of 30 to 255.
        minMeasurePeriodBattery.setMax(MAX_MIN_MEAS_PERIOD_BATTERY);
        minMeasurePeriodMains.setMin(MIN_MIN_MEAS_PERIOD_MAINS);
        minMeasurePeriodMains.setMax(MAX_MIN_MEAS_PERIOD_MAINS);
        maxMeasurePeriod.setMin(MIN_MAX_MEAS_PERIOD);
        maxMeasurePeriod.setMax(MAX_MAX_MEAS_PERIOD);

        // Registers the panel with the connection before the state service is built on the same
        // connection.
        myConn.register(this);

        // Supplies the sealed, standalone and commissioned observables that all the permission
        // bindings below are composed from.
        Sc5DeviceStateService stateService = new Sc5DeviceStateService(myConn, myLicense);

        // Grants full editing only to the PRIVIDEX edition with a VALID licence status. The supplier
        // is given no dependencies, so its value is computed once and not on later licence
        // changes.
        BooleanBinding prividexLicense = Bindings.createBooleanBinding(
                () -> SonEdition.PRIVIDEX.equals(myLicense.getEdition())
                        && myLicense.getStatus() == SonLicenseStatus.VALID);

        @SuppressWarnings("unused")
        BooleanBinding superprogLicense = Bindings.createBooleanBinding(
                () -> myLicense.getStatus() == SonLicenseStatus.VALID);

        // Device-level parameters may be edited with the PRIVIDEX licence, or on any unsealed
        // device.
        BooleanBinding prividexOrNotSealed =
                prividexLicense
                        .or(stateService.getIsSealed().not());

        // Flowmeter parameters also need an unsealed device, but in addition one that is either
        // standalone or commissioned, unless the PRIVIDEX licence applies.
        BooleanBinding prividexOrNotSealedAndStandaloneOrComissioned =
                prividexLicense
                        .or(stateService.getIsSealed().not()
                                .and(stateService.getIsStandalone()
                                        .or(stateService.getIsCommissioned())));

        @SuppressWarnings("unused")
        BooleanBinding prividexOrNotSealedAndStandalone =
                prividexLicense
                        .or(stateService.getIsSealed().not()
                                .and(stateService.getIsStandalone()));

        // Device parameters
        coolingSwitchTemperature.editableProperty().bind(prividexOrNotSealed);
        // Text-like fields are gated through editableProperty, while the selection controls below
        // use disableProperty, so they bind to the negated condition.
        heatingSwitchTemperature.editableProperty().bind(prividexOrNotSealed);

        // With the device sealed and no PRIVIDEX licence, both radio buttons are disabled and the
        // mounting position stays as read.
        coldPipe.disableProperty().bind(prividexOrNotSealed.not());
        hotPipe.disableProperty().bind(prividexOrNotSealed.not());

        energyUnit.disableProperty().bind(prividexOrNotSealed.not());
        volumeUnit.disableProperty().bind(prividexOrNotSealed.not());

        flowCutoff.editableProperty().bind(prividexOrNotSealed);

        flowSaturation.editableProperty().bind(prividexOrNotSealed);
        // Saturation uses the same permission as the cutoff, so the lower and upper flow limits
        // are always editable together.
        flowSaturation.addInfinity();

        // Sensors box
        hotPipeSensorSerial.editableProperty().bind(prividexLicense);
        coldPipeSensorSerial.editableProperty().bind(prividexLicense);

        // Visibility follows the same binding as editability, so a field is never visible and
        // read-only at once here.
        hotPipeSensorSerial.visibleProperty().bind(prividexLicense);
        coldPipeSensorSerial.visibleProperty().bind(prividexLicense);

        lbSensors.visibleProperty().bind(prividexLicense);
        lbHotSensor.visibleProperty().bind(prividexLicense);
        lbColdSensor.visibleProperty().bind(prividexLicense);

        // Flowmeter parameters
        flowmeterSerialNumber.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        flowmeterType.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        // Limits the flowmeter type to FLOWMETER_TYPE_LEN characters and passes the exclusion
        // pattern, which marks the characters the field refuses.
        flowmeterType.setTextFormatter(TextFormatterUtils.getTextFormatter(FLOWMETER_TYPE_LEN, FLOWMETER_TYPE_EXCLUDE));

        displayParamsOnDevice.disableProperty().bind(
                prividexOrNotSealedAndStandaloneOrComissioned.not());

        flowmeterQi.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        flowmeterQp.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        flowmeterQs.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        flowmeterClass.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        flowmeterPS.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        flowmeterPN.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        flowmeterThetaQmin.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        flowmeterThetaQmax.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        flowmeterDN.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        minMeasurePeriodBattery.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        minMeasurePeriodMains.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        maxMeasurePeriod.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);
        minPulsesToStart.editableProperty().bind(prividexOrNotSealedAndStandaloneOrComissioned);

        flowmeterSamplingFrequency.disableProperty()
                .bind(prividexOrNotSealedAndStandaloneOrComissioned.not());

        flowmeterPulseFactor.editableProperty()
                .bind(prividexOrNotSealedAndStandaloneOrComissioned);

        // Initialize Display parameters on device checkBox
        displayParamsOnDevice.setSelected(displayParamsOnDeviceProperty.get() != 0);
        // The two listeners keep the check box and the integer in step: checking writes 1 and
        // unchecking writes 0, while any non-zero value ticks the box. A device value of 2
        // arriving after this point ticks the box, and the box's listener then writes 1 back, so
        // the property settles at 1. Change events fire only on real changes, which stops the
        // loop.
        displayParamsOnDevice.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                                Boolean oldValue, Boolean newValue) {
                displayParamsOnDeviceProperty.set(newValue ? 1 : 0);
            }
        });
        // Covers record values that arrive after initialize, since the direct read just above sees
        // only the value present at that moment.
        displayParamsOnDeviceProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {
                displayParamsOnDevice.setSelected(displayParamsOnDeviceProperty.get() != 0);
            }
        });

        // Commissioning
        commissioningDate.valueProperty().bind(
                Bindings.createObjectBinding(
                        () -> stateService.isCommissioned() ?
                                stateService.getCurrentCommissioningDate() : null,
                        commissioningDateRecord
                )
        );

        // Resetting is allowed only on a commissioned device, and then only with a valid PRIVIDEX
        // licence or when the device is not sealed.
        resetCommissioningDate.disableProperty()
                .bind((stateService.getIsCommissioned())
                        .and(prividexLicense
                                .or(stateService.getIsSealed().not()))
                        .not()
                );

        // The translator factory must be set before the first visibility check and before later
        // value changes are shown.
        energyMeterType.setTranslatorFactory(translatorFactory);
        // Called once now for the current meter type and again through the listener on each type
        // change.
        setSwitchTemperatureVisibility();
        energyMeterType.addListener((observable, oldValue, newValue) -> setSwitchTemperatureVisibility());

        // Checking the box writes the state service's reset marker date into the off-screen
        // record, which also refreshes the displayed date. Unchecking asks the connection to reset
        // "Date-0-55-0-0", the same record that commissioningDateRecord is annotated with.
        resetCommissioningDate.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue)
                        commissioningDateRecord.setValue(Sc5DeviceStateService.CommissioningResetDate);
                    else myConn.resetValue("Date-0-55-0-0");
                }
        );

        // Compares by int value, so an Integer from the record matches a radio button's user data
        // even when the two Number objects differ. A null left-hand value never matches, so no
        // button is selected.
        tgMountingPosition.setComparator((lhs, rhs) ->
                lhs != null && lhs.intValue() == rhs.intValue()
        );

        // With this binding, picking a radio button stores its user data in mountingPosition, and
        // a position read from the device selects the button whose user data compares equal.
        tgMountingPosition.valueProperty().bindBidirectional(mountingPosition);

        // The user data of each button is the integer form of its Supercal5FlowMeterPosition,
        // which is the value that mountingPosition holds.
        coldPipe.setUserData(Supercal5FlowMeterPosition.COLD_PIPE.getIntegerValue());

        hotPipe.setUserData(Supercal5FlowMeterPosition.HOT_PIPE.getIntegerValue());

        // Offers every Supercal5FlowMeterMode in a fixed list, shows each one through a translated
        // converter, and preselects the mode matching the flowmeterFrequency integer.
        flowmeterSamplingFrequency.setItems(new ImmutableObservableList<>(Supercal5FlowMeterMode.values()));
        flowmeterSamplingFrequency.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5FlowMeterMode.class));
        flowmeterSamplingFrequency.getSelectionModel().select(
                Supercal5FlowMeterMode.fromIntegerValue(flowmeterFrequency.get())
        );
    }

    /**
     * Maps the control's integer value to Supercal5EnergyMeterType and shows the two switch
     * temperatures, each with its label, only for HEATING_COOLING. For any other type all four
     * nodes are hidden.
     */
    private void setSwitchTemperatureVisibility() {
        boolean visible = Supercal5EnergyMeterType.fromIntegerValue(energyMeterType.getValue().intValue()) ==
                Supercal5EnergyMeterType.HEATING_COOLING;
        coolingSwitchTemperature.setVisible(visible);
        coolingSwitchTemperatureLabel.setVisible(visible);
        heatingSwitchTemperature.setVisible(visible);
        heatingSwitchTemperatureLabel.setVisible(visible);
    }

    @Override
    public String getName() {
        // Returns the translated page title once activate has set the translator, and the bare
        // PARAM_KEY before that.
        return t != null ? t.getString(PARAM_KEY) : PARAM_KEY;
    }

    @Override
    public Node getContent() {
        // The panel is itself an AnchorPane, so the host gets this same instance as its displayed
        // node.
        return this;
    }

    @Override
    public int getWeight() {
        // A constant weight reported to the MetrologyContent host.
        return 10;
    }

}
