/*
 * Edits a PLA input's value as a date range, keeping the input's number and the picker's start and
 * end dates in step through longValue: setInitialValues decodes the number into two dates with
 * dateRangeFromInt, and changed encodes the picked dates back with toInt. Binding needs both an
 * input and a UI, so setInput and setImpulseInputConfigUi each rerun setInitialValues and then
 * bindProperties, and whichever is called second completes the link.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.Supercal5MBusUtils;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.time.LocalDate;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PlaDateRangeConfigurator implements Sc5PlaInputConfigurator, ChangeListener<String> {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5PlaDateRangeConfigurator.class);

    private Sc5PlaInput myInput;
    /**
     * Bound bidirectionally to the input's value, so a number that changed writes here reaches the
     * input.
     */
    private Property<Number> longValue = new SimpleLongProperty(0);
    private Sc5PlaDateRangeCfgUI myUi;
    private final String CURRENT_DATE = "Current Date";

    @TranslationKey(CURRENT_DATE)
    public final String KEY_CURRENTDATE = "key.currentdate";

    @TranslationKey("Date range")
    public final String KEY_DATARANGE = "key.daterange";
    private Translator translator;
    private String myUiName;
    private Supercal731DataConnection myConn;

    public Sc5PlaDateRangeConfigurator(Sc5PlaInput input, Supercal731DataConnection conn) {
        myConn = conn;
        setInput(input);
    }

    public Sc5PlaDateRangeConfigurator(Supercal731DataConnection conn) {
        this(null, conn);
    }


    /**
     * Does nothing until both UI and input exist; then picker edits call changed, the input's
     * value is bound to longValue, each value change makes the input notify its observers, and the
     * inverted flag is forced to false.
     */
    private void bindProperties() {
        LOG.debug("bindProperties");
        if (myUi != null && myInput != null) {
            LOG.debug("We have ui");
            myUi.getCfgValue().getRange().addListener(this);
            myInput.isInvertedProperty().set(false);
            if (myInput.getCurrentValueProperty() != null) {
                LOG.debug("And we have input");
                myInput.getCurrentValueProperty().bindBidirectional(longValue);
                myInput.getCurrentValueProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        myInput.informChanged();
                    }
                });

            }
        }
    }

    /**
     * Copies the input's value into longValue, then decodes it into the picker's dates; both
     * callers run this before bindProperties, so the picker is filled before its listener is first
     * added.
     */
    private void setInitialValues() {
        LOG.debug("setInitialValues");
        if (myUi != null && myInput != null) {
            LOG.debug("We have ui");
            if (myInput.getCurrentValueProperty() != null) {
                LOG.debug("And we have input");
                this.longValue.setValue(myInput.getCurrentValueProperty().getValue());
                LocalDate[] dra = Supercal5MBusUtils.dateRangeFromInt(longValue.getValue().intValue());
                myUi.getCfgValue().getRange().setIniDate(dra[0]);
                myUi.getCfgValue().getRange().setEndDate(dra[1]);
            }
        }
    }

    /**
     * Caches the translated label once it is found; otherwise returns the key wrapped in
     * exclamation marks, "!key.daterange!", and tries again on the next call.
     */
    @Override
    public String getName() {
        if (myUiName == null) {
            if (translator == null) {
                translator = FxUtils.getTranslatorService(this.getClass()).getTranslator(this.getClass());
            }
            if (translator != null) {
                myUiName = this.translator.getString(KEY_DATARANGE);
            }
            if (myUiName == null) {
                return "!"+KEY_DATARANGE+"!";
            } else {
                return myUiName;
            }
        } else {
            return myUiName;
        }
    }

    /**
     * Gives "<start> < Current Date < <end>" from the decoded value, with the marker translated
     * when a translator exists; requires a non-null input.
     */
    @Override
    public String getConfigurationString() {
        String uiText=CURRENT_DATE;
        if (translator == null) {
            translator = FxUtils.getTranslatorService(this.getClass()).getTranslator(this.getClass());
        }
        if (translator != null) { uiText = this.translator.getString(KEY_CURRENTDATE); }

        LocalDate[] tr = Supercal5MBusUtils.dateRangeFromInt(myInput.getCurrentValueProperty().getValue().intValue());
        return
                tr[0]+" < "+uiText+" < "+tr[1];
    }

    public FxNodeFactory<Sc5PlaInput> getNodeFactory() {
        LOG.debug("getNodeFactory "+myUi);
        return new Sc5PlaDateRangeCfgNodeFactory();
    }

    /**
     * Reached from the UI's initialize; links the picker to the input if an input is already set.
     */
    public void setImpulseInputConfigUi(Sc5PlaDateRangeCfgUI cfgUi) {
        LOG.debug("setImpulseInputConfigUi "+cfgUi);
        this.myUi = cfgUi;
        setInitialValues();
        bindProperties();
    }

    @Override
    public Supercal5PlaInputSelector getSelector() {
        return Supercal5PlaInputSelector.DAY_RANGE;
    }

    @Override
    public Long getValue() {
        return null;
    }

    /**
     * Ignores the new range text and re-encodes the picker's current dates, so longValue and,
     * through the binding, the input's value follow the picker.
     */
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        int mBusValue = Supercal5MBusUtils.toInt(myUi.getCfgValue().getRange().getIniDate(), myUi.getCfgValue().getRange().getEndDate());
        LOG.debug("Value changed to {}, set Long to {}", newValue, mBusValue);
        this.longValue.setValue(mBusValue);
    }

    @Override
    public void setInput(Sc5PlaInput input) {
        LOG.info("Setting input to "+input);
        // The old input is unbound first so that picker edits stop reaching it; unbinding is
        // skipped when the same input is set again.
        if(myInput!=null && myInput!=input && myInput.getCurrentValueProperty()!=null){
            myInput.getCurrentValueProperty().unbindBidirectional(longValue);
        }
        this.myInput = input;
        setInitialValues();
        bindProperties();
    }

    @Override
    public Sc5PlaInput getInput() {
        return myInput;
    }


}
