/*
 * Holds the configuration of one meter datalog in JavaFX properties so views can bind to them, and
 * derives display text and memory use from those values. Each setter stores its value and
 * recomputes the storage period text, because that text depends on the period, the next storage
 * and whether the log is active. The count and selection setters also report the new total byte
 * use to the shared Memory object when one is set. Subclasses supply the index and the per-value
 * storage size, and logs sort by their type's bit mask.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.osgi.details.ui.StyleSupplier;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercal5.Supercal5DataLog;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class Datalog<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> implements DatalogDetailsItem<Datalog<T>>, Comparable<Datalog<T>>, StyleSupplier {

    protected ObjectProperty<MbusDateTime> nextStorage = new SimpleObjectProperty<>();

    /**
     * Starts at -1, which isFixed treats as fixed until a real storage number arrives.
     */
    protected LongProperty storageNumber = new SimpleLongProperty(-1);

    protected LongProperty storageCount = new SimpleLongProperty();
    protected LongProperty storagePeriodUnit = new SimpleLongProperty();
    protected LongProperty storagePeriodValue = new SimpleLongProperty();
    protected LongProperty selectedValues = new SimpleLongProperty();

    protected StringProperty storagePeriod = new SimpleStringProperty();

    /**
     * Forces isFixed to true regardless of the storage number.
     */
    protected BooleanProperty fixedProperty = new SimpleBooleanProperty();

    protected T type;
    protected String style;
    protected Memory<T> memory;

    protected Translator translator;

    /**
     * A log is active only with at least one selected value bit and a positive storage count. A
     * selection of 0 or a count of 0 makes it inactive, which empties its period and time span
     * texts.
     */
    @Override
    public boolean isActive() {
        return (selectedValues.getValue() > 0) && (storageCount.getValue() > 0);
    }

    @Override
    public boolean isFixed() {
        // Storage numbers below 1000 are fixed whatever the flag says; for example, 5 is fixed,
        // while 1200 is fixed only when the flag is set.
        return storageNumber.getValue() < 1000 || fixedProperty.getValue();
    }

    @Override
    synchronized public MbusDateTime getNextStorage() {
        return nextStorage.getValue();
    }

    /**
     *
     * @return nextStorage property for binding
     */
    public ObjectProperty<MbusDateTime> nextStorageProperty() {
        return nextStorage;
    }

    @Override
    public Long getStorageNumber() {
        return storageNumber.get();
    }

    @Override
    public Long getStorageCount() {
        return storageCount.get();
    }

    @Override
    public Long getStoragePeriodUnit() {
        return storagePeriodUnit.longValue();
    }

    public LongProperty storagePeriodUnitProperty() {
        return storagePeriodUnit;
    }

    @Override
    public Long getStoragePeriodValue() {
        return storagePeriodValue.get();
    }

    public LongProperty storagePeriodValueProperty() {
        return storagePeriodValue;
    }

    @Override
    public Long getSelectedValues() {
        return selectedValues.get();
    }

    public LongProperty selectedValuesProperty() {
        return selectedValues;
    }

    @Override
    public void setStorageCount(Long storageCount) {
        // The count changes activity and the byte total, so both the period text and Memory are
        // refreshed; the total is bytes per storage times count.
        this.storageCount.set(storageCount);
        this.setStoragePeriod(getStoragePeriodString());
        int memory = getTotalUsedMemory();
        if (getMemory() != null) {
            getMemory().setUsedMemoryFor(this, memory);
        }

    }

    @Override
    public void setSelectedValues(Long selelectedValues) {
        this.selectedValues.set(selelectedValues);
        this.setStoragePeriod(getStoragePeriodString());
        int memory = getTotalUsedMemory();
        if (getMemory() != null) {
            getMemory().setUsedMemoryFor(this, memory);
        }
    }

    @Override
    public void setStoragePeriodValue(Long storagePeriodValue) {
        // Period value and unit affect only the text, not memory use.
        this.storagePeriodValue.set(storagePeriodValue);
        this.setStoragePeriod(getStoragePeriodString());
    }

    @Override
    synchronized public void setNextStorage(MbusDateTime nextStorage) {
        this.nextStorage.set(nextStorage);
        this.setStoragePeriod(getStoragePeriodString());
    }

    @Override
    public void setStoragePeriodUnit(Long storagePeriodUnit) {
        this.storagePeriodUnit.set(storagePeriodUnit);
        this.setStoragePeriod(getStoragePeriodString());
    }

    @Override
    public void setStorageNumber(Long storageNumber) {
        // A zero is ignored and leaves the previous number in place; a null argument throws
        // NullPointerException when unboxed for this comparison.
        if (storageNumber != 0) { //never set storageNumber to 0!
            this.storageNumber.set(storageNumber);
        }
    }

    public void setStoragePeriod(String value) {
        this.storagePeriod.setValue(value);
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixedProperty.setValue(fixed);
    }

    public BooleanProperty fixedProperty() {
        return this.fixedProperty;
    }

    public StringProperty storagePeriodProperty() {
        return this.storagePeriod;
    }

    public String getStoragePeriod() {
        return this.storagePeriod.get();
    }

    public String getStyleClass() {
        return style;
    }

    public void setStyleClass(String style) {
        this.style = style;
    }

    public LongProperty getStorageCountProperty() {
        return storageCount;
    }

    public LongProperty getStorageNumberProperty() {
        return storageNumber;
    }

    /**
     * Requires the type to be a DataLogSeriesEnum. It walks the series in order and keeps each
     * member whose isSet reports it present in the selectedValues mask, giving an empty list when
     * none match.
     */
    public List<BitMaskEnum> toBitmaskSelectedValues() {
        final int length = ((DataLogSeriesEnum) getType()).getSeries().length;
        List<BitMaskEnum> ret = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (((DataLogSeriesEnum) getType()).getSeries()[i].isSet(selectedValues.longValue())) {
                ret.add(((DataLogSeriesEnum) getType()).getSeries()[i]);
            }
        }
        return ret;
    }

    public Supercal5DataLogStoragePeriod getSupercal5DataLogStoragePeriod() {
        for (Supercal5DataLogStoragePeriod sp : Supercal5DataLogStoragePeriod.values()) {
            // The unit is matched as an int and the default value after byteValue, and the first
            // match in declaration order wins. No match returns null, which empties both the
            // period text and the time span.
            if (sp.getUnitValue().intValue() == storagePeriodUnit.intValue()
                    && sp.getDefaultValue().byteValue() == storagePeriodValue.intValue()) {
                return sp;
            }
        }
        return null;
    }

    /**
     * Logs whose masks are equal compare as 0.
     */
    @Override
    public int compareTo(Datalog<T> d) {
        // Orders logs by the mask of their type.
        return Integer.compare(((BitMaskEnum) type).getMask().intValue(), ((BitMaskEnum) d.type).getMask().intValue());
    }

    public StringProperty usedMemoryProperty() {
        // Builds a fresh, unbound property on each call, so it is a snapshot; for example, 300
        // bytes used gives "300 bytes".
        return new SimpleStringProperty(getTotalUsedMemory() + " bytes");
    }

    public T getType() {
        return type;
    }

    public String getSelectedValuesBitmaskList() {
        // A single selection returns its name alone; with several, each name is followed by a
        // comma, as in "A,B,"; no selection yields an empty string.
        String ret = "";
        List<BitMaskEnum> lst = toBitmaskSelectedValues();
        for (BitMaskEnum bitMaskEnum : lst) {
            if (lst.size() == 1) {
                return getUiString(bitMaskEnum);
            }
            ret = ret + getUiString(bitMaskEnum) + ",";
        }
        return ret;
    }

    public void setMemory(Memory<T> memory) {
        this.memory = memory;
    }

    public Memory<T> getMemory() {
        return this.memory;
    }

    /**
     * Method to get total memory (including storages) used by this datalog
     */
    @Override
    public int getTotalUsedMemory() {
        // Example: selected values taking 4 and 2 bytes with a count of 100 give (4 + 2) * 100 =
        // 600.
        return getRecordedValuesTotalMemory() * getStorageCount().intValue();
    }

    /**
     * Method to get memory used by this datalog for single storage.
     */
    @Override
    public int getRecordedValuesTotalMemory() {
        int sum = 0;
        for (BitMaskEnum bitMaskEnum : toBitmaskSelectedValues()) {
            // Each selected value's size comes from the subclass, so the sum depends on
            // getRecordStorageSize accepting every series member.
            sum += getRecordStorageSize(bitMaskEnum);
        }
        return sum;
    }

    public StringProperty storageTimeSpanProperty() {
        if (!isActive()) {
            return new SimpleStringProperty("");
        }
        // Minutes are count times period value, scaled by the unit, with a month taken as 30 days;
        // for example, 96 storages every 15 minutes give 1440 minutes, shown as "1D".
        long timespanInMinutes = 0;
        if (getSupercal5DataLogStoragePeriod() != null) {
            switch (getSupercal5DataLogStoragePeriod().getUnit()) {
                case UNIT_MINUTE:
                    timespanInMinutes = getStorageCount() * getStoragePeriodValue();
                    break;
                case UNIT_HOUR:
                    timespanInMinutes = getStorageCount() * getStoragePeriodValue() * 60;
                    break;
                case UNIT_DAY:
                    timespanInMinutes = getStorageCount() * getStoragePeriodValue() * 60 * 24;
                    break;
                case UNIT_MONTH:
                    timespanInMinutes = getStorageCount() * getStoragePeriodValue() * 60 * 24 * 30;
                    break;
                default:
                    break;
            }
        }
        return new SimpleStringProperty(convertMinutesToTimeSpan((int) timespanInMinutes));
    }

    protected String getUiString(Object record) {
        String ret = record.toString();
        // Translatable enums are looked up by canonical class name plus "." plus the constant
        // text, so the translator must be set; other objects use toString.
        if (ITranslateableEnum.class.isAssignableFrom(record.getClass())) {
            ret = translator.getString(record.getClass().getCanonicalName() + "." + record.toString());
        }
        return ret;
    }

    /**
     * Splits minutes using 365-day years and 30-day months, then shows at most the two largest
     * non-zero parts, skipping zero parts between them. For example, 527040 minutes is 366 days,
     * giving "1Y, 1D", and 0 gives an empty string.
     */
    private static String convertMinutesToTimeSpan(int minutes) {
        int days = 0, hours = 0, months = 0, years = 0;

        years = minutes / (60 * 24 * 365);
        minutes %= (60 * 24 * 365);
        months = minutes / (60 * 24 * 30);
        minutes %= (60 * 24 * 30);
        days = minutes / (60 * 24);
        minutes %= (60 * 24);
        hours = minutes / (60);
        minutes %= (60);

        String[] text = {"Y", "M", "D", "H", "m"};

        int[] val = {years, months, days, hours, minutes};
        String timeSpan = "";
        int numberOfElementsForDsplay = 2;
        for (int i = 0; i < val.length; i++) {
            if (val[i] > 0 && numberOfElementsForDsplay > 0) {
                if (timeSpan.length() > 0) {
                    timeSpan += ", ";
                }
                timeSpan += val[i] + "" + text[i];
                numberOfElementsForDsplay--;
            }
        }

        return timeSpan;

    }

    public int getSelectedStorageDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        // Requires a non-null next storage, which is read in the default time zone.
        cal.setTime(getNextStorage());
        return cal.get(Calendar.DAY_OF_MONTH) > 0 ? cal.get(Calendar.DAY_OF_MONTH) : 1;
    }

    /**
     * Moves the next storage one year ahead, then steps back six months at a time until it is no
     * longer after now. For a next storage in month M, the result is M or M shifted by six months,
     * returned as 1 to 12.
     */
    public int getSelectedStorageMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getNextStorage());
        cal.add(Calendar.YEAR, 1);

        while (cal.after(Calendar.getInstance())) {
            cal.add(Calendar.MONTH, -6);
        }

        return cal.get(Calendar.MONTH) + 1;
    }

    protected String getStoragePeriodString() {
        // The calendar is set from the next storage only after the early returns.
        Calendar cal = Calendar.getInstance();
        String ret = "";
        Supercal5DataLogStoragePeriod storagePeriod = getSupercal5DataLogStoragePeriod();
        // The text is empty for an unknown period, the event log or an inactive log; past this
        // point a next storage must be set.
        if (storagePeriod == null || getType().equals(Supercal5DataLog.EVENT_LOG) || !isActive()) {
            return ret;
        }
        cal.setTime(getNextStorage());
        // Most periods return their translated name, with HOUR and DAY prefixed by "One". MONTH
        // and SIXMONTHS describe the next storage's day, and SIXMONTHS also names its month.
        switch (storagePeriod) {
            case QUARTER_H:
                return getUiString(storagePeriod);
            case HALF_H:
                return getUiString(storagePeriod);
            case ONE_HOUR:
                return getUiString(storagePeriod);
            case HOUR:
                return "One " + getUiString(storagePeriod);
            case DAY:
                return "One " + getUiString(storagePeriod);
            case ONE_DAY:
                return getUiString(storagePeriod);
            case MONTH:
                // Days 1, 2 and 3 get st, nd and rd, and every other day uses th; for example, 15
                // gives "15th day of each month".
                if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                    ret = "1st day of each month";
                } else {
                    if (cal.get(Calendar.DAY_OF_MONTH) == 2) {
                        ret = "2nd day of each month";
                    } else {
                        if (cal.get(Calendar.DAY_OF_MONTH) == 3) {
                            ret = "3rd day of each month";
                        } else {
                            ret = cal.get(Calendar.DAY_OF_MONTH) + "th day of each month";
                        }
                    }
                }
                break;
            case THREEMONTHS:
                return getUiString(storagePeriod);
            case SIXMONTHS:
                if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                    ret = "1st of " + getMonthForInt(cal.get(Calendar.MONTH));
                } else {
                    if (cal.get(Calendar.DAY_OF_MONTH) == 2) {
                        ret = "2nd of " + getMonthForInt(cal.get(Calendar.MONTH));
                    } else {
                        if (cal.get(Calendar.DAY_OF_MONTH) == 3) {
                            ret = "3rd of " + getMonthForInt(cal.get(Calendar.MONTH));
                        } else {
                            ret = cal.get(Calendar.DAY_OF_MONTH) + "th of " + getMonthForInt(cal.get(Calendar.MONTH));
                        }
                    }
                }
                break;
            default:
                return "";
        }
        return ret;
    }

    private String getMonthForInt(int num) {
        String month = "";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // num is a zero-based Calendar month; names come from the default locale, and anything
        // outside 0 to 11 yields an empty string.
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

}
