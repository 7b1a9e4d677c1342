/*
 * Provides a JavaFX pane, registered as an OSGi display-content component, that edits the SQ-1 LCD
 * display sequence and the flow-display flag through SQ1DataConnection. activate loads the FXML,
 * and initialize registers with the connection, limits the six time fields to digits shown in
 * seconds, and binds two device values into properties. The sequence string is parsed into a
 * DisplaySequence only when its first value arrives. After that, checkboxes and time fields edit
 * that object, and each edit rebuilds the sequence and writes it only when it differs from the
 * device value. Otherwise the pending value is reset. The flow flag is written directly as 0 or 1.
 */
package com.prividex.devices.sq1.display;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.prog000.device.display.DisplayContent;
import com.prividex.tasks.sq1.DisplaySequence;
import com.prividex.tasks.sq1.SQ1LCDPositions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.util.converter.IntegerStringConverter;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/sq1/display/views/SQ1DisplayParameters.fxml")
@Component(name = "SQ1DisplayParameters", immediate = true)
public class SQ1DisplayParameters extends AnchorPane implements  DisplayContent {

    /**
     * Serves as the tab name through getName, translated when a translator is available.
     */
    @TranslationKey("NO Display Parameters")
    private static final String NO_DISPLAY_PARAMETERS = "key.nodisplayParameters";

    protected static final Logger LOG = LoggerFactory.getLogger(SQ1DisplayParameters.class); //$NON-NLS-1$

    @FXML
    QuantifiedInteger lcdoffsec;

    @FXML
    QuantifiedInteger lcdallonsec;

    @FXML
    QuantifiedInteger errorssec;

    @FXML
    QuantifiedInteger totalizersec;

    @FXML
    QuantifiedInteger setdaysec;

    @FXML
    QuantifiedInteger firmwareversionsec;

    /**
     * These are the device values for the flow-display flag, written into records as Integer.
     */
    private static final Integer CHECKBOX_ON = 1;
    private static final Integer CHECKBOX_OFF = 0;

    @FXML
    CheckBox displayflowbox;

    /**
     * Starts at 0, so a first device value of 0 fires no change listener, and the flow checkbox
     * keeps its state from the FXML.
     */
    private IntegerProperty displayflowProp = new SimpleIntegerProperty(0);
    /**
     * Starts as null, and the listener in bindProperties treats a change from null as the first
     * sequence value received.
     */
    private StringProperty displaySeqProp = new SimpleStringProperty();

    @FXML
    CheckBox systemerrorbox;

    @FXML
    CheckBox lowbatterybox;

    @FXML
    CheckBox fraudbox;

    @FXML
    CheckBox radioerrorbox;

    @FXML
    CheckBox pipebreakbox;

    @FXML
    CheckBox leakagebox;

    @FXML
    CheckBox qmaxbox;

    @FXML
    CheckBox backflowbox;

    @FXML
    CheckBox zeroflowbox;

    @FXML
    CheckBox endoflifebox;

    @FXML
    CheckBox setdaybox;

    /**
     * This field is not injected; it is fetched through FxUtils in activate or initialize.
     */
    TranslatorFactoryService translatorFactory;

    private Translator t;

    /**
     * Requires at least one digit, so the formatter rejects an empty field, and the last remaining
     * digit cannot be deleted.
     */
    public static final String DIGITS_ONLY_REGEX = "^[0-9]+$";



    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    /**
     * Uses the same logger as LOG, both created for this class.
     */
    protected static final Logger logs = LoggerFactory.getLogger(SQ1DisplayParameters.class); //$NON-NLS-1$

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SQ1DataConnection myConn;

    /**
     * Remains null until the first display-sequence value arrives; every checkbox and time-field
     * method below depends on it being set.
     */
    private DisplaySequence displaySeq;


    @Activate
    public void activate(final ComponentContext ctx)
    {
        logs.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        // The translator is created once, by whichever of activate or initialize runs first.
        if (t == null) {
            translatorFactory = FxUtils.getTranslatorService(this);
            t = translatorFactory.getTranslator(SQ1DisplayParameters.class);
        }
        // The FXML is loaded with the translator's current resource bundle, so labels are resolved
        // at load time.
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    /**
     * The limits are in seconds; the totalizer range is 10 to 60, and the other fields have a
     * minimum of 1.
     */
    private static final Integer DISPLAY_MIN_TIME = 1;
    private static final Integer TOTALIZER_MIN_TIME = 10;
    private static final Integer TOTALIZER_MAX_TIME = 60;
    private static final Integer LCD_OFF_MAX_TIME = 255;
    private static final Integer LCD_ON_MAX_TIME = 10;
    private static final Integer LCD_ERRORS_MAX_TIME = 10;
    private static final Integer FW_VERSION_MAX_TIME = 10;
    private static final Integer VOLUME_SETDAY_MAX_TIME = 10;

    @FXML
    public void initialize()
    {
        LOG.debug("Initialize " + this);
        if (t == null) {
            translatorFactory = FxUtils.getTranslatorService(this);
            t = translatorFactory.getTranslator(SQ1DisplayParameters.class);
        }

        // Registration with the connection comes before any property is bound to it.
        myConn.register(this);

        formatField(lcdoffsec, DIGITS_ONLY_REGEX);
        formatField(lcdallonsec, DIGITS_ONLY_REGEX);
        formatField(errorssec, DIGITS_ONLY_REGEX);
        formatField(totalizersec, DIGITS_ONLY_REGEX);
        formatField(setdaysec, DIGITS_ONLY_REGEX);
        formatField(firmwareversionsec, DIGITS_ONLY_REGEX);

        // Binding runs after the formatters are installed, so values from the device go into
        // fields that are already configured.
        bindProperties();

    }

    /**
     * Binds the flow display and the display sequence to the device values.
     * The sequence controls are set up once the first sequence value arrives.
     */
    private void bindProperties() {
        try {
            bindFlowDisplay();
            // The device record for this key fills displaySeqProp; an IllegalAccessException is
            // only printed, which leaves the sequence controls unbound.
            myConn.bindProperty(displaySeqProp, this, Arrays.asList(new String[] {"DataContainerForManufacturerProtocol-0-0-0-0"}));

            displaySeqProp.addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldStr, String newStr) {
                    // The change is handled only when the previous value was null, which is the
                    // first value received; later updates do not rebuild displaySeq or add further
                    // listeners.
                    if (oldStr == null)
                    {
                        displaySeq = new DisplaySequence(displaySeqProp.get());
                        // Both methods set the initial UI state before they attach their
                        // listeners, so the initial state causes no writes.
                        bindDisplaySequenceCheckboxes();
                        bindDisplayTimeFields();
                    }
                }
            });

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the flow display checkbox to the device value and writes changes to the SQ1
     */
    private void bindFlowDisplay() {
        try {
            // Fills displayflowProp from device record DeviceSpecificValue28.
            myConn.bindProperty(displayflowProp, this, Arrays.asList(new String[] {"DeviceSpecificValue28-0-0-0-0"}));
            displayflowProp.addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    // Only 0 clears the box; any other device value selects it.
                    if (newValue.intValue() == CHECKBOX_OFF) {
                        displayflowbox.setSelected(false);
                    } else {
                        displayflowbox.setSelected(true);
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        displayflowbox.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // A write happens only when the box differs from the device value, so the update
                // at 412 is not echoed back. For example, the device sends 1, the box becomes
                // true, and true equals (1 != 0), so nothing is written. If the user then unchecks
                // the box, a record with 0 is written.
                if (newValue != (displayflowProp.get() != 0)) {
                    Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
                    recList.add(new MbusRecord(
                            new MbusKey("DeviceSpecificValue28-0-0-0-0"), newValue ? CHECKBOX_ON : CHECKBOX_OFF));
                    myConn.writeRecords(recList);
                }
            }
        });
    }

    /**
     * Check Display Positions and bind them to the Checkboxes
     */
    private void bindDisplaySequenceCheckboxes() {
        // All ten error positions share the errorssec time field; set day has its own field.
        bindDisplaySequenceCheckbox(systemerrorbox, errorssec, SQ1LCDPositions.SYS_ERROR);
        bindDisplaySequenceCheckbox(lowbatterybox, errorssec, SQ1LCDPositions.BATTERY_LOW);
        bindDisplaySequenceCheckbox(fraudbox, errorssec, SQ1LCDPositions.FRAUD);
        bindDisplaySequenceCheckbox(radioerrorbox, errorssec, SQ1LCDPositions.RADIO_ERROR);
        bindDisplaySequenceCheckbox(pipebreakbox, errorssec, SQ1LCDPositions.PIPE_BREAK);
        bindDisplaySequenceCheckbox(leakagebox, errorssec, SQ1LCDPositions.LEAKAGE);
        bindDisplaySequenceCheckbox(qmaxbox, errorssec, SQ1LCDPositions.QMAX);
        bindDisplaySequenceCheckbox(backflowbox, errorssec, SQ1LCDPositions.BACKFLOW);
        bindDisplaySequenceCheckbox(zeroflowbox, errorssec, SQ1LCDPositions.ZEROFLOW);
        bindDisplaySequenceCheckbox(endoflifebox, errorssec, SQ1LCDPositions.END_OF_LIFE);
        bindDisplaySequenceCheckbox(setdaybox, setdaysec, SQ1LCDPositions.SET_DAY);
    }

    private void bindDisplaySequenceCheckbox(CheckBox box, QuantifiedInteger time, SQ1LCDPositions pos) {

        // The box starts selected only when the sequence already has a time for this position.
        if (displaySeq.getTimeForPosition(pos) != null) {
            box.setSelected(true);
            time.setDisable(false);
        } else {
            box.setSelected(false);
            disableTimeField(time, pos);
        }

        box.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                // Unchecking removes the position. Checking adds the position back with the
                // field's current time and enables the field.
                if (!newValue) {
                    displaySeq.removePosition(pos);
                    disableTimeField(time, pos);
                } else {
                    displaySeq.updatePosition(pos, time.getValue().intValue());
                    time.setDisable(false);
                }
                // The sequence is rebuilt after every toggle, before it is compared and written.
                displaySeq.updateSequence();

                displaySeq.logDisplaySequence();
                writeIfSequenceChanged();
            }

        });
    }

    /**
     * Disables the time field unless it is the shared error field and another error is still displayed.
     */
    private void disableTimeField(QuantifiedInteger time, SQ1LCDPositions pos) {
        // An error position disables the shared field only when no error remains in the sequence,
        // while a non-error position always disables its field. For example, unchecking leakage
        // while fraud is still shown leaves errorssec enabled.
        if (displaySeq.isPositionError(pos) && !displaySeq.displaySequenceHasError()) {
            time.setDisable(true);
        } else if (!displaySeq.isPositionError(pos)) {
            time.setDisable(true);
        }
    }

    private void bindDisplayTimeFields() {
        bindDisplayTimeField(lcdoffsec, SQ1LCDPositions.LCD_OFF, DISPLAY_MIN_TIME, LCD_OFF_MAX_TIME);
        bindDisplayTimeField(lcdallonsec, SQ1LCDPositions.LCD_ON, DISPLAY_MIN_TIME, LCD_ON_MAX_TIME);
        bindDisplayTimeField(errorssec, SQ1LCDPositions.SYS_ERROR, DISPLAY_MIN_TIME, LCD_ERRORS_MAX_TIME);
        bindDisplayTimeField(totalizersec, SQ1LCDPositions.TOTALIZER, TOTALIZER_MIN_TIME, TOTALIZER_MAX_TIME);
        bindDisplayTimeField(setdaysec, SQ1LCDPositions.SET_DAY, DISPLAY_MIN_TIME, VOLUME_SETDAY_MAX_TIME);
        bindDisplayTimeField(firmwareversionsec, SQ1LCDPositions.FW_VERSION, DISPLAY_MIN_TIME, FW_VERSION_MAX_TIME);
    }

    /**
     * The starting value is the position's own time if it is in the sequence, then the shared
     * error time for error positions, and otherwise DISPLAY_MIN_TIME. The value is set before the
     * listener is attached, so it is not clamped.
     */
    private void bindDisplayTimeField(QuantifiedInteger field, SQ1LCDPositions pos, int min, int max) {
        if (displaySeq.displaySequenceHasPosition(pos)) {
            field.setValue(displaySeq.getTimeForPosition(pos));
        } else if (displaySeq.isPositionError(pos) && displaySeq.getTimeForErrorPosition() != null) {
            field.setValue(displaySeq.getTimeForErrorPosition());
        } else {
            field.setValue(DISPLAY_MIN_TIME);
        }

        field.setTooltip(new Tooltip("Min: " + min + ", Max: " + max + " seconds"));
        field.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Out-of-range input is clamped, and each setValue here fires this listener again
                // with the clamped value. For example, 300 in lcdoffsec becomes 255, and 5 in
                // totalizersec becomes 10.
                if (newValue.intValue() > max) {
                    field.setValue(max);
                } else if (newValue.intValue() < min) {
                    field.setValue(min);
                }
                int value = field.getValue().intValue();
                // errorssec is bound with SYS_ERROR, so its edits take this branch and update
                // every error position currently in the sequence.
                if (displaySeq.isPositionError(pos)) {
                    // The shared error time applies to every error position currently displayed.
                    for (SQ1LCDPositions errorPos : SQ1LCDPositions.values()) {
                        if (displaySeq.isPositionError(errorPos) && displaySeq.displaySequenceHasPosition(errorPos)) {
                            displaySeq.updatePosition(errorPos, value);
                        }
                    }
                } else {
                    displaySeq.updatePosition(pos, value);
                }
                displaySeq.updateSequence();
                displaySeq.logDisplaySequence();
                writeIfSequenceChanged();

            }
        });
    }

    private void writeIfSequenceChanged() {
        // When the rebuilt sequence matches the device value, the connection is asked to reset the
        // value for that key instead of writing it.
        if (!displaySeq.compareSequence(displaySeqProp.get())) {
            Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
            recList.add(new MbusRecord(
                    new MbusKey("DataContainerForManufacturerProtocol-0-0-0-0"),
                    displaySeq.getSequenceString()));
            myConn.writeRecords(recList);

        } else {
            myConn.resetValue("DataContainerForManufacturerProtocol-0-0-0-0");
        }
    }

    private void setUnitsToSecond(QuantifiedInteger field) {
        // Every time field is shown in seconds, the unit the limits above use.
        field.setUnitService(unitService);
        field.setUnit("s");
    }

    private void formatField(QuantifiedInteger field, String format) {
        setUnitsToSecond(field);
        // The converter parses the text as an Integer with an initial value of 0. The filter drops
        // any edit whose whole resulting text fails the pattern.
        field.setTextFormatter(new TextFormatter<>(new IntegerStringConverter(), 0, (change) -> {
            String newText = change.getControlNewText();
            if (newText.matches(format))
            {
                return change;
            } else {
                return null;
            }
        }));
    }

    @Override
    public String getName() {
        // Before a translator exists, the raw key is returned as the name.
        if (t != null) {
            return t.getString(NO_DISPLAY_PARAMETERS);
        } else {
            return NO_DISPLAY_PARAMETERS;
        }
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
