/*
 * Keeps a radio activity calendar in step with the hour, weekday, part-of-month and month checkbox
 * groups of the UI. The calendar is held as an upper-case hex string in radioActivityProperty and
 * bound to an M-Bus record. Each group maps onto register bits through a table of bit numbers,
 * where bit n sits in byte n / 8 at position n % 8. For each group, setCheckboxArray adds a
 * listener to every checkbox that rewrites its bit in the string, and one listener on the string
 * that rereads every box of that group. Counts of checked boxes per group feed
 * isRadioCalendarAllSet and getYearlyTransmittingTime.
 */
package com.prividex.prog000.device.radio;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarDays;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHours;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarMonths;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIController;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.superprog.license.SuperProgLicense;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides properties listeners bond to every day representation.
 *
 *
 *
 * @param <H>
 * @param <D>
 * @param <M>
 */
public abstract class RadioCalendarControllerImpl<H extends RadioCalendarHours, D extends RadioCalendarDays,
        M extends RadioCalendarMonths> implements RadioCalendarUIController<H, D, M>
{
    protected static final Logger logs = LoggerFactory.getLogger(RadioCalendarControllerImpl.class);

    protected TranslatorFactoryService translatorFactory;
    protected Translator translator;
    protected BufferedMBusDataConnection myConn;
    protected SuperProgLicense myLicense;

    /**
     * Hours representation In values 00 01 02 03 04 05
     */
    protected int HOUR_BITS[] = { 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07 };

    /** Months representation in hexadecimalvalues 01 02 03 04 05 06 07 08 09 10 11 12 */
    protected int MONTH_BITS[] = { 0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F, 0x20, 0x21, 0x22, 0x23, 0x24 };

    /**
     * Parts of month representation in hexadecimal values 1-7 etc ..
     */
    protected int PARTMONTH_BITS[] = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37 };

    /**
     * Weekday representation in hexadecimal values
     */
    protected int WEEKDAY_BITS[] = { 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F };


    /**
     * Create radio activity property
     */
    public StringProperty radioActivityProperty = new SimpleStringProperty("");

    /**
     * Holds the days UI last passed to setRadioCalendarDays, or null; its days-of-months mode
     * chooses the formula in getYearlyTransmittingTime.
     */
    protected RadioCalendarDays daysModule = null;



    /**
     * Counters
     */
    private int hoursSize;
    /**
     * The per-group counts of checked boxes are refreshed by the UI's group value listeners, not
     * by single checkbox changes. Each stays 0 until its setRadioCalendar method receives a
     * non-null UI.
     */
    private int monthSize;
    private int partMonthSize;
    private int daysOfWeekSize;

    /**
     * The record is read first and then the property is bound and registered, so the string holds
     * the device value before any checkbox group is attached. Both steps call
     * getRadioActivityCalendarMbusKey from the constructor, so an override of it runs before the
     * subclass's own fields are initialised.
     */
    public RadioCalendarControllerImpl(TranslatorFactoryService translatorFactory, Translator translator,
                                       BufferedMBusDataConnection myConn, SuperProgLicense myLicense)
    {
        this.translatorFactory = translatorFactory;
        this.translator = translator;
        this.myConn = myConn;
        this.myLicense = myLicense;

        setInitialValues();
        bindProperties();
    }

    /**
     * Set initial values on radio activity properties e.g. PART_OF_MONTH etc ...
     */
    private void setInitialValues()
    {
        logs.debug("Set initial values");
        // When the connection has no record, the property keeps its initial empty string.
        IMbusRecord deviceRec = myConn.getRecord(getRadioActivityCalendarMbusKey());

        if (deviceRec != null)
        {
            logs.debug("Set radio activityto " + deviceRec.getValueAsString());
            // Upper-casing matches the form written back by the checkbox listeners, so values read
            // and values written use the same case.
            radioActivityProperty.set(deviceRec.getValueAsString().toUpperCase());
        }
    }

    /**
     * Convert convert byte values to internal byte structure
     *
     * @param stringRepresentation
     * @return
     */
    protected byte[] convertCalendarValueToBytes(String stringRepresentation)
    {
        // This is the one hex-to-bytes hook used by every bit read and write in this class;
        // override it together with convertValueToString to change the string format.
        return ByteUtils.fromHexString(stringRepresentation);
    }

    /**
     * Convert array of bytes to needed string value.
     *
     * @param bytesRepresentation
     * @return
     */
    protected String convertValueToString(byte[] bytesRepresentation)
    {
        return ByteUtils.toHexString(bytesRepresentation);
    }

    /**
     * Bind to mbus data connection
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void bindProperties()
    {
        // A null key skips the binding, but the controller is still registered with the connection
        // below.
        try
        {
            // Some devices have no radio activity calendar key
            if (getRadioActivityCalendarMbusKey() != null)
                myConn.bindProperty(radioActivityProperty, this, Arrays.asList(getRadioActivityCalendarMbusKey()));
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        // Registration runs whether the bind succeeded, failed with IllegalAccessException, or was
        // skipped.
        myConn.register(this);
    }

    @Override
    public void setRadioCalendarHours(H hoursUI)
    {
        if (hoursUI != null)
        {
            // The checkboxes are filled from the string before they are counted, so hoursSize
            // reflects the device value.
            setCheckboxArray(hoursUI.getHoursCheckboxPropertyList(), radioActivityProperty, HOUR_BITS);
            hoursSize = countTrueValues(hoursUI.getHoursCheckboxPropertyList());
            // The count is refreshed only when the hours UI reports a new value, not on each
            // checkbox change.
            hoursUI.getValueProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
                {
                    logs.info("New hours property: " + newValue);
                    hoursSize = countTrueValues(hoursUI.getHoursCheckboxPropertyList());
                }
            });


        }
    }

    @Override
    public void setRadioCalendarDays(D daysUI)
    {
        // The reference is stored even when null, which makes getYearlyTransmittingTime fall back
        // to the weekday formula.
        daysModule = daysUI;
        if (daysUI != null)
        {
            setCheckboxArray(daysUI.getWeekdayCheckboxPropertyList(), radioActivityProperty, WEEKDAY_BITS);
            daysOfWeekSize = countTrueValues(daysUI.getWeekdayCheckboxPropertyList());
            daysUI.getWeekdayProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
                {
                    logs.info("New weekday property: " + newValue);
                    daysOfWeekSize = countTrueValues(daysUI.getWeekdayCheckboxPropertyList());
                    // Both day counts are refreshed when either day group changes.
                    partMonthSize = countTrueValues(daysUI.getPartOfMonthCheckboxPropertyList());
                }
            });
            setCheckboxArray(daysUI.getPartOfMonthCheckboxPropertyList(), radioActivityProperty, PARTMONTH_BITS);
            // With both day counts known, the mode set below is days-of-months when all 7 weekdays
            // are checked or the part-of-month group is not fully checked. For example, 7 weekdays
            // with 8 parts gives days-of-months mode, and 5 weekdays with 8 parts gives weekday
            // mode.
            partMonthSize = countTrueValues(daysUI.getPartOfMonthCheckboxPropertyList());
            daysUI.getPartOfMonthProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
                {
                    logs.info("New part of month property: " + newValue);
                    partMonthSize = countTrueValues(daysUI.getPartOfMonthCheckboxPropertyList());
                    daysOfWeekSize = countTrueValues(daysUI.getWeekdayCheckboxPropertyList());
                }
            });



            // Check which mode is set .
            daysModule.setDaysOfMonthsMode(daysOfWeekSize >= 7 || partMonthSize != 8);

        }
    }

    @Override
    public void setRadioCalendarMonths(M monthsUI)
    {
        if (monthsUI != null)
        {
            // The boxes are filled from the string before they are counted, as for hours.
            setCheckboxArray(monthsUI.getMonthsCheckboxPropertyList(), radioActivityProperty, MONTH_BITS);
            monthSize = countTrueValues(monthsUI.getMonthsCheckboxPropertyList());
            monthsUI.getMonthProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
                {
                    logs.info("New months property: " + newValue);
                    monthSize = countTrueValues(monthsUI.getMonthsCheckboxPropertyList());
                }
            });
        }
    }

    /**
     * Counts the selected entries; an empty list gives 0.
     */
    private int countTrueValues(List<BooleanProperty> booleanList)
    {
        int count = 0;
        for (BooleanProperty value : booleanList)
        {
            if (value.get())
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums the four group counts and compares the total with 51, which is 12 + 24 + 8 + 7, the
     * number of entries in MONTH_BITS, HOUR_BITS, PARTMONTH_BITS and WEEKDAY_BITS. Only the total
     * is checked, not each group.
     */
    public boolean isRadioCalendarAllSet()
    {
        int allCalendarSet = 0;
        allCalendarSet += monthSize;
        allCalendarSet += hoursSize;
        allCalendarSet += partMonthSize;
        allCalendarSet += daysOfWeekSize;
        if (allCalendarSet == (12 + 24 + 8 + 7))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns seconds: checked hours times 3600, times checked weekdays or parts of month by mode,
     * times 4, times checked months. Example in weekday mode with 24 hours, 7 weekdays and 12
     * months: 86400 * 7 * 4 * 12 = 29,030,400. The largest case, with 8 parts of month, gives
     * 33,177,600, which fits in an int.
     */
    public int getYearlyTransmittingTime()
    {
        int ret = 0;

        logs.debug("Part month size : {}, days of week size : {}", partMonthSize, daysOfWeekSize);

        // Without a days module, the weekday count is used.
        if (daysModule != null && daysModule.isDaysOfMonthsMode())
        {
            int totalDayTranmissions = hoursSize * 60 * 60;
            int totalMonthTranmissions = (partMonthSize * totalDayTranmissions) * 4;
            ret = (monthSize) * totalMonthTranmissions;
        }
        else
        {
            int totalDayTranmissions = hoursSize * 60 * 60;
            int totalMonthTranmissions = (daysOfWeekSize * totalDayTranmissions) * 4;
            ret = (monthSize) * totalMonthTranmissions;
        }

        logs.debug("Tx time total : {}", ret);
        return ret;
    }

    /**
     * Set checkboxes for arrays representing all available months,days, parts of day etc ..
     *
     * @param list
     * @param value
     * @param bits
     */
    private void setCheckboxArray(List<BooleanProperty> list, StringProperty value, int[] bits)
    {
        // List position ix selects bits[ix], so the list must not be longer than the table. Null
        // entries are skipped but still advance the index, so later boxes keep their own bits.
        int ix = 0;
        for (BooleanProperty cb : list)
        {
            if (cb != null)
                setCheckbox(cb, value, bits[ix]);
            ix++;
        }
        // This works only for the whole radio activity register
        value.addListener(new ChangeListener<String>()
        {
            // Set through configure before the listener is registered.
            private int[] myBits;
            private List<BooleanProperty> myArray;

            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                // A null string leaves every checkbox as it is.
                if (newValue == null)
                    return;
                int ix = 0;
                byte[] array = convertCalendarValueToBytes(newValue);
                logs.debug("Set radio calendar value to {}", newValue == null ? "null" : newValue);

                for (BooleanProperty b : myArray)
                {
                    // Example: bit 0x29 = 41 falls in byte 5 at position 1.
                    int arrayIndex = myBits[ix] / 8;
                    int arrayBitIndex = myBits[ix] % 8;
                    if (b != null)
                    {
                        boolean boxValue;
                        // Shifting the sign-extended byte left by ~k, which Java masks to 31 - k,
                        // moves bit k into the sign bit. For k = 3 the shift is 28. A negative
                        // result means the bit is set.
                        if ((array[arrayIndex] << ~arrayBitIndex) < 0)
                        {
                            boxValue = true;
                        }
                        else
                        {
                            boxValue = false;
                        }
                        // A box that already holds this value fires no event, so unchanged boxes
                        // do not trigger their write-back listener.
                        b.set(boxValue);
                    }
                    ix++;
                }
            }

            public ChangeListener<? super String> configure(int[] bits, List<BooleanProperty> list)
            {
                this.myBits = bits;
                this.myArray = list;
                return this;
            }
        }.configure(bits, list));
    }

    /**
     * Set particular checkbox
     *
     * @param cb
     * @param value
     * @param bit
     */
    @SuppressWarnings({ "unused", "unchecked" })
    private void setCheckbox(BooleanProperty cb, StringProperty value, int bit)
    {
        // The current string is read once here for the initial fill; the listener below rereads it
        // on every change so that it never works from a stale copy.
        byte[] array = convertCalendarValueToBytes(value.get());
        int arrayIndex = bit / 8;
        int arrayBitIndex = bit % 8;
        // Bits beyond a short register get no initial value; the listener is still attached.
        // Fill initial value
        if (arrayIndex < array.length)
            cb.set((array[arrayIndex] << ~arrayBitIndex) < 0);
        // Add property change listener
        cb.addListener(new ChangeListener<Boolean>()
        {
            private int myBit;
            StringProperty myRac;

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                // The live string is decoded each time, so bits set by other groups or by the
                // device are kept.
                byte[] array = convertCalendarValueToBytes(myRac.get());
                int arrayIndex = myBit / 8;
                int arrayBitIndex = myBit % 8;
                // Bits beyond the end of the register are ignored rather than growing the string.
                if (arrayIndex >= array.length)
                    return;
                if (newValue)
                {
                    // Example: bit 0x13 = 19 ORs mask 1 << 3 into byte 2, so a byte of 0x00
                    // becomes 0x08.
                    array[arrayIndex] = (byte) (array[arrayIndex] | (1L << arrayBitIndex));
                }
                else
                {
                    array[arrayIndex] = (byte) (array[arrayIndex] & ~(1L << arrayBitIndex));
                }
                // Writing the string fires every listener on radioActivityProperty, including the
                // group listeners that reread all the checkboxes.
                myRac.set(convertValueToString(array).toUpperCase());
            }

            public ChangeListener<? super Boolean> configure(int bit, StringProperty radioActivityCalendar)
            {
                myBit = bit;
                myRac = radioActivityCalendar;
                return this;
            }
        }.configure(bit, value));
    }
}
