/*
 * Shows and edits a number whose stored value is in a physical unit, while the text shows it in
 * the unit service's display unit. When the source or the unit changes, the listener clamps the
 * stored value to the effective max and then to minValue. It then rebuilds the text formatter from
 * the display unit's decimals, converts the value to the display unit and pushes it to the UI.
 * User input goes the other way: text is parsed, converted from the display unit back to the
 * physical unit and stored. numDigits, the negative flag, min and max together decide the text
 * pattern, the filter width and the format limit.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.text.ParseException;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Numeric field tied to a physical unit; keeps the value inside min and max (or the digit-derived
 * limit when no max is set), and picks the text converter from the unit's decimals.
 */
public class QuantifiedNumberField extends QuantifiedFieldBaseComponent<Number> {

    private static final Logger LOG = LoggerFactory.getLogger(QuantifiedNumberField.class);

    // to format the value shown in the screen
    protected FxUnitService unitService;
    /**
     * Observable display unit derived from the physical unit property; it is created in
     * setUnitService, which also adds the source listener to it, so a unit change reformats and
     * redraws.
     */
    protected ObjectBinding<PhysicalQuantity<PhysicalQuantity<?>>> unitBinding;

    /**
     * Number of digit places the text may hold, kept within 0 to 12; 0 turns off the digit-based
     * format and limit in setFormatter.
     */
    private int numDigits = 0;
    /**
     * Last pattern passed to getConverterStr; setNumDigits reuses it to rebuild the converter for
     * a new digit count.
     */
    private String currentConverterStr;
    /**
     * Converter set through setConverter; while it is not null it wins over every pattern built by
     * getConverterStr.
     */
    private StringConverter<Number> userConverter;
    private boolean enableNegativeNumbers = false;

    protected Number minValue;
    protected Number maxValue;
    /**
     * Largest value the digit pattern can show, set by setFormatter; null until a fixed-decimal
     * unit with numDigits above 0 has been applied.
     */
    protected Number formatMaxValue;
    /**
     * Upper limit actually enforced when the source changes: maxValue when set, else
     * formatMaxValue, or null when neither is set.
     */
    protected Number efectiveMax;

    public Number getMinValue() {
        return minValue;
    }

    public Number getMaxValue() {
        return maxValue;
    }


    protected QuantifiedNumberField(QuantifiedProperty<Number> property) {
        super(property);
    }

    @Override
    protected ChangeListener<Object> getSourceListener() {
        if (isDebugActive()) {
            LOG.debug("{} getSourceListener called", getDebugName());
        }
        return new ChangeListener<Object>() {

            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                if (isDebugActive()) {
                    LOG.debug("{} sourceListener.changed called: old {}, new {}", getDebugName(), oldValue, newValue);
                }
                // Assumes the value is not null, since doubleValue is called on it. Max is applied
                // before min, so when the format limit falls below minValue the min wins: with
                // formatMaxValue 9.99 and min 20, a value of 50 becomes 9.99 and then 20.
                Number value = getValue();
                if ((efectiveMax != null) && (value.doubleValue() > efectiveMax.doubleValue())) {
                    value = efectiveMax;
                    setValue(value);
                }
                if ((minValue != null) && (value.doubleValue() < minValue.doubleValue())) {
                    value = minValue;
                    setValue(value);
                }
                PhysicalQuantity<PhysicalQuantity<?>> unit = getPhysicalUnit();
                // The formatter is rebuilt before conversion so the pattern and the limit match
                // the current unit's decimals.
                setFormatter(unit);

                if (unitService != null) {
                    // The clamped value stays in the physical unit; only the copy sent to the UI
                    // is converted, and unit becomes the display unit.
                    value = unitService.getValue(value.doubleValue(), unit);
                    unit = unitService.getUnit(unit);
                } else {
                    LOG.warn("No unit service provided!");
                }
                updateUI(getNumber(value), unit);
            }
        };

    }

    /**
     * Returns the value unchanged; because it is protected, a subclass can change the number
     * handed to updateUI.
     */
    protected Number getNumber(Number value) {
        return value;
    }

    /**
     * An explicit max wins over the format limit, so a max below the digit limit is enforced and a
     * format limit never cuts below an explicit max.
     */
    private Number getActiveMax() {
        if ((maxValue != null) && (formatMaxValue == null)) {
            return maxValue;
        } else if ((maxValue == null) && (formatMaxValue != null)) {
            return formatMaxValue;
        } else if ((maxValue != null) && (formatMaxValue != null)) {
            return maxValue;
        } else {
            return null;
        }
    }

    /**
     * Equal bounds are rejected as well as inverted ones. Null clears the explicit max, so the
     * format limit takes over. efectiveMax is refreshed at once, but the current value is only
     * clamped on the next source change.
     */
    public void setMax(Number max) {
        if ((minValue != null) && (max != null) && (!(minValue.doubleValue() < max.doubleValue()))) {
            throw new IllegalArgumentException("New max value have to be greater than current min value");
        }
        this.maxValue = max;
        this.efectiveMax = getActiveMax();
    }

    /**
     * A negative min turns negative input on and a non-negative min turns it off, overriding
     * setEnableNegativeNumbers; null leaves the flag as it is. The text filter only picks up the
     * change on the next setFormatter call.
     */
    public void setMin(Number min) {
        if ((maxValue != null) && (min != null) && (!(maxValue.doubleValue() > min.doubleValue()))) {
            throw new IllegalArgumentException("New min value have to be smaller than current max value");
        }
        this.minValue = min;
        if ((this.minValue != null) && (this.minValue.doubleValue() < 0) && (!enableNegativeNumbers)) {
            enableNegativeNumbers = true;
        } else if ((this.minValue != null) && (this.minValue.doubleValue() >= 0) && (enableNegativeNumbers)) {
            enableNegativeNumbers = false;
        }
    }

    protected void setFormatter(PhysicalQuantity<PhysicalQuantity<?>> unit) {
        if (isDebugActive()) {
            LOG.debug("{} setFormatter called: unit {}, unit class {}", getDebugName(), unit, unit != null ? unit.getClass() : "---");
        }
        // The display unit from the service is tried first, then the physical unit itself; without
        // a fixed-decimal unit, or with numDigits 0, nothing changes. Example: numDigits 5 and 2
        // decimals give (10^5 - 1) / 10^2 = 999.99 as formatMaxValue.
        if (((unitService != null) && (unitService.getUnit(unit) instanceof FixedDecimalUnit)) && (numDigits > 0)) {
            int m = ((FixedDecimalUnit) unitService.getUnit(unit)).getNumDecimals();
            setNumberFormat(m);
            formatMaxValue = (Math.pow(10, numDigits) - 1) / Math.pow(10, m);
            efectiveMax = getActiveMax();
        } else if ((unit instanceof FixedDecimalUnit) && (numDigits > 0)) {
            int m = ((FixedDecimalUnit) unit).getNumDecimals();
            setNumberFormat(m);
            formatMaxValue = (Math.pow(10, numDigits) - 1) / Math.pow(10, m);
            efectiveMax = getActiveMax();
        }
    }

    /**
     * @param m number of decimals to show
     */
    private void setNumberFormat(int m) {
        //Se debe alinear el numero de caracteres del numero con el texto a formatear valor
        //Ademas debe tener en cuenta que si el rango de valores es positivo no hacen falta 2 caracteres a descontar
        boolean negative = enableNegativeNumbers || minValue != null && minValue.doubleValue()< 0;
        LOG.debug("allow negative = {}", negative);
        // The filter width is numDigits plus one, or plus two when negatives are allowed, so
        // numDigits 5 gives a width of 6 or 7.
        TextFormatter<?> formatter = TextFormatterUtils.getDecimalFormatter(numDigits+(negative ? 2 : 1), m, negative);
        // Each getConverterStr call records its pattern, so the last call here decides
        // currentConverterStr; more than 5 decimals keeps the 0.000 pattern.
        StringConverter<Number> converter = getConverterStr("0.000");
        
        if (m == 0) {
            converter = getConverterStr("0");
            // Whole numbers switch to the integer filter with exactly numDigits places and the
            // plain 0 pattern.
            formatter = TextFormatterUtils.getIntegerFormatter(numDigits,converter, negative);
        } else if (m == 1) {
            converter = getConverterStr("0.0");
        } else if (m == 2) {
            converter = getConverterStr("0.00");
        } else if (m == 3) {
            // default "0.000" converter already set
        } else if (m == 4) {
            converter = getConverterStr("0.0000");
        } else if (m == 5) {
            converter = getConverterStr("0.00000");
        }
        
        // Only the filter of the built formatter is kept; it is paired with the chosen converter
        // and a starting value of 0.0.
        super.setTextFormatter(new TextFormatter(converter, 0.0, formatter.getFilter()));
    }

    private StringConverter<Number> getConverterStr(String string) {
        // len counts the pattern's digit places without the decimal point.
        int len = string.length();
        if (string.contains(".")) {
            len--;
        }

        if (isDebugActive()) {
            LOG.debug("{} getConverterStr called with numDigits: {}, len: {}, string: {}", getDebugName(), numDigits, len, string);
        }
        this.currentConverterStr = string;
        // The pattern is still recorded above, so if the user converter is cleared later,
        // setNumDigits can rebuild from it.
        if (userConverter != null) {
            return userConverter;
        }
        if (len >= numDigits) {
            if (isDebugActive()) {
                LOG.debug("{} getConverterStr, set final converter to string: {}", getDebugName(), string);
            }
            LOG.debug("Set final converter to " + string);
            return new NumberStringConverter(string);
        }
        if (isDebugActive()) {
            LOG.debug("{} getConverterStr, set final converter to string: {}", getDebugName(), "000000000000".substring(0, (numDigits - len)).concat(string));
        }
        // Shorter patterns are left-padded with zeros up to numDigits: numDigits 5 and 0.00 (len
        // 3) give 000.00. numDigits is at most 12 and every pattern reaching here has at least one
        // digit place, so the pad length stays within the 12-character source.
        return new NumberStringConverter("000000000000".substring(0, (numDigits - len)).concat(string));
    }

    @Override
    public void setConverter(StringConverter<Number> newConverter) {
        if (isDebugActive()) {
            LOG.debug("{} setConverter to {}, class {}", getDebugName(), newConverter, newConverter != null ? newConverter.getClass() : "---");
        }
        // Passing null clears the override, so later patterns from setFormatter and setNumDigits
        // apply again.
        this.userConverter = newConverter;
        super.setConverter(newConverter);
    }

    /**
     * undocument feature, alias for setConverter(StringConverter). Accept formats of type 0.000
     * @param newConverter textFormat
     */
    public void setFormat(String newConverter) {
        if (isDebugActive()) {
            LOG.debug("{} setFormat to {}", getDebugName(), newConverter);
        }
        // Accepts runs of 0 or # with at most one point, such as ##0.00; anything else, such as
        // 0,000, is only logged. The result is not stored as userConverter, so a later
        // setFormatter call may replace it.
        if (newConverter.matches("^[0#]+[.]?[0#]*$")) {
            super.setConverter(getConverterStr(newConverter));
        } else {
            LOG.error("NOT A VALID CONVERTER " + newConverter);
        }
    }

    public void setNumDigits(int numDigits) {
        // Values outside 0 to 12 leave the stored count unchanged; the branches below still test
        // the argument, and getConverterStr reads the stored count.
        if (numDigits >= 0 && numDigits <= 12) {
            this.numDigits = numDigits;
        }
        if (userConverter == null) {
            if (numDigits > 0 && currentConverterStr != null) {
                super.setConverter(getConverterStr(currentConverterStr));
            } else if (numDigits == 0 ){
                // With no digit count, the plain NumberStringConverter is used without padding.
                super.setConverter(new NumberStringConverter());
            }
        }
    }

    public int getNumDigits() {
        if (isDebugActive()) {
            LOG.debug("{} getNumDigits returns {}", getDebugName(), numDigits);
        }
        return numDigits;
    }

    /**
     * Shared by every instance; it is used only when no converter is set.
     */
    protected static NumberFormatter numberFormatter = new NumberFormatter();

    @Override
    protected void updateSource(String value) {
        // A parse failure is logged and leaves the source unchanged.
        if (converter != null) {
            updateSource(converter.fromString(value));
        } else {
            try {
                updateSource((Number) numberFormatter.stringToValue(value));
            } catch (ParseException e) {
                LOG.error("Cannot update the source value", e);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateSource(Number value) {
        if (isDebugActive()) {
            LOG.debug("{} updateSource called with {}", getDebugName(), value);
        }
        // Business related code. Number to number
        if (unitService != null && value != null) {
            // Converts from the display unit back to the physical unit, reversing the conversion
            // done in the source listener.
            value = unitService.getValue(value.doubleValue(), unitService.getUnit(getPhysicalUnit()), getPhysicalUnit());
        }
        
        // A null from the converter, such as NumberStringConverter returns for empty text, stores
        // 0.
        if (value == null) {
            value = 0;
        }

        setValue(value);

    }

    public void setUnitService(FxUnitService unitService) {
        if (isDebugActive()) {
            LOG.debug("{} setUnitService called with {}", getDebugName(), unitService);
        }
        this.unitService = unitService;
        // With a service set, the listener fires whenever the display unit changes, and the
        // formatter is applied now so the pattern is right before the first change.
        if (unitService != null) {
            unitBinding = unitService.getUnitBinding(getPhysicalUnitProperty());
            unitBinding.addListener(getSourceListener());
            setFormatter(getPhysicalUnit());
        }
    }

    public boolean isEnableNegativeNumbers() {
        return enableNegativeNumbers;
    }

    public void setEnableNegativeNumbers(boolean enableNegativeNumbers) {
        this.enableNegativeNumbers = enableNegativeNumbers;
    }

}
