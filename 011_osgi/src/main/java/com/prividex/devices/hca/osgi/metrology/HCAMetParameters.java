/*
 * Builds an OSGi component that is also a JavaFX pane for editing heat cost allocator settings,
 * and hands itself to the metrology screen as its content. Once its mandatory services are bound,
 * activate loads the FXML view and creates the toggle groups. It then ties each control to an
 * integer or long property whose annotation binds it to an M-Bus record. Most links run both ways:
 * a listener on the property selects the radio buttons, and listeners on the buttons write the
 * property back. Some fields keep the last value before a control overwrites it, so that value can
 * be restored later. The pane registers with the data connection after all of this is set up.
 */
package com.prividex.devices.hca.osgi.metrology;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonIntegerSpinner;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.metrology.screen.MetrologyContent;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.hca.HCAParametersStates;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * The key names the FXML view loaded in activate; immediate = true makes the component activate as
 * soon as its mandatory references are satisfied, not when it is first requested.
 */
@TranslationKey("com/prividex/devices/hca/osgi/metrology/views/HCAMetParameters.fxml")
@Component(immediate = true)
public class HCAMetParameters extends AnchorPane implements MetrologyContent {

    /**
     * Static mandatory references are injected before activate runs; under Declarative Services, a
     * replaced service deactivates the component and activates it again, so activate can run more
     * than once.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgPrividexLicense license;

    /**
     * Data connection that the fully wired pane registers itself with at the end of activate.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private HCADataConnection myConn;

    /**
     * Supplies the translator, whose current bundle is passed to the FXML loader in activate.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    /**
     * Range in minutes given to both measuring-period spinners, so a value of 0 through 15 is
     * accepted.
     */
    private static final int MAX_MEASURING_PERIOD_MINUTES = 15;
    private static final int MIN_MEASURING_PERIOD_MINUTES = 0;
    /**
     * Range in degrees Celsius applied to all four ambient temperature fields of each period.
     */
    private static final int MAX_TEMPERATURE_CELSIUS = 120;
    private static final int MIN_TEMPERATURE_CELSIUS = 0;
    /**
     * Range for the minimum temperature difference fields of both periods.
     */
    private static final int MAX_DELTA_TEMPERATURE = 10;
    private static final int MIN_DELTA_TEMPERATURE = 0;

    //Left panel
    @FXML
    private CheckBox cbEnableCostPerUnit;
    /**
     * rbNever and rbAtSetday share one toggle group and mirror qiAutoresetTotalizer as 0 and 1.
     */
    @FXML
    private RadioButton rbNever;
    @FXML
    private RadioButton rbAtSetday;
    @FXML
    private RadioButton rbUnitScale;
    /**
     * rbUnitScale and rbProductScale share one toggle group; only rbProductScale controls whether
     * the K values can be edited.
     */
    @FXML
    private RadioButton rbProductScale;
    /**
     * The sensor radio buttons share one toggle group and mirror measuremenPrinicple.
     */
    @FXML
    private RadioButton rbOneSensorWithStartSensor;
    @FXML
    private RadioButton rbTwoSensor;
    // Middle panel

    @FXML
    HBox periodsHBox;

    /**
     * The winter grid is always shown; the summer grid is added beside it only while two periods
     * are enabled.
     */
    @FXML
    GridPane winterValuesGridPane;
    @FXML
    GridPane summerValuesGridPane;
    @FXML
    CheckBox cbEnableTwoDifferentPeriods;
    /**
     * Shown together with the winter group box only while two periods are enabled.
     */
    @FXML
    Label lbPeriodStartDate;

    @FXML
    GroupBox gbSummer;
    @FXML
    GroupBox gbWinter;
    
    /**
     * While checked, both monthly totalizer values hold the current totalizer reading; unchecking
     * restores them.
     */
    @FXML
    CheckBox cbSetCurrentValues;

    // Left panel
    @BoundMBusRecord(value = "HeatCostAllocator-0-0-0-0")
    @FXML
    private QuantifiedText qtTotalizer;
    /**
     * A value of zero means cost per unit is off; the checkbox and editability are derived from
     * whether it is positive.
     */
    @BoundMBusRecord(value = "Debit_PerInputPulseOnChannel0-0-0-0-0")
    @FXML
    private QuantifiedDouble qdCostPerUnit;
    /**
     * Not an FXML control: 1 means reset at the set day and 0 means never, following the two radio
     * buttons.
     */
    @BoundMBusRecord(value = "AutoResetTotalizer-0-0-0-0")
    private SimpleIntegerProperty qiAutoresetTotalizer = new SimpleIntegerProperty(0);

    @BoundMBusRecord(value = "Coefficient-0-2-0-0")
    @FXML
    private QuantifiedDouble qdKQValue;
    @BoundMBusRecord(value = "Coefficient-0-0-0-0")
    @FXML
    private QuantifiedDouble qdKCValue;
    /**
     * Holds the integer value of an HCAProductScale constant; it is compared against ENABLED and
     * DISABLED.
     */
    @BoundMBusRecord(value = "ProductScala-0-0-0-0")
    IntegerProperty productScala = new SimpleIntegerProperty();
    @BoundMBusRecord(value = "MeasurementPrinciple-0-0-0-0")
    IntegerProperty measuremenPrinicple = new SimpleIntegerProperty();

    @BoundMBusRecord(value = "StateOfParameterActivation-0-0-0-0")
    private LongProperty parametersStates = new SimpleLongProperty();
    /**
     * Overwritten with the current totalizer while cbSetCurrentValues is checked, and restored
     * from oldTotalizerMonthly1st when it is unchecked.
     */
    @BoundMBusRecord(value = "HeatCostAllocator-0-0-30-0")
    private LongProperty totalizerMonthlyValues1st = new SimpleLongProperty();
    @BoundMBusRecord(value = "HeatCostAllocator-0-0-10-0")
    private LongProperty totalizerMonthlyValues16th = new SimpleLongProperty();
    /**
     * Set to 0 each time cbSetCurrentValues is unchecked.
     */
    @BoundMBusRecord(value = "EnergyRemainder-0-0-0-0")
    private LongProperty totalizerOfHeatingReminder = new SimpleLongProperty();

    //Middle panel
    @BoundMBusRecord(value = "Date-0-4-0-0")
    @FXML
    QuantifiedDate qtSummerPeriodStartDate;

    @BoundMBusRecord(value = "FlowTemperature-0-4-0-0")
    @FXML
    QuantifiedDouble qdSummerStartCountingAmbientTemp;

    @BoundMBusRecord(value = "ExternalTemperature-0-4-0-1")
    @FXML
    QuantifiedDouble qdSummerMaxAmbientTemp;

    @BoundMBusRecord(value = "TemperatureDifference-0-4-0-2")
    @FXML
    QuantifiedDouble qdSummerMinDeltaTemp;

    @BoundMBusRecord(value = "ExternalTemperature-0-4-0-0")
    @FXML
    QuantifiedDouble qdSummerDefaultAmbientTemp;
    /**
     * Bound bidirectionally to summerMeasuringPeriod in activate, within the 0 to 15 minute range.
     */
    @FXML
    SonIntegerSpinner spSummerMeasuringPeriod;
    @BoundMBusRecord(value = "MeasurePeriod-0-4-0-0")
    IntegerProperty summerMeasuringPeriod = new SimpleIntegerProperty();
    /**
     * 1 while cbSuppressCountingSummer is checked, 0 otherwise; any value above 0 shows the box as
     * checked.
     */
    @BoundMBusRecord(value = "SuppressCounting-0-4-0-0")
    IntegerProperty suppressCountingSummer = new SimpleIntegerProperty();

    /**
     * Checking it disables the five summer inputs: four temperature fields and the
     * measuring-period spinner.
     */
    @FXML
    CheckBox cbSuppressCountingSummer;

    @BoundMBusRecord(value = "Date-0-3-0-0")
    @FXML
    QuantifiedDate qtWinterPeriodStartDate;
    @BoundMBusRecord(value = "FlowTemperature-0-3-0-0")
    @FXML
    QuantifiedDouble qdWinterStartCountingAmbientTemp;

    @BoundMBusRecord(value = "ExternalTemperature-0-3-0-1")
    @FXML
    QuantifiedDouble qdWinterMaxAmbientTemp;

    @BoundMBusRecord(value = "TemperatureDifference-0-3-0-2")
    @FXML
    QuantifiedDouble qdWinterMinDeltaTemp;

    @BoundMBusRecord(value = "ExternalTemperature-0-3-0-0")
    @FXML
    QuantifiedDouble qdWinterDefaultAmbientTemp;
    @FXML
    SonIntegerSpinner spWinterMeasuringPeriod;
    @BoundMBusRecord(value = "MeasurePeriod-0-3-0-0")
    IntegerProperty winterMeasuringPeriod = new SimpleIntegerProperty();
    @BoundMBusRecord(value = "SuppressCounting-0-3-0-0")
    IntegerProperty suppressCountingWinter = new SimpleIntegerProperty();

    /**
     * Cost saved when cost per unit is switched off and written back when it is switched on; it
     * starts at 0.0, so enabling before any disable sets the cost to 0.
     */
    private double oldCost;

    /**
     * Monthly values saved when cbSetCurrentValues is checked; they stay 0.0 until then, so
     * unchecking first writes 0 into both records.
     */
    private double oldTotalizerMonthly1st;
    private double oldTotalizerMonthly16th;

    /**
     * Null until activate runs, which is why getName has a fallback.
     */
    private Translator translator;

    @Activate
    public void activate(ComponentContext context) {

        // The translator has to exist first, because its current bundle is passed to the FXML
        // loader on the next line.
        translator = translatorFactory.getTranslator(HCAMetParameters.class);

        // Loading the FXML fills every @FXML field; each step below uses those controls, so this
        // call has to come before them.
        FxUtils.loadFxml(this, translator.getCurrentBundle());

        //Left Panel
        //Products Scale is exclusive - two radio buttons
        ToggleGroup scaleGroup = new ToggleGroup();

        //Auto reset is exclusive - two radio buttons
        ToggleGroup totalizerResetGroup = new ToggleGroup();

        //Number of sensors
        ToggleGroup measurementPrincipleGroup = new ToggleGroup();

        // Once a toggle group is set, selecting one button deselects the other, so the listeners
        // below always get a true/false pair.
        rbAtSetday.setToggleGroup(totalizerResetGroup);
        rbNever.setToggleGroup(totalizerResetGroup);

        rbOneSensorWithStartSensor.setToggleGroup(measurementPrincipleGroup);
        rbTwoSensor.setToggleGroup(measurementPrincipleGroup);

        rbProductScale.setToggleGroup(scaleGroup);
        rbUnitScale.setToggleGroup(scaleGroup);


        //Middle Panel
        //Scheme settings
        //Period start Date
        cbEnableTwoDifferentPeriods.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                //enable or disable 2nd scheme
                periodsHBox.getChildren().clear();
                // The box is cleared and refilled, so winter always comes first and summer is
                // never added twice.
                if (newValue) {
                    periodsHBox.getChildren().add(winterValuesGridPane);
                    periodsHBox.getChildren().add(summerValuesGridPane);
                } else {
                    periodsHBox.getChildren().add(winterValuesGridPane);
                }

                // This listener is attached inside the two-periods listener, so it exists only
                // after that checkbox has changed at least once.
                cbSuppressCountingSummer.selectedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        // Stored as 1 or 0, because the bound record is an integer property.
                        suppressCountingSummer.setValue(newValue ? 1 : 0);

                        qdSummerStartCountingAmbientTemp.setDisable(newValue);
                        qdSummerMaxAmbientTemp.setDisable(newValue);
                        qdSummerMinDeltaTemp.setDisable(newValue);
                        qdSummerDefaultAmbientTemp.setDisable(newValue);
                        spSummerMeasuringPeriod.setDisable(newValue);
                    }
                });

                // Syncs the checkbox with the stored value, so a value of 2 shows as checked; if
                // the state changes, the listener above also disables the summer fields.
                cbSuppressCountingSummer.setSelected(suppressCountingSummer.getValue() > 0);

                // Period start date controls and the winter group box are shown only in two-period
                // mode.
                lbPeriodStartDate.setVisible(newValue);
                gbWinter.setVisible(newValue);
                qtWinterPeriodStartDate.setVisible(newValue);
                myConn.register(this);
            }
        });
        // If the box starts unchecked, this fires the listener above, which lays out both grids
        // and installs the summer suppress listener.
        cbEnableTwoDifferentPeriods.setSelected(true);

        //Totalizer
        rbAtSetday.setSelected(qiAutoresetTotalizer.get() == 1);
        // Initial selection comes from the current property value; a value other than 0 or 1
        // leaves both buttons unselected.
        rbNever.setSelected(qiAutoresetTotalizer.get() == 0);
        // Both listeners write the same result. Picking rbAtSetday fires true on it, which writes
        // 1, and false on rbNever, which also writes 1.
        rbAtSetday.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                qiAutoresetTotalizer.setValue(newValue ? 1 : 0);
            }
        });
        rbNever.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                qiAutoresetTotalizer.setValue(newValue ? 0 : 1);
            }
        });

        //Cost per unit
        qdCostPerUnit.setEditable(qdCostPerUnit.getValue().doubleValue() > 0);
        // A cost of zero or below starts with the checkbox cleared and the field read-only.
        cbEnableCostPerUnit.setSelected(qdCostPerUnit.getValue().doubleValue() > 0);
        cbEnableCostPerUnit.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                qdCostPerUnit.setEditable(newValue);
                // Switching on restores the remembered cost; switching off saves the current cost
                // before writing 0, so the next enable brings it back.
                if (newValue) {
                    qdCostPerUnit.setValue(oldCost);
                } else {
                    oldCost = qdCostPerUnit.getValue().doubleValue();
                    qdCostPerUnit.setValue(0);
                }
            }
        });

        //Parameters Status
        parametersStates.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                int val = newValue.intValue();
                boolean oneSensor = HCAParametersStates.HCAMeasurementPrinciple.fromIntegerValue(val) ==
                        HCAParametersStates.HCAMeasurementPrinciple.ONE_SENSOR;

                boolean twoSensor = HCAParametersStates.HCAMeasurementPrinciple.fromIntegerValue(val) ==
                        HCAParametersStates.HCAMeasurementPrinciple.TWO_SENSORS;

                boolean unitScale = HCAParametersStates.HCAProductScale.fromIntegerValue(val) ==
                        HCAParametersStates.HCAProductScale.ENABLED;

                boolean productScale = HCAParametersStates.HCAProductScale.fromIntegerValue(val) ==
                        HCAParametersStates.HCAProductScale.DISABLED;

                //TODO: everything related to the parameters status
            }
        });


        //Products Scale
        rbProductScale.setSelected(productScala.getValue().intValue() == HCAParametersStates.HCAProductScale.ENABLED.getIntegerValue());
        rbUnitScale.setSelected(productScala.getValue().intValue() == HCAParametersStates.HCAProductScale.DISABLED.getIntegerValue());
        // Device to UI: a change in the bound value selects the matching radio button.
        productScala.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                rbProductScale.setSelected(newValue.intValue() == HCAParametersStates.HCAProductScale.ENABLED.getIntegerValue());
                rbUnitScale.setSelected(newValue.intValue() == HCAParametersStates.HCAProductScale.DISABLED.getIntegerValue());
            }
        });
        // UI to device. Selecting unit scale fires false here, which writes DISABLED and makes
        // both K value fields read-only.
        rbProductScale.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                productScala.setValue(newValue ? HCAParametersStates.HCAProductScale.ENABLED.getIntegerValue() :
                        HCAParametersStates.HCAProductScale.DISABLED.getIntegerValue());

                qdKQValue.setEditable(newValue);
                qdKCValue.setEditable(newValue);
            }
        });
        // This writes the same value as the rbProductScale listener. The property fires no change
        // when set to its current value, so the property and button listeners do not loop.
        rbUnitScale.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                productScala.setValue(newValue ? HCAParametersStates.HCAProductScale.DISABLED.getIntegerValue() :
                        HCAParametersStates.HCAProductScale.ENABLED.getIntegerValue());
            }
        });

        //Measurement Principle
        rbOneSensorWithStartSensor.setSelected(measuremenPrinicple.getValue().intValue() == HCAParametersStates.HCAMeasurementPrinciple.ONE_SENSOR.getIntegerValue());
        rbTwoSensor.setSelected(measuremenPrinicple.getValue().intValue() == HCAParametersStates.HCAMeasurementPrinciple.TWO_SENSORS.getIntegerValue());
        // A new measurement principle from the device selects the matching sensor radio button.
        measuremenPrinicple.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                rbOneSensorWithStartSensor.setSelected(newValue.intValue() == HCAParametersStates.HCAMeasurementPrinciple.ONE_SENSOR.getIntegerValue());
                rbTwoSensor.setSelected(newValue.intValue() == HCAParametersStates.HCAMeasurementPrinciple.TWO_SENSORS.getIntegerValue());
            }
        });
        // Both sensor listeners write the same value for a single selection change, as with the
        // scale buttons.
        rbOneSensorWithStartSensor.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                measuremenPrinicple.setValue(newValue ? HCAParametersStates.HCAMeasurementPrinciple.ONE_SENSOR.getIntegerValue() :
                        HCAParametersStates.HCAMeasurementPrinciple.TWO_SENSORS.getIntegerValue());
            }
        });
        rbTwoSensor.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                measuremenPrinicple.setValue(newValue ? HCAParametersStates.HCAMeasurementPrinciple.TWO_SENSORS.getIntegerValue() :
                        HCAParametersStates.HCAMeasurementPrinciple.ONE_SENSOR.getIntegerValue());
            }
        });

        //totpalizers
        cbSetCurrentValues.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The previous values are saved before they are overwritten. The totalizer text
                // must parse as an int, so text such as "12.5" or an empty string throws
                // NumberFormatException.
                if (newValue) {
                    oldTotalizerMonthly1st = totalizerMonthlyValues1st.getValue();
                    oldTotalizerMonthly16th = totalizerMonthlyValues16th.getValue();

                    totalizerMonthlyValues1st.setValue(Integer.parseInt(qtTotalizer.getValue()));
                    totalizerMonthlyValues16th.setValue(Integer.parseInt(qtTotalizer.getValue()));
                } else {
                    // Restores the values saved at the last check and clears the heating
                    // remainder.
                    totalizerMonthlyValues1st.setValue(oldTotalizerMonthly1st);
                    totalizerMonthlyValues16th.setValue(oldTotalizerMonthly16th);
                    totalizerOfHeatingReminder.setValue(0);
                }
            }
        });

        //Middle Panel
        spWinterMeasuringPeriod.getValueFactory().valueProperty().bindBidirectional((Property) winterMeasuringPeriod);

        // The raw Property cast bridges the spinner's Integer property and the Number-typed
        // IntegerProperty. A bidirectional bind first copies the bound property's value into the
        // spinner.
        spSummerMeasuringPeriod.getValueFactory().valueProperty().bindBidirectional((Property) summerMeasuringPeriod);
        // Both spinners accept 0 to 15 minutes.
        spWinterMeasuringPeriod.setMinValue(MIN_MEASURING_PERIOD_MINUTES);
        spWinterMeasuringPeriod.setMaxValue(MAX_MEASURING_PERIOD_MINUTES);
        spSummerMeasuringPeriod.setMinValue(MIN_MEASURING_PERIOD_MINUTES);
        spSummerMeasuringPeriod.setMaxValue(MAX_MEASURING_PERIOD_MINUTES);

        // Each ambient temperature field is limited to 0 to 120 degrees Celsius.
        qdSummerStartCountingAmbientTemp.setMin(MIN_TEMPERATURE_CELSIUS);
        qdSummerStartCountingAmbientTemp.setMax(MAX_TEMPERATURE_CELSIUS);

        qdWinterStartCountingAmbientTemp.setMin(MIN_TEMPERATURE_CELSIUS);
        qdWinterStartCountingAmbientTemp.setMax(MAX_TEMPERATURE_CELSIUS);

        qdSummerMaxAmbientTemp.setMin(MIN_TEMPERATURE_CELSIUS);
        qdSummerMaxAmbientTemp.setMax(MAX_TEMPERATURE_CELSIUS);

        qdWinterMaxAmbientTemp.setMin(MIN_TEMPERATURE_CELSIUS);
        qdWinterMaxAmbientTemp.setMax(MAX_TEMPERATURE_CELSIUS);

        // Both minimum delta fields are limited to 0 to 10.
        qdSummerMinDeltaTemp.setMin(MIN_DELTA_TEMPERATURE);
        qdSummerMinDeltaTemp.setMax(MAX_DELTA_TEMPERATURE);

        qdWinterMinDeltaTemp.setMin(MIN_DELTA_TEMPERATURE);
        qdWinterMinDeltaTemp.setMax(MAX_DELTA_TEMPERATURE);

        qdSummerDefaultAmbientTemp.setMin(MIN_TEMPERATURE_CELSIUS);
        qdSummerDefaultAmbientTemp.setMax(MAX_TEMPERATURE_CELSIUS);

        qdWinterDefaultAmbientTemp.setMin(MIN_TEMPERATURE_CELSIUS);
        qdWinterDefaultAmbientTemp.setMax(MAX_TEMPERATURE_CELSIUS);

        // Registration is the last step of activate, after every control and listener above is set
        // up.
        myConn.register(this);
    }

    /**
     * Translation key looked up by getName.
     */
    @TranslationKey("Parameters")
    static final String PARAM_KEY = "key.parametersSupercal731Met";

    @Override
    public String getName() {
        // Before activation there is no translator, so the raw key is returned as the name.
        return translator != null ? translator.getString(PARAM_KEY) : PARAM_KEY;
    }

    @Override
    public Node getContent() {
        // The pane itself is the content shown on the metrology screen.
        return this;
    }

    @Override
    public int getWeight() {
        // Fixed weight reported to MetrologyContent callers.
        return 10;
    }
}
