/*
 * Keeps the editable settings of one radio device type as fields, turns them into a list of M-Bus
 * records to write, and rebuilds those fields from decoded records. Annotated setters feed the UI
 * form. The isEnabled methods and the property change events fired by the ui methods decide which
 * form fields are enabled, and the advanced and LCD fields depend on the access level of the
 * password option passed in through setOptions. getDataToWrite emits records only for settings
 * that differ from their UNCHANGED, null, NaN or false defaults, and setDataToWrite is its
 * inverse, deriving scale, period choice and LCD mode from paired records. setMbusRecords and
 * getMbusRecords route data through these two methods, and the factory methods at the end supply
 * the device-specific session and encoders.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder556;
import com.prividex.mbuscodec.encoding.encoder.Encoder556Final;
import com.prividex.mbuscodec.encoding.metadata.Duration;
import com.prividex.mbuscodec.encoding.metadata.LcdPeriod;
import com.prividex.mbuscodec.encoding.metadata.LongDisplayTime;
import com.prividex.mbuscodec.encoding.metadata.MeasurementPrinciple556;
import com.prividex.mbuscodec.encoding.metadata.Menu;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.State;
import com.prividex.mbuscodec.encoding.metadata.StoragePeriod;
import com.prividex.mbuscodec.encoding.metadata.YesNo;
import com.prividex.mbuscodec.encoding.metadata.ZeroingMode;
import com.prividex.mbuscomm.session.Prividex556;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.LcdConfiguration;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiLcdConfiguration;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.options.AdvancePassword;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Write556Task extends AbstractPrividexRadioDeviceTask
        implements ParametrizedWriteTask, PropertyChangeProvider, DeviceOptionsConsumer
{

    /**
     * Three sleep choices shown in the form; each carries a lowercase code, and fromCode looks a
     * constant up by that code.
     */
    public enum SleepMode
    {
        NO("no"),
        UNTIL_BUTTON("untilbutton"),
        UNTIL_DATE("untildate");
        private String code;
        /**
         * Filled once in the static block below from every constant, so fromCode is a single map
         * lookup.
         */
        private static Map<String, SleepMode> map = new HashMap<>();

        static
        {
            for (SleepMode mode : SleepMode.values())
            {
                map.put(mode.code, mode);
            }
        }

        SleepMode(String code)
        {
            this.code = code;
        }

        /**
         * Returns null for any code not among the three constants, because HashMap.get returns
         * null for an absent key.
         */
        static public SleepMode fromCode(String code)
        {
            return map.get(code);
        }

        public String getCode()
        {
            return code;
        }
    }
    private final static Logger LOG
            = LoggerFactory.getLogger(Write556Task.class);
    /**
     * Returned as is by getApplicationReset, so every task of this class hands out the same array
     * instance.
     */
    static final byte[] appReset = {0x00};
    /**
     * Returned as is by getFrames; like appReset, one array shared by all instances.
     */
    static final int[] frames = {1};

    /**
     * Tolerance setDataToWrite uses when deciding whether the decoded kc and kq factors count as
     * zero.
     */
    private static final double EPSILON = 0.00001;

    /**
     * Delivers the ProductScaleSelected, HasTwoPeriods and SleepUntilDate events named by the
     * enabledEvent attributes below; listeners register through the two methods that follow.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Starts as a fresh instance and is replaced by setOptions; every advanced isEnabled method
     * asks it for the access level.
     */
    private AdvancePassword ap = new AdvancePassword();
    private String identification = null;
    private Date setDay = null;
    /**
     * UNCHANGED values and null dates in these fields mean getDataToWrite writes no record for
     * that setting.
     */
    private Scale scale = Scale.UNCHANGED;
    /**
     * NaN marks a factor as not set; for the PRODUCT scale getDataToWrite writes the factors only
     * when neither is NaN.
     */
    private Double kc = Double.NaN;
    private Double kq = Double.NaN;
    /**
     * This flag and the two reset flags below are one-shot commands: when true, getDataToWrite
     * adds a record for their key with a null value.
     */
    private Boolean adjustClock = false;
    private ZeroingMode zeroingMode = ZeroingMode.UNCHANGED;
    private YesNo hasTwoPeriods = YesNo.UNCHANGED;
    private Date startSummerDate = null;
    private Date startWinterDate = null;
    private StoragePeriod storagePeriod = StoragePeriod.UNCHANGED;
    private MeasurementPrinciple556 measurementPrinciple = MeasurementPrinciple556.UNCHANGED;
    private YesNo suppressSummerCounting = YesNo.UNCHANGED;
    private State coldCounting = State.UNCHANGED;
    private Boolean resetHeatsinkTemperature = false;
    private Boolean resetFraudDuration = false;
    /**
     * For sleep the state that writes nothing is NO, not an UNCHANGED constant.
     */
    private SleepMode sleepMode = SleepMode.NO;
    private Date sleepUntilDate = null;
    private LongDisplayTime longDisplay = LongDisplayTime.UNCHANGED;
    /**
     * Filled with the available menu items by init; setLcdConfiguration replaces the whole object.
     */
    private LcdConfiguration lcdConfig = new LcdConfiguration();

    /**
     * status is an inherited field; init runs last so the LCD item list exists before the form
     * reads it.
     */
    public Write556Task(Date lastAction, TaskStatus status)
    {
        super();
        this.status = status;
        setDateOfLastUpdate(lastAction);
        init();
    }

    /**
     * Registers every menu entry except DISABLE as selectable, each defaulting to the short
     * display time, and makes the ERRORS entry mandatory. DISABLE stays out of the list because
     * getDataToWrite uses it only to pad unused display slots.
     */
    private void init()
    {
        for (Menu option : Menu.values())
        {
            if (option == Menu.DISABLE)
            {
                continue;
            }
            lcdConfig.addAvailableItem(option.getId(), "short", option.getValue());
        }
        lcdConfig.setKeyMandatory(Menu.ERRORS.getId());
    }

    /**
     * Assigns the inherited device field.
     */
    public void setDevice(Prividex556Device dev)
    {
        device = dev;
    }

    @Override
    public byte[] getApplicationReset()
    {
        return appReset;
    }

    @Override
    public int[] getFrames()
    {
        return frames;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(listener);
    }

    @TaskParam(header = "key.basic", value = "key.identification", section = 200,
            hpos = 0, template = false)
    public void setIdentification(
            @UiControl(type = UiType.STRING) String identification)
    {
        this.identification = identification;
    }

    public String getIdentification()
    {
        return identification;
    }

    /**
     * Limits the identification field in the form to the character range 0-9.
     */
    public void setIdentificationController(UiController ctrl)
    {
        ctrl.setAllowedCharacters("0-9");
    }

    @TaskParam(value = "key.adjustdeviceclock", section = 201, hpos = 0)
    public void setAdjustClock(
            @UiControl(type = UiType.BOOLEAN) Boolean adjustClock)
    {
        this.adjustClock = adjustClock;
    }

    public Boolean getAdjustClock()
    {
        return adjustClock;
    }

    @TaskParam(value = "key.scale", section = 202, hpos = 0)
    public void setScale(
            @UiControl(type = UiType.ENUM) Scale scale)
    {
        this.scale = scale;
    }

    public Scale getScale()
    {
        return scale;
    }

    /**
     * Fires before the assignment so the old value comes from the previous scale.
     * PropertyChangeSupport sends nothing when the old and new booleans match, so a switch between
     * UNIT and UNCHANGED raises no event; only moves to or from PRODUCT toggle the Kc and Kq
     * fields.
     */
    public void uiScale(Scale scale)
    {
        pcs.firePropertyChange("ProductScaleSelected", this.scale == Scale.PRODUCT, scale == Scale.PRODUCT);
        this.scale = scale;
    }

    /**
     * The form allows 0.001 to 10.0 in steps of 0.001; the three-decimal step matches the
     * formatting in getDataToWrite.
     */
    @TaskParam(value = "key.kc", section = 203, hpos = 0,
            enabledEvent = "ProductScaleSelected")
    public void setKc(
            @UiControl(type = UiType.DOUBLE, minValue = "0.001", maxValue = "10.0", stepValue = "0.001", initialValue = "1.0") Double kc)
    {
        this.kc = kc;
    }

    public Double getKc()
    {
        return kc;
    }

    /**
     * Gives the form the same answer as the ProductScaleSelected event, for its initial state.
     */
    public Boolean isEnabledKc()
    {
        return scale == Scale.PRODUCT;
    }

    @TaskParam(value = "key.kq", section = 204, hpos = 0,
            enabledEvent = "ProductScaleSelected")
    public void setKq(
            @UiControl(type = UiType.DOUBLE, minValue = "0.001", maxValue = "100.0", stepValue = "0.001", initialValue = "1.0") Double kq)
    {
        this.kq = kq;
    }

    public Double getKq()
    {
        return kq;
    }

    public Boolean isEnabledKq()
    {
        return scale == Scale.PRODUCT;
    }

    @TaskParam(value = "key.setday", section = 200, hpos = 10)
    public void setSetDay(
            @UiControl(type = UiType.SET_DAY) Date setDay)
    {
        this.setDay = setDay;
    }

    public Date getSetDay()
    {
        return setDay;
    }

    @TaskParam(value = "key.zeroingmode", section = 201, hpos = 10)
    public void setZeroingMode(
            @UiControl(type = UiType.ENUM) ZeroingMode zeroingMode)
    {
        this.zeroingMode = zeroingMode;
    }

    public ZeroingMode getZeroingMode()
    {
        return zeroingMode;
    }

    @TaskParam(value = "key.twoperiods", section = 202, hpos = 10)
    public void setHasTwoPeriods(
            @UiControl(type = UiType.ENUM) YesNo hasTwoPeriods)
    {
        this.hasTwoPeriods = hasTwoPeriods;
    }

    public YesNo getHasTwoPeriods()
    {
        return hasTwoPeriods;
    }

    /**
     * Same pattern as uiScale: HasTwoPeriods fires only when the choice moves to or from YES,
     * which enables the summer and winter start dates.
     */
    public void uiHasTwoPeriods(YesNo hasTwoPeriods)
    {
        pcs.firePropertyChange("HasTwoPeriods", this.hasTwoPeriods == YesNo.YES, hasTwoPeriods == YesNo.YES);
        this.hasTwoPeriods = hasTwoPeriods;
    }

    @TaskParam(value = "key.summerstart", section = 203, hpos = 10,
            enabledEvent = "HasTwoPeriods")
    public void setStartSummerDate(
            @UiControl(type = UiType.SET_DAY) Date startSummerDate)
    {
        this.startSummerDate = startSummerDate;
    }

    public Date getStartSummerDate()
    {
        return startSummerDate;
    }

    public Boolean isEnabledStartSummerDate()
    {
        return hasTwoPeriods == YesNo.YES;
    }

    @TaskParam(value = "key.winterstart", section = 204, hpos = 10,
            enabledEvent = "HasTwoPeriods")
    public void setStartWinterDate(
            @UiControl(type = UiType.SET_DAY) Date startWinterDate)
    {
        this.startWinterDate = startWinterDate;
    }

    public Date getStartWinterDate()
    {
        return startWinterDate;
    }

    public Boolean isEnabledStartWinterDate()
    {
        return hasTwoPeriods == YesNo.YES;
    }

    @TaskParam(header = "key.advanced", value = "key.storageperiod", section = 300, hpos = 0)
    public void setStoragePeriod(
            @UiControl(type = UiType.ENUM) StoragePeriod storagePeriod)
    {
        this.storagePeriod = storagePeriod;
    }

    public StoragePeriod getStoragePeriod()
    {
        return storagePeriod;
    }

    /**
     * True only when the password option grants the advanced access level; the same test gates
     * every field under the advanced and LCD headers.
     */
    public boolean isEnabledStoragePeriod()
    {
        return ap.isAdvanceAccessLevel();
    }

    @TaskParam(value = "key.measuringprinciple", section = 301, hpos = 0)
    public void setMeasurementPrinciple(
            @UiControl(type = UiType.ENUM) MeasurementPrinciple556 measurementPrinciple)
    {
        this.measurementPrinciple = measurementPrinciple;
    }

    public MeasurementPrinciple556 getMeasurementPrinciple()
    {
        return measurementPrinciple;
    }

    public Boolean isEnabledMeasurementPrinciple()
    {
        return ap.isAdvanceAccessLevel();
    }

    @TaskParam(value = "key.suppresssummercounting", section = 302, hpos = 0)
    public void setSuppressSummerCounting(
            @UiControl(type = UiType.ENUM) YesNo suppressSummerCounting)
    {
        this.suppressSummerCounting = suppressSummerCounting;
    }

    public YesNo getSuppressSummerCounting()
    {
        return suppressSummerCounting;
    }

    public Boolean isEnabledSuppressSummerCounting()
    {
        return ap.isAdvanceAccessLevel();
    }

    @TaskParam(value = "key.coldcounting", section = 303, hpos = 0)
    public void setColdCounting(
            @UiControl(type = UiType.ENUM) State coldCounting)
    {
        this.coldCounting = coldCounting;
    }

    public State getColdCounting()
    {
        return coldCounting;
    }

    public Boolean isEnabledColdCounting()
    {
        return ap.isAdvanceAccessLevel();
    }

    @TaskParam(value = "key.resetmaxheatsinktemperature", section = 300, hpos = 10)
    public void setResetHeatsinkTemperature(
            @UiControl(type = UiType.BOOLEAN) Boolean resetHeatsinkTemperature)
    {
        this.resetHeatsinkTemperature = resetHeatsinkTemperature;
    }

    public Boolean getResetHeatsinkTemperature()
    {
        return resetHeatsinkTemperature;
    }

    public Boolean isEnabledResetHeatsinkTemperature()
    {
        return ap.isAdvanceAccessLevel();
    }

    @TaskParam(value = "key.resetfraud", section = 301, hpos = 10)
    public void setResetFraudDuration(
            @UiControl(type = UiType.BOOLEAN) Boolean resetFraudDuration)
    {
        this.resetFraudDuration = resetFraudDuration;
    }

    public Boolean getResetFraudDuration()
    {
        return resetFraudDuration;
    }

    public Boolean isEnabledResetFraudDuration()
    {
        return ap.isAdvanceAccessLevel();
    }

    @TaskParam(value = "key.sleepmode", section = 302, hpos = 10)
    public void setSleepMode(
            @UiControl(type = UiType.ENUM) SleepMode sleepMode)
    {
        this.sleepMode = sleepMode;
    }

    public SleepMode getSleepMode()
    {
        return sleepMode;
    }

    public Boolean isEnabledSleepMode()
    {
        return ap.isAdvanceAccessLevel();
    }

    /**
     * Fires SleepUntilDate only when the choice moves to or from UNTIL_DATE, before storing the
     * new mode so the old value is still correct.
     */
    public void uiSleepMode(SleepMode sleepMode)
    {
        pcs.firePropertyChange("SleepUntilDate", this.sleepMode == SleepMode.UNTIL_DATE, sleepMode == SleepMode.UNTIL_DATE);
        this.sleepMode = sleepMode;
    }

    @TaskParam(value = "key.until", section = 303, hpos = 10,
            enabledEvent = "SleepUntilDate")
    public void setSleepUntilDate(
            @UiControl(type = UiType.DATE) Date sleepUntilDate)
    {
        this.sleepUntilDate = sleepUntilDate;
    }

    public Date getSleepUntilDate()
    {
        return sleepUntilDate;
    }

    /**
     * Needs both the UNTIL_DATE choice and the advanced access level, because the date field also
     * sits under the advanced header.
     */
    public Boolean isEnabledSleepUntilDate()
    {
        return sleepMode == SleepMode.UNTIL_DATE && isEnabledSleepMode();
    }

    @TaskParam(value = "key.longdisplay", section = 304, hpos = 10)
    public void setLongDisplay(
            @UiControl(type = UiType.ENUM) LongDisplayTime longDisplay)
    {
        this.longDisplay = longDisplay;
    }

    public LongDisplayTime getLongDisplay()
    {
        return longDisplay;
    }

    public Boolean isEnabledLongDisplay()
    {
        return ap.isAdvanceAccessLevel();
    }

    /**
     * The form caps the selection at eight entries, matching the eight display slots
     * getDataToWrite writes, each with a short or long time.
     */
    @TaskParam(header = "key.lcd", section = 500, hpos = -1)
    @UiLcdConfiguration(
            valueType = UiLcdConfiguration.ValueMode.DropDown,
            valueList =
            {
                "short", "long"
            },
            maxEntries = "8")
    public void setLcdConfiguration(
            @UiControl(type = UiType.LCD_CONFIG) LcdConfiguration lcdConfig)
    {
        // After this assignment the object built by init, with its available items and mandatory
        // ERRORS entry, is no longer used.
        this.lcdConfig = lcdConfig;
    }

    public LcdConfiguration getLcdConfiguration()
    {
        return lcdConfig;
    }

    public Boolean isEnabledLcdConfiguration()
    {
        return ap.isAdvanceAccessLevel();
    }

    /**
     * Builds the records in a fixed order, one block per setting, skipping any setting still at
     * its default. The LCD block differs: whenever lcdConfig is not null it writes the mode
     * records and all eight slots. A new list is built on every call.
     */
    @Override
    public Collection<IMbusRecord> getDataToWrite()
    {
        List<IMbusRecord> result = new ArrayList<>();

        // An empty identification counts as unset, the same as null.
        if (identification != null && identification.length() > 0)
        {
            result.add(
                    new MbusRecord(MetadataRecord.IDENTIFICATION_HCA.getKey(), identification));
        }

        if (setDay != null)
        {
            result.add(new MbusRecord(MetadataRecord.SET_DAY_556.getKey(),
                            new MbusDate(setDay)));
        }

        if (scale != Scale.UNCHANGED)
        {
            // UNIT writes both factors as zero, which setDataToWrite reads back as UNIT. PRODUCT
            // writes both factors only when neither is NaN, so choosing PRODUCT without factors
            // writes nothing. Double.equals treats NaN as equal to NaN, which is why the NaN test
            // can use equals.
            if (scale == Scale.UNIT)
            {
                result.add(new MbusRecord(MetadataRecord.KC_556.getKey(),
                                Float.valueOf(0)));
                result.add(new MbusRecord(MetadataRecord.KQ_556.getKey(),
                                Float.valueOf(0)));
            } else if (scale == Scale.PRODUCT && !kc.equals(Double.NaN) && !kq.equals(Double.NaN))
            {
                // The factors are formatted to three decimals, matching the 0.001 UI step; for
                // example 1.25 becomes "1.250". The decimal separator is always a point,
                // whatever the default locale.
                DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT);
                df.applyPattern("0.000");

                result.add(new MbusRecord(MetadataRecord.KC_556.getKey(),
                                df.format(kc)));
                result.add(new MbusRecord(MetadataRecord.KQ_556.getKey(),
                                df.format(kq)));
            }
        }

        // Null-checked because the form setter can store null in the Boolean.
        if (adjustClock != null && adjustClock)
        {
            result.add(new MbusRecord(MetadataRecord.ADJUST_CLOCK_HCA.getKey(),
                            null));
        }

        // Enum settings are written as their numeric value wrapped in a Long; the blocks below
        // follow the same form.
        if (zeroingMode != ZeroingMode.UNCHANGED)
        {
            result.add(new MbusRecord(MetadataRecord.ZEROING_MODE_556.getKey(),
                            Long.valueOf(zeroingMode.getValue())));
        }

        if (hasTwoPeriods != YesNo.UNCHANGED)
        {
            // NO writes the same date string to both period starts; setDataToWrite turns equal
            // start dates back into NO.
            if (hasTwoPeriods == YesNo.NO)
            {
                result.add(new MbusRecord(
                                MetadataRecord.SUMMER_PERIOD_START_556.getKey(),
                                "2000-01-01"));
                result.add(new MbusRecord(
                                MetadataRecord.WINTER_PERIOD_START_556.getKey(),
                                "2000-01-01"));
            } else if (hasTwoPeriods == YesNo.YES)
            {
                result.add(new MbusRecord(
                                MetadataRecord.SUMMER_PERIOD_START_556.getKey(),
                                new MbusDate(startSummerDate)));
                result.add(new MbusRecord(
                                MetadataRecord.WINTER_PERIOD_START_556.getKey(),
                                new MbusDate(startWinterDate)));
            }
        }

        if (storagePeriod != StoragePeriod.UNCHANGED)
        {
            result.add(new MbusRecord(MetadataRecord.STORAGE_PERIOD_556.getKey(),
                            Long.valueOf(storagePeriod.getValue())));
        }

        if (measurementPrinciple != MeasurementPrinciple556.UNCHANGED)
        {
            result.add(new MbusRecord(
                            MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey(),
                            Long.valueOf(measurementPrinciple.getValue())));
        }

        if (suppressSummerCounting != YesNo.UNCHANGED)
        {
            result.add(new MbusRecord(
                            MetadataRecord.SUPPRESS_SUMMER_COUNTING_556.getKey(),
                            Long.valueOf(suppressSummerCounting.getValue())));
        }

        if (coldCounting != State.UNCHANGED)
        {
            result.add(new MbusRecord(MetadataRecord.COLD_COUNTING_556.getKey(),
                            Long.valueOf(coldCounting.getValue())));
        }

        // Like adjustClock, a true flag becomes a record with a null value.
        if (resetHeatsinkTemperature != null && resetHeatsinkTemperature)
        {
            result.add(new MbusRecord(
                            MetadataRecord.RESET_MAX_TEMPERATURE_556.getKey(),
                            null));
        }

        if (resetFraudDuration != null && resetFraudDuration)
        {
            result.add(new MbusRecord(MetadataRecord.FRAUD_DURATION_HCA.getKey(),
                            null));
        }

        // UNTIL_BUTTON reuses the sleep-until-date key with the fixed string 2000-01-01, which
        // setDataToWrite maps back to UNTIL_BUTTON. UNTIL_DATE without a chosen date adds no
        // record.
        if (sleepMode != SleepMode.NO)
        {
            if (sleepMode == SleepMode.UNTIL_BUTTON)
            {
                result.add(new MbusRecord(MetadataRecord.SLEEP_MODE_UNTIL_DATE_556.getKey(),
                                "2000-01-01"));
            } else if (sleepMode == SleepMode.UNTIL_DATE)
            {
                if (sleepUntilDate != null)
                    result.add(new MbusRecord(MetadataRecord.SLEEP_MODE_UNTIL_DATE_556.getKey(),
                                    new MbusDate(sleepUntilDate)));
            }
        }

        if (longDisplay != LongDisplayTime.UNCHANGED)
        {
            result.add(new MbusRecord(MetadataRecord.LONG_TIME_556.getKey(),
                            Long.valueOf(longDisplay.getValue())));
        }

        if (lcdConfig != null)
        {
            // Each mode yields two records, the display schedule (off or on) and the rolling
            // state; only ON_ROLLING enables rolling.
            switch (lcdConfig.getMode())
            {
                case OFF:
                    result.add(new MbusRecord(MetadataRecord.LCD_SCHEDULE_556.getKey(),
                                    Long.valueOf(LcdPeriod.LCD_OFF.getValue())));
                    result.add(new MbusRecord(MetadataRecord.LCD_ROLLING_556.getKey(),
                                    Long.valueOf(State.DISABLED.getValue())));
                    break;
                case ON:
                    result.add(new MbusRecord(MetadataRecord.LCD_SCHEDULE_556.getKey(),
                                    Long.valueOf(LcdPeriod.LCD_ON.getValue())));
                    result.add(new MbusRecord(MetadataRecord.LCD_ROLLING_556.getKey(),
                                    Long.valueOf(State.DISABLED.getValue())));
                    break;
                case ON_ROLLING:
                    result.add(new MbusRecord(MetadataRecord.LCD_SCHEDULE_556.getKey(),
                                    Long.valueOf(LcdPeriod.LCD_ON.getValue())));
                    result.add(new MbusRecord(MetadataRecord.LCD_ROLLING_556.getKey(),
                                    Long.valueOf(State.ENABLED.getValue())));
                    break;
            }
            // Selected items fill the eight slots in iteration order and the rest are padded; with
            // three selected items, slots 0 to 2 carry them and slots 3 to 7 get DISABLE with the
            // short time.
            Iterator<LcdConfiguration.Item> itSelItem = lcdConfig.getSelectedItems().iterator();
            for (int subUnit = 0; subUnit < 8; ++subUnit)
            {
                // Each slot's key is the first-position key with its subunit replaced by the slot
                // index, so the eight keys differ only in subunit; the time keys are built the
                // same way.
                IMbusKey baseKey = MetadataRecord.LCD_POSITION_1_556.getKey();
                MbusKey key = new MbusKey(
                                baseKey.getName(), subUnit,
                                baseKey.getTariff(),
                                baseKey.getStorage(), baseKey.getFunction(),
                                baseKey.getOrigin());
                IMbusKey baseTimeKey = MetadataRecord.TIME_POSITION_1_556.getKey();
                MbusKey timeKey = new MbusKey(
                                baseTimeKey.getName(), subUnit,
                                baseTimeKey.getTariff(),
                                baseTimeKey.getStorage(), baseTimeKey.getFunction(),
                                baseTimeKey.getOrigin());
                if (itSelItem.hasNext())
                {
                    LcdConfiguration.Item selItem = itSelItem.next();
                    result.add(new MbusRecord(key, Long.valueOf(selItem.getValue())));
                    // The time text "short" gives Duration.SHORT and any other text gives
                    // Duration.LONG.
                    result.add(new MbusRecord(timeKey,
                            Long.valueOf(selItem.getTime().equals("short") ? Duration.SHORT.getValue() : Duration.LONG.getValue())));
                } else
                {
                    // Writing every slot means a slot not selected now is set to DISABLE instead
                    // of being left out of the records.
                    result.add(new MbusRecord(key, Long.valueOf(Menu.DISABLE.getValue())));
                    result.add(new MbusRecord(timeKey, Long.valueOf(Duration.SHORT.getValue())));
                }
            }
        }
        return result;
    }

    /**
     * Reverse of getDataToWrite: walks the records once, sets the field for each known key, and
     * collects the LCD schedule, rolling flag and slot entries in locals. Fields whose keys are
     * absent keep their current values, and records with other keys are ignored. Scale, two-period
     * choice and LCD configuration are derived after the loop, because each needs two records that
     * may arrive in any order.
     */
    public void setDataToWrite(Collection<IMbusRecord> dataToWrite)
    {
        LcdPeriod lcdState = LcdPeriod.UNCHANGED;
        Boolean lcdAutoroll = false;
        // One display slot: the menu entry from a position record and the duration from a time
        // record.
        class LcdPair
        {

            public Menu key;
            public Duration value;
        };
        // Slot 0 starts with ERRORS as its entry, so a time record for subunit 0 is still applied
        // when no position record for it arrives.
        LcdPair errorsEntry = new LcdPair();
        errorsEntry.key = Menu.ERRORS;
        LcdPair[] selectedEntries =
        { errorsEntry, new LcdPair(),
          new LcdPair(), new LcdPair(),
          new LcdPair(), new LcdPair(),
          new LcdPair(), new LcdPair()
        };
        for (IMbusRecord record : dataToWrite)
        {

            if (record.getKey().equals(MetadataRecord.IDENTIFICATION_HCA.getKey()))
            {
                identification = record.getValueAsString();
            } else if (record.getKey().equals(MetadataRecord.SET_DAY_556.getKey()))
            {
                setDay = record.getValueAsDate();
            } else if (record.getKey().equals(MetadataRecord.KC_556.getKey()))
            {
                kc = record.getValueAsDouble();
            } else if (record.getKey().equals(MetadataRecord.KQ_556.getKey()))
            {
                kq = record.getValueAsDouble();
            } else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_HCA.getKey()))
            {
                adjustClock = true;
            } else if (record.getKey().equals(MetadataRecord.ZEROING_MODE_556.getKey()))
            {
                zeroingMode = ZeroingMode.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.SUMMER_PERIOD_START_556.getKey()))
            {
                startSummerDate = record.getValueAsDate();
            } else if (record.getKey().equals(MetadataRecord.WINTER_PERIOD_START_556.getKey()))
            {
                startWinterDate = record.getValueAsDate();
            } else if (record.getKey().equals(MetadataRecord.STORAGE_PERIOD_556.getKey()))
            {
                storagePeriod = StoragePeriod.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(
                            MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey()))
            {
                measurementPrinciple = MeasurementPrinciple556.fromValue(
                                record.getValueAsLong());
            } else if (record.getKey().equals(
                            MetadataRecord.SUPPRESS_SUMMER_COUNTING_556.getKey()))
            {
                suppressSummerCounting = YesNo.fromValue(
                                record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.COLD_COUNTING_556.getKey()))
            {
                coldCounting = State.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(
                            MetadataRecord.RESET_MAX_TEMPERATURE_556.getKey()))
            {
                resetHeatsinkTemperature = true;
            } else if (record.getKey().equals(MetadataRecord.FRAUD_DURATION_HCA.getKey()))
            {
                resetFraudDuration = true;
            } else if (record.getKey().equals(
                            MetadataRecord.SLEEP_MODE_UNTIL_DATE_556.getKey()))
            {
                // The fixed 2000-01-01 string is the one getDataToWrite writes for UNTIL_BUTTON;
                // any other value is read as a real wake-up date.
                if (record.getValueAsString().equals("2000-01-01"))
                {
                    sleepMode = SleepMode.UNTIL_BUTTON;
                } else
                {
                    sleepMode = SleepMode.UNTIL_DATE;
                    sleepUntilDate = record.getValueAsDate();
                }
            } else if (record.getKey().equals(MetadataRecord.LONG_TIME_556.getKey()))
            {
                longDisplay = LongDisplayTime.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(
                            MetadataRecord.LCD_SCHEDULE_556.getKey()))
            {
                lcdState = LcdPeriod.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.LCD_ROLLING_556.getKey()))
            {
                lcdAutoroll = State.fromValue(record.getValueAsLong()) == State.ENABLED;
            }
            // A separate if outside the chain above, so every record is also tested against the
            // position keys. The key's subunit picks the slot, matching the 0 to 7 subunits
            // getDataToWrite writes.
            if (record.getKey().equals(MetadataRecord.LCD_POSITION_1_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_2_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_3_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_4_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_5_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_6_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_7_556.getKey())
                    || record.getKey().equals(MetadataRecord.LCD_POSITION_8_556.getKey()))
            {
                // A subunit of 8 or more is dropped, so it cannot index past the eight-slot array.
                if (record.getKey().getSubunit() < selectedEntries.length)
                {
                    selectedEntries[record.getKey().getSubunit()].key = Menu.fromValue(
                                    record.getValueAsLong());
                }
            }
            // Time records fill the duration half of the same slot that the position record with
            // the same subunit fills.
            if (record.getKey().equals(MetadataRecord.TIME_POSITION_1_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_2_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_3_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_4_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_5_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_6_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_7_556.getKey())
                    || record.getKey().equals(MetadataRecord.TIME_POSITION_8_556.getKey()))
            {
                if (record.getKey().getSubunit() < selectedEntries.length)
                {
                    selectedEntries[record.getKey().getSubunit()].value = Duration.fromValue(
                                    record.getValueAsLong());
                }
            }
        }

        // Scale is set only when both factors hold a number, decoded now or set earlier. Both
        // within EPSILON of zero give UNIT: kc 0 and kq 0 give UNIT, while kc 1.25 and kq 0 give
        // PRODUCT.
        if (!kc.equals(Double.NaN) && !kq.equals(Double.NaN))
        {
            scale = Math.abs(kc) < EPSILON && Math.abs(kq - 0.0) < EPSILON
                    ? Scale.UNIT : Scale.PRODUCT;
        }

        // Equal start dates give NO, matching how getDataToWrite encodes NO; different dates give
        // YES.
        if (startSummerDate != null && startWinterDate != null)
        {
            hasTwoPeriods = startSummerDate.compareTo(startWinterDate) != 0 ? YesNo.YES : YesNo.NO;
        }

        // An UNCHANGED or absent schedule leaves the LCD mode as it was; the rolling flag counts
        // only with the on schedule.
        if (lcdState == LcdPeriod.LCD_OFF)
        {
            lcdConfig.setMode(LcdConfiguration.LcdMode.OFF);
        } else if (lcdState == LcdPeriod.LCD_ON)
        {
            lcdConfig.setMode(lcdAutoroll ? LcdConfiguration.LcdMode.ON_ROLLING : LcdConfiguration.LcdMode.ON);
        }

        // Slots missing either half, or holding DISABLE, are skipped; the rest are selected in
        // slot order with their duration id.
        for (LcdPair p : selectedEntries)
        {
            if (p.key == null || p.value == null || p.key == Menu.DISABLE)
            {
                continue;
            }

            lcdConfig.selectItem(p.key.getId(), p.value.getId());
        }
    }

    /**
     * Synchronized on this task; the base class stores the decoded records first, then they are
     * loaded into the fields.
     */
    @Override
    public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime)
    {
        super.setMbusRecords(decoded, rxTime);
        setDataToWrite(decoded);
    }

    /**
     * Rebuilt from the current fields on each call, so it reflects edits made after decoding, not
     * the decoded set itself.
     */
    @Override
    public RecordHashSet getMbusRecords()
    {
        return new RecordHashSet(getDataToWrite());
    }

    public String getAgent()
    {
        return "http://www.meter-vendor.example/Device556-param";
    }

    /**
     * Supplies the device-specific session for the given transport and identification number; the
     * encoder factories below each return a new instance per call.
     */
    @Override
    public WriteSession getSession(Transport transport,
            byte[] identificationNumber)
    {
        return new Prividex556(transport, identificationNumber);
    }

    @Override
    public Encodable getEncoder()
    {
        return new Encoder556();
    }

    @Override
    public Encodable getFinalEncoder()
    {
        return new Encoder556Final();
    }

    @Override
    public KnownDevice getKnownDevice()
    {
        return KnownPrividexDevice.PRIVIDEX_556.instance;
    }

    /**
     * Reads the password option under its label key; if it is absent or of another type, the
     * current AdvancePassword stays and sets the access level for the advanced fields.
     */
    public void setOptions(Map<String, DeviceOption<?>> options)
    {
        DeviceOption<?> pw = options.get("option.device556.password.label");
        if (pw != null && pw instanceof AdvancePassword)
        {
            ap = (AdvancePassword) pw;
        }
    }
}
