/*
 * Holds a 566 radio's write parameters and turns them into M-Bus records for the device. Values
 * arrive in two ways: through the annotated setters used by the UI, or from decoded records passed
 * to setMbusRecords, which hands them to setDataToWrite to map each known key back onto a field.
 * getDataToWrite walks the fields the other way and emits a record only for values that were
 * chosen, so fields at UNCHANGED or null leave the device as it is. The ui* methods fire property
 * change events whose names match the enabledEvent of dependent parameters. The LCD display
 * sequence travels as a 32-byte table encoded as a hex string.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.EncoderK2;
import com.prividex.mbuscodec.encoding.encoder.EncoderK2Final;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.mbuscodec.encoding.metadata.MeasurementPrinciple;
import com.prividex.mbuscodec.encoding.metadata.Menu566;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.YesNo;
import com.prividex.mbuscomm.session.PrividexK2;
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

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *         Write task for Prividex 566 Radios.
 *         All Task parameters are optional.
 */
public class Write566Task extends Prividex566Task implements ParametrizedWriteTask, PropertyChangeProvider, DeviceOptionsConsumer {

    private static final Logger LOG = LoggerFactory.getLogger(Prividex566Task.class);

    /**
     * Both arrays are static, so every instance shares them, and the getters below return them
     * without copying.
     */
    static final byte[] appReset = {0};
    static final int[] frames = {1};

    /**
     * DecimalFormat patterns used by getDataToWrite: three decimals for Kc and Kq and four for
     * cost per unit, so 2.5 becomes "2.500" and "2.5000".
     */
    static final String KC_KQ_FORMATSTRING="0.000";
    static final String COST_FORMATSTRING="0.0000";

    /**
     * Property Change Support Implementation begin
     **/
    private final PropertyChangeSupport pcs;

    /**
     * Property Change Support Implementation end
     **/


    /**
     * Section : Commissioning 200
     */
    private String password;
    private Boolean adjustClock = Boolean.FALSE;    // Manual Adjust Clock from HCA
    /**
     * When true, getDataToWrite sends the three cleared fraud records; setDataToWrite sets it only
     * when all three arrive already cleared.
     */
    private Boolean resetFraud = Boolean.FALSE;

    private MeasurementPrinciple measurementPrinciple = MeasurementPrinciple.UNCHANGED;
    private Scale scale = Scale.UNCHANGED;
    /**
     * kc, kq and costPerUnit reach the device only when scale is PRODUCT; with UNIT, fixed values
     * are sent instead and these fields are ignored.
     */
    private Double kc;
    private Double kq;
    private Double costPerUnit;

    /**
     * The date goes to setDateOfLastUpdate, and the LCD table starts with its default items from
     * init.
     */
    public Write566Task(Date lastAction) {
        this.pcs = new PropertyChangeSupport(this);
        init(lastAction);
    }

    /**
     * Same as the single-argument constructor, but first stores the given status in the inherited
     * field.
     */
    public Write566Task(Date lastAction, TaskStatus status) {
        this.pcs = new PropertyChangeSupport(this);
        this.status = status;
        init(lastAction);
    }

    /**
     * lcdConfig is declared further down, but all field initializers run before any constructor
     * body, so it already holds an empty configuration here.
     */
    private void init(Date lastAction) {
        setDateOfLastUpdate(lastAction);
        // enabled all menu items for default
        for (Menu566 option: Menu566.values()) {
            // DISABLE and DISPLAY_OFF never become selectable items; in this class DISPLAY_OFF is
            // written only by getLcdConfigRecords when the mode is OFF.
            if ((option == Menu566.DISABLE) || (option == Menu566.DISPLAY_OFF))
                continue;
            // Each item starts with the default display time and the menu value that
            // getLcdConfigRecords later writes as its byte.
            lcdConfig.addAvailableItem(option.getId(), LcdConfiguration.DEFAULT_DISPLAY_TIME, option.getValue());
        }
        // ERRORS & VALUES are mandatory and cannot be disabled
        lcdConfig.setKeyMandatory(Menu566.ERRORS.getId());
        lcdConfig.setKeyMandatory(Menu566.VALUES.getId());
    }


    /**
     *
     * @return The reset packet to initiate communication
     */
    @Override
    public byte[] getApplicationReset() {
        // The same static array is returned to every task, so callers must not modify it.
        return appReset;
    }

    /**
     *
     * @return All the frames required complete the query for the device.
     */
    @Override
    public int[] getFrames() {
        return frames;
    }

    /**
     * Property Change Support Implementation begin
     **/
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners registered here receive the ProductScaleSelected, HasStartCountingDate and
        // HasTwoPeriods events fired by the ui* methods.
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Property Change Support Implementation end
     **/

    @TaskParam(header="key.commissioning", value="key.password", section = 200, hpos = 0)
    public void setPassword(@UiControl(type= UiType.STRING, minValue = "1", maxValue = "8") String password) {
        // The 1 to 8 character bounds and the digit filter are declared for the UI; this setter
        // stores the value as given. Any non-null value also stops setOptions from replacing it
        // with the default password.
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPasswordController(UiController ctrl) {
        // Restricts UI entry for the password field to the digits 0-9.
        ctrl.setAllowedCharacters("0-9");
    }

    @TaskParam(value = "key.adjustdeviceclock", section = 202, hpos = 0)
    public void setAdjustClock(@UiControl(type = UiType.BOOLEAN) Boolean adjustClock) {
        // A null here behaves like false, because getDataToWrite checks for null before unboxing.
        this.adjustClock = adjustClock;
    }

    public Boolean getAdjustClock() {
        return adjustClock;
    }

    @TaskParam(value = "key.resetfraud", section = 203, hpos = 0)
    public void setResetFraud(@UiControl(type = UiType.BOOLEAN) Boolean resetFraud) {
        // Like adjustClock, a null value is treated as false when the records are built.
        this.resetFraud = resetFraud;
    }

    public Boolean getResetFraud() {
        return resetFraud;
    }

    @TaskParam(value = "key.measuringprinciple", section = 204, hpos = 0)
    public void setMeasuringPrinciple(@UiControl(type = UiType.ENUM) MeasurementPrinciple measuringPrinciple) {
        // UNCHANGED means no measurement-principle record is written.
        this.measurementPrinciple = measuringPrinciple;
    }

    public MeasurementPrinciple getMeasuringPrinciple() {
        return measurementPrinciple;
    }

    @TaskParam(value = "key.scale", section = 200, hpos = 10)
    public void setScale(@UiControl(type = UiType.ENUM) Scale scale) {
        // Plain setter: unlike uiScale it fires no event, so the Kc, Kq and cost fields are not
        // re-enabled or disabled by it.
        this.scale = scale;
    }

    public Scale getScale() {
        return this.scale;
    }

    public void uiScale(Scale scale) {
        // The event carries the old and new "is PRODUCT" flags and is fired before the field
        // changes. PropertyChangeSupport does not fire when both flags are equal, so a change from
        // UNIT to UNCHANGED sends nothing.
        pcs.firePropertyChange("ProductScaleSelected", this.scale == Scale.PRODUCT, scale == Scale.PRODUCT);
        this.scale = scale;
    }

    @TaskParam(value = "key.kc", section = 202, hpos = 10, enabledEvent = "ProductScaleSelected")
    public void setKc(@UiControl(type = UiType.DOUBLE, minValue = "0.001", maxValue = "10.0", stepValue = "0.001") Double kc) {
        // Stored as given; it is written only when scale is PRODUCT, formatted to three decimals,
        // so 0.1234 is sent as "0.123".
        this.kc = kc;
    }

    public Double getKc() {
        return kc;
    }

    public Boolean isEnabledKc() {
        // Gives the initial enabled state of the Kc field, the same flag that the
        // ProductScaleSelected event later carries.
        return scale == Scale.PRODUCT;
    }

    @TaskParam(value = "key.kq", section = 203, hpos = 10, enabledEvent = "ProductScaleSelected")
    public void setKq(@UiControl(type = UiType.DOUBLE, minValue = "0.001", maxValue = "100.0", stepValue = "0.001") Double kq) {
        // Like kc: written only with PRODUCT scale, to three decimals.
        this.kq = kq;
    }

    public Double getKq() {
        return kq;
    }

    public Boolean isEnabledKq() {
        return scale == Scale.PRODUCT;
    }

    @TaskParam(value = "key.costperunit", section = 204, hpos = 10, enabledEvent = "ProductScaleSelected")
    public void setCostPerUnit(@UiControl(type = UiType.DOUBLE, formatPattern = "0.0000", minValue = "0.0", maxValue = "10.0", stepValue = "0.0001") Double costPerUnit) {
        // Written only with PRODUCT scale, using the four-decimal pattern, so 0.5 is sent as
        // "0.5000".
        this.costPerUnit = costPerUnit;
    }

    public Double getCostPerUnit() {
        return costPerUnit;
    }

    public Boolean isEnabledCostPerUnit() {
        return scale == Scale.PRODUCT;
    }

    /**
     *
     * Section : Counting, Seasons 300
     */
    private Date setDay = null;
    /**
     * YesNo fields start at UNCHANGED, which getDataToWrite treats as "send nothing".
     */
    private YesNo resetTotalizer = YesNo.UNCHANGED;
    private YesNo skipNextSetDay = YesNo.UNCHANGED;
    /**
     * Works together with startCountingDate: YES with a date writes that date, while NO writes the
     * cleared date "2000-01-01".
     */
    private YesNo hasStartCountingDate = YesNo.UNCHANGED;
    private Date startCountingDate;
    /**
     * NO clears both season dates; YES writes whichever of the summer and winter dates is set,
     * plus the suppress flag.
     */
    private YesNo hasTwoPeriods = YesNo.UNCHANGED;
    private Date startSummerDate;
    private Date startWinterDate;
    private YesNo suppressSummerCounting = YesNo.UNCHANGED;

    @TaskParam(header = "key.counting", value = "key.setday", section = 300, hpos = 0)
    public void setSetDay(@UiControl(type = UiType.SET_DAY) Date setDay) {
        // Null means no set-day record is written.
        this.setDay = setDay;
    }

    public Date getSetDay() {
        return setDay;
    }

    @TaskParam(value = "key.resettotalizer", section = 301, hpos = 0)
    public void setResetTotalizer(@UiControl(type = UiType.ENUM) YesNo resetTotalizer) {
        this.resetTotalizer = resetTotalizer;
    }

    public YesNo getResetTotalizer() {
        return resetTotalizer;
    }

    @TaskParam(value = "key.skipnextsetday", section = 302, hpos = 0)
    public void setSkipNextSetDay(@UiControl(type = UiType.ENUM) YesNo skipNextSetDay) {
        this.skipNextSetDay = skipNextSetDay;
    }

    public YesNo getSkipNextSetDay() {
        return skipNextSetDay;
    }

    @TaskParam(value = "key.startcountingdate", section = 303, hpos = 0)
    public void setHasStartCountingDate(@UiControl(type = UiType.ENUM) YesNo hasStartCountingDate) {
        this.hasStartCountingDate = hasStartCountingDate;
    }

    public YesNo getHasStartCountingDate() {
        return hasStartCountingDate;
    }


    public void uiHasStartCountingDate(YesNo hasStartCountingDate) {
        // Same pattern as uiScale; the event name matches the enabledEvent on
        // setStartCountingDate.
        pcs.firePropertyChange("HasStartCountingDate", this.hasStartCountingDate == YesNo.YES, hasStartCountingDate == YesNo.YES);
        this.hasStartCountingDate = hasStartCountingDate;
    }

    @TaskParam(section = 304, hpos = 0, enabledEvent = "HasStartCountingDate")
    public void setStartCountingDate(@UiControl(type = UiType.DATE) Date startCountingDate) {
        // Used only when hasStartCountingDate is YES. With YES and a null date, getDataToWrite
        // falls back to the cleared date "2000-01-01".
        this.startCountingDate = startCountingDate;
    }

    public Date getStartCountingDate() {
        return startCountingDate;
    }

    public Boolean isEnabledStartCountingDate() {
        // Initial enabled state of the start date field, matching the HasStartCountingDate event
        // flag.
        return hasStartCountingDate == YesNo.YES;
    }

    @TaskParam(value = "key.twoperiods", section = 300, hpos = 10)
    public void setHasTwoPeriods(@UiControl(type = UiType.ENUM) YesNo hasTwoPeriods) {
        this.hasTwoPeriods = hasTwoPeriods;
    }

    public YesNo getHasTwoPeriods() {
        return hasTwoPeriods;
    }

    public void uiHasTwoPeriods(YesNo hasTwoPeriods) {
        // One event drives the summer date, winter date and suppress fields, which all name
        // HasTwoPeriods as their enabledEvent.
        pcs.firePropertyChange("HasTwoPeriods", this.hasTwoPeriods == YesNo.YES, hasTwoPeriods == YesNo.YES);
        this.hasTwoPeriods = hasTwoPeriods;
    }

    @TaskParam(value = "key.summerstart", section = 301, hpos = 10, enabledEvent = "HasTwoPeriods")
    public void setStartSummerDate(@UiControl(type = UiType.DATE) Date startSummerDate) {
        // Written only when hasTwoPeriods is YES and this date is non-null.
        this.startSummerDate = startSummerDate;
    }

    public Date getStartSummerDate() {
        return startSummerDate;
    }

    public Boolean isEnabledStartSummerDate() {
        return hasTwoPeriods == YesNo.YES;
    }

    @TaskParam(value = "key.winterstart", section = 302, hpos = 10, enabledEvent = "HasTwoPeriods")
    public void setStartWinterDate(@UiControl(type = UiType.DATE) Date startWinterDate) {
        // Same rule as the summer date: written only with YES and a non-null value.
        this.startWinterDate = startWinterDate;
    }

    public Date getStartWinterDate() {
        return startWinterDate;
    }

    public Boolean isEnabledStartWinterDate() {
        return hasTwoPeriods == YesNo.YES;
    }

    @TaskParam(value = "key.suppresssummercounting", section = 303, hpos = 10, enabledEvent = "HasTwoPeriods")
    public void setSuppressSummerCounting(@UiControl(type = UiType.ENUM) YesNo suppressSummerCounting) {
        // Written only when hasTwoPeriods is YES; with NO or UNCHANGED this choice is dropped.
        this.suppressSummerCounting = suppressSummerCounting;
    }

    public YesNo getSuppressSummerCounting() {
        return suppressSummerCounting;
    }

    public Boolean isEnabledSuppressSummerCounting() {
        return hasTwoPeriods == YesNo.YES;
    }


    /**
     * Section : Service 400
     */
    enum RadioActivityCalendar implements MbusEnum {
        /**
         * UNCHANGED carries -1, which getDataToWrite never sends because it skips UNCHANGED.
         */
        @TranslationKey("<Unchanged>")
        UNCHANGED("unchanged", -1),
        /**
         * Each further constant sets one more low bit in the same byte of the 64-bit value: 0x01,
         * 0x03, 0x07, up to 0xFF for ALWAYS.
         */
        @TranslationKey("From 1st to 4th of month")
        FIRSTTO04TH("1stto4thofmonth", 0x0001000000000000L),
        @TranslationKey("From 1st to 8th of month")
        FIRSTTO08TH("1stto8thofmonth", 0x0003000000000000L),
        @TranslationKey("From 1st to 12th of month")
        FIRSTTO12TH("1stto12thofmonth", 0x0007000000000000L),
        @TranslationKey("From 1st to 16th of month")
        FIRSTTO16TH("1stto16thofmonth", 0x000F000000000000L),
        @TranslationKey("From 1st to 20th of month")
        FIRSTTO20TH("1stto20thofmonth", 0x001F000000000000L),
        @TranslationKey("From 1st to 24th of month")
        FIRSTTO24TH("1stto24thofmonth", 0x003F000000000000L),
        @TranslationKey("From 1st to 28th of month")
        FIRSTTO28TH("1stto28thofmonth", 0x007F000000000000L),
        @TranslationKey("Always")
        ALWAYS("always", 0x00FF000000000000L);

        private String id;
        private long value;
        /**
         * This lookup is built once from every constant, including UNCHANGED under -1. fromValue
         * returns UNCHANGED for any value not listed here.
         */
        private static Map<Long, RadioActivityCalendar> map = new HashMap<>();

        static { for (RadioActivityCalendar enumValue : RadioActivityCalendar.values())
                    { map.put(enumValue.value, enumValue); }
        }

        private RadioActivityCalendar(final String s, final long value) {
            id = s;
            this.value = value;
        }

        public static RadioActivityCalendar fromValue(long value) {
            return map.getOrDefault(value, UNCHANGED);
        }

        public String getId() {
            return id;
        }

        @Override
        public long getValue() {
            return value;
        }
    }

    /**
     * UNCHANGED writes no radio calendar record.
     */
    private RadioActivityCalendar enableRadio = RadioActivityCalendar.UNCHANGED;
    private YesNo enableEncryption = YesNo.UNCHANGED;
    /**
     * aesKey and newPassword are sent as given whenever they are non-null; null leaves the device
     * values alone.
     */
    private String aesKey = null;
    private String newPassword = null;

    @TaskParam(header = "key.service", value = "key.radioenabled", section = 400, hpos = 0)
    public void setEnableRadio(@UiControl(type = UiType.ENUM) RadioActivityCalendar enableRadio) {
        this.enableRadio = enableRadio;
    }

    public RadioActivityCalendar getEnableRadio() {
        return enableRadio;
    }

    @TaskParam(value = "key.encryptionenabled", section = 401, hpos = 0)
    public void setEnableEncryption(@UiControl(type = UiType.ENUM) YesNo enableEncryption) {
        this.enableEncryption = enableEncryption;
    }

    public YesNo getEnableEncryption() {
        return enableEncryption;
    }

    @TaskParam(value = "key.aeskey", section = 402, hpos = 0)
    public void setAesKey(@UiControl(type = UiType.AES_KEY, maxValue = "32") String aesKey) {
        // The UI limits the key to 32 characters; this setter stores it unchanged.
        this.aesKey = aesKey;
    }

    public String getAesKey() {
        return aesKey;
    }

    @TaskParam(value = "key.newpassword", section = 403, hpos = 0)
    public void setNewPassword(@UiControl(type= UiType.STRING, minValue = "1", maxValue = "8") String newPassword) {
        // Like the password, it is stored without checks; a non-null value is sent as the new
        // installer password.
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPasswordController(UiController ctrl) {
        ctrl.setAllowedCharacters("0-9");
    }


    /**
     * Section : LCD Displays
     */

    private LcdConfiguration lcdConfig = new LcdConfiguration();

    @TaskParam(header="key.lcd", section = 550, hpos = -1)
    @UiLcdConfiguration(valueType = UiLcdConfiguration.ValueMode.NumberSpinner, maxEntries = "16")
    public void setLcdConfiguration(@UiControl(type= UiType.LCD_CONFIG) LcdConfiguration lcdConfig) {
        // Replacing the configuration drops the default items and mandatory keys set up by init on
        // the old object. A null value makes getDataToWrite skip the LCD record.
        this.lcdConfig = lcdConfig;
    }

    public LcdConfiguration getLcdConfiguration() {
        return lcdConfig;
    }

    /**
     * return a byte array for a hex string like this "1A2B3C"
     * @param hexString
     * @return
     */
    private byte[] hexToBytes(String hexString) {
        // Two hex digits make one byte, so an odd trailing digit is ignored: "ff00" gives {-1, 0}.
        // A non-hex pair throws NumberFormatException.
        byte[] readBack = new byte[hexString.length()/2];
        for (int i=0; i< (hexString.length()/2); i++) {
            int idx = i * 2;
            // parseInt yields 0 to 255, and the cast keeps the low eight bits, so 255 becomes -1.
            int val = Integer.parseInt(hexString.substring(idx, idx+2), 16);
            readBack[i] = (byte) val;
        }
        return readBack;
    }

    /**
     * return hex string like this "1A2B3C" for bytes = bytes[]
     * @param bytes
     * @return
     */
    private String bytesToHexString(byte bytes[]) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char[] hexDigits = new char[2];
            // The shift works on a sign-extended int, so the mask is needed: for byte -1, -1 >> 4
            // is -1, and & 0xF gives 15, which is 'f'. forDigit returns lowercase letters.
            hexDigits[0] = Character.forDigit((bytes[i] >> 4) & 0xF, 16);
            hexDigits[1] = Character.forDigit((bytes[i] & 0xF), 16);
            result.append(new String(hexDigits));
        }
        return result.toString();
    }

    /**
     * Rebuilds lcdConfig from a read-back LCD_SEQUENCE record. Each byte pair is a menu value and
     * its display time, and the mode is inferred from the first pair.
     */
    private void parseLcdConfigRecords(IMbusRecord lcdSequence) {
        byte[] readBack = new byte[32];
        try {
            // the lcd sequence is read back as a hex string
            readBack = hexToBytes((String)lcdSequence.getValueAsObject());
        } catch(Exception e){
            LOG.error("Can't cast Object to Array", e);
            // The error is logged and rethrown, so a bad record ends setDataToWrite, leaving any
            // fields from earlier records already updated.
            throw e;
        }

        // reset lcd config
        lcdConfig.unselectAll();

        // Steps over pairs. A first byte of 0xFF, the empty slot written by getLcdConfigRecords,
        // or of 0 selects no item.
        for (int i=0; i<readBack.length; i=i+2) {
            if (readBack[i] == (byte)0xFF || readBack[i] == 0)
                continue;
            Menu566 itemEntry = Menu566.fromValue(readBack[i]);
            // The second byte of the pair becomes the item's display time.
            lcdConfig.selectItem(itemEntry.getId(), readBack[i+1]);
        }

        // Bytes are signed, so an unused first slot (0xFF) reads as -1: it matches neither > 0
        // branch and the mode becomes UNCHANGED. Example: a first pair of 0x05, 0x00 gives ON, and
        // 0x05, 0x0A gives ON_ROLLING.
        if (readBack[0] == 0)
            lcdConfig.setMode(LcdConfiguration.LcdMode.OFF);
        else if ((readBack[0] > 0) && (readBack[1] == 0))
            lcdConfig.setMode(LcdConfiguration.LcdMode.ON);
        else if ((readBack[0] > 0) && (readBack[1] > 0))
            lcdConfig.setMode(LcdConfiguration.LcdMode.ON_ROLLING);
        else
            lcdConfig.setMode(LcdConfiguration.LcdMode.UNCHANGED);
    }

    /**
     * Builds the single LCD_SEQUENCE record from lcdConfig, or returns an empty list when the mode
     * is UNCHANGED, so nothing is written.
     */
    private List<MbusRecord> getLcdConfigRecords() {
        List<MbusRecord> result = new ArrayList<> ();

        if (lcdConfig.getMode() == LcdConfiguration.LcdMode.UNCHANGED) {
            return result;
        }

        // 32 bytes hold 16 pairs of menu value and display time, matching maxEntries of 16 on
        // setLcdConfiguration.
        byte[] record = new byte[32];

        int pos = 0;

        // The loop advances i twice per pass, so every pair starts as 0xFF, 0x00, an empty slot
        // that parseLcdConfigRecords skips.
        for (int i=0; i<record.length; i++) {
            record[i] = (byte)0xFF; i++;
            record[i] = (byte)0x00;
        }

        // mode OFF ?
        if ( lcdConfig.getMode() == LcdConfiguration.LcdMode.OFF)
            record[0] = (byte)(int)Menu566.DISPLAY_OFF.getValue();

        // use selected items to build lcd sequence array
        for ( LcdConfiguration.Item item : lcdConfig.getSelectedItems() ) {
            // mode OFF ?
            if ( lcdConfig.getMode() == LcdConfiguration.LcdMode.OFF)
                record[pos] = (byte)(int)Menu566.DISPLAY_OFF.getValue();
            else
                record[pos] = (byte)(int)item.getValue();

            // Mode ON writes a zero time for every item, which parseLcdConfigRecords reads back as
            // ON; other modes keep each item's own time.
            if ( lcdConfig.getMode() == LcdConfiguration.LcdMode.ON)
                record[pos+1] = (byte)0;
            else
            {
                // A Byte is cast directly. Anything else is unboxed as an Integer and cut to its
                // low eight bits, so 300 would become 44.
                record[pos+1] = (item.getTime() instanceof Byte) ? (byte)item.getTime() : (byte)(int)item.getTime();
            }
            // Items are packed from the front in selection order; the slots after the last item
            // keep their 0xFF, 0x00 fill.
            pos += 2;
        }

        // the lcd sequence is written as a hex string
        String hexString = bytesToHexString(record);
        // Example: an ON_ROLLING item with value 0x05 and time 10 starts the string with "050a",
        // and each unused pair adds "ff00".
        result.add(new MbusRecord(MetadataRecord.LCD_SEQUENCE_K2.getKey(), hexString));

        return result;
    }

    /**
     * Configuration options stored locally.
     **/

    public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
        // Collects the fraud keys that arrived with cleared values; resetFraud is set only if all
        // three are present.
        Set<IMbusKey> resetFraudKeys = new HashSet<>();
        for (IMbusRecord record : dataToWrite) {
            // Records are matched by key in one chain, so each record sets at most one field and
            // unknown keys are ignored.
            if (record.getKey().equals(MetadataRecord.INSTALLER_PASSWORD_K2.getKey())) {
                password = record.getValueAsString();
            } else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_HCA.getKey())) {
                // The record's value is not inspected; its presence alone turns on adjustClock.
                adjustClock = true;
            } else if ((record.getKey().equals(MetadataRecord.FRAUD_DURATION_HCA.getKey()) && record.getValueAsLong() == 0) ||
                    (record.getKey().equals(MetadataRecord.FRAUD_COUNTER_K2.getKey()) && record.getValueAsLong() == 0) ||
                    (record.getKey().equals(MetadataRecord.LAST_FRAUD_DATE_K2.getKey()) && "2000-01-01".equals(record.getValueAsString()))) {
                // If all three are 0 (no fraud data), then reset fraud.
                resetFraudKeys.add(record.getKey());
            } else if (record.getKey().equals(MetadataRecord.PRODUCT_SCALE_K2.getKey())) {
                // Any non-zero value counts as PRODUCT.
                scale = (record.getValueAsLong() == 0) ? Scale.UNIT : Scale.PRODUCT;
            } else if (record.getKey().equals(MetadataRecord.KC_K2.getKey())) {
                kc = record.getValueAsDouble();
            } else if (record.getKey().equals(MetadataRecord.KQ_K2.getKey())) {
                kq = record.getValueAsDouble();
            } else if (record.getKey().equals(MetadataRecord.COST_PER_UNIT_K2.getKey())) {
                costPerUnit = record.getValueAsDouble();
            } else if (record.getKey().equals(MetadataRecord.SET_DAY_K2.getKey())) {
                setDay = record.getValueAsDate();
            } else if (record.getKey().equals(MetadataRecord.AUTO_RESET_TOTALIZER_K2.getKey())) {
                // resetTotalizer, skipNextSetDay, suppressSummerCounting and enableEncryption are
                // all mapped from the numeric value through YesNo.fromValue.
                resetTotalizer = YesNo.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.SKIP_SET_DAY_K2.getKey())) {
                skipNextSetDay = YesNo.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.START_COUNTING_DATE_K2.getKey())) {
                // Exactly "2000-01-01" means no start date. Any other string sets YES and takes
                // the date from the record.
                hasStartCountingDate = record.getValueAsString().equals("2000-01-01") ? YesNo.NO : YesNo.YES;
                if (hasStartCountingDate == YesNo.YES) {
                    startCountingDate = record.getValueAsDate();
                }
            } else if (record.getKey().equals(MetadataRecord.START_DATE_SUMMER_K2.getKey())) {
                startSummerDate = record.getValueAsDate();
            } else if (record.getKey().equals(MetadataRecord.START_DATE_WINTER_K2.getKey())) {
                startWinterDate = record.getValueAsDate();
            } else if (record.getKey().equals(MetadataRecord.SUPPRESS_COUNTING_SUMMER_K2.getKey())) {
                suppressSummerCounting = YesNo.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.RADIO_CALENDAR_K2.getKey())) {
                // An unlisted calendar value gives UNCHANGED here, so getDataToWrite leaves the
                // device's calendar as it is.
                enableRadio = RadioActivityCalendar.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.ENCRYPTION_K2.getKey())) {
                enableEncryption = YesNo.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(MetadataRecord.AES128_KEY_K2.getKey())) {
                aesKey = record.getValueAsString();
            } else if (record.getKey().equals(MetadataRecord.NEW_INSTALLER_PASSWORD_K2.getKey())) {
                newPassword = record.getValueAsString();
            } else if (record.getKey().equals(MetadataRecord.LCD_SEQUENCE_K2.getKey())) {
                // May throw on a malformed sequence; see parseLcdConfigRecords.
                parseLcdConfigRecords(record);
            }
        }
        // Checked after the loop because the three fraud records can arrive in any order.
        if (resetFraudKeys.containsAll(Arrays.asList(
                MetadataRecord.FRAUD_DURATION_HCA.getKey(),
                MetadataRecord.FRAUD_COUNTER_K2.getKey(),
                MetadataRecord.LAST_FRAUD_DATE_K2.getKey()))) {
            resetFraud = true;
        }

        // Both dates must have arrived, otherwise hasTwoPeriods keeps its value. Equal dates mean
        // NO; since a NO choice writes the same cleared date to both, it reads back as NO.
        if (startSummerDate != null && startWinterDate != null) {
            hasTwoPeriods = startSummerDate.compareTo(startWinterDate) != 0 ? YesNo.YES : YesNo.NO;
        }
    }


    /**
     * Note that not all properties need send a value. Anything which
     * is left set to null or uninitialized by the user should be skipped
     * to avoid overriding existing values.
     *
     * @return a list of IMBusRecord-s which will be written to the device.
     */
    public Collection<IMbusRecord> getDataToWrite() {
        // Records are added in section order: commissioning, counting and seasons, service, then
        // LCD.
        List<IMbusRecord> ret = new ArrayList<IMbusRecord>();

        /** Section Commissioning 200 **/
        if (password != null) {
            ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_K2.getKey(), password));
        }
        if (adjustClock != null && adjustClock) {
            // Sent with an empty-string value; setDataToWrite likewise ignores the value of this
            // key.
            ret.add(new MbusRecord(MetadataRecord.ADJUST_CLOCK_HCA.getKey(), ""));
        }
        if (resetFraud != null && resetFraud) {
            // These three cleared values are exactly what setDataToWrite needs to set resetFraud
            // again, so the choice survives reloading.
            ret.add(new MbusRecord(MetadataRecord.FRAUD_DURATION_HCA.getKey(), 0));
            ret.add(new MbusRecord(MetadataRecord.FRAUD_COUNTER_K2.getKey(), 0));
            ret.add(new MbusRecord(MetadataRecord.LAST_FRAUD_DATE_K2.getKey(), "2000-01-01"));
        }
        if (measurementPrinciple != MeasurementPrinciple.UNCHANGED) {
            // The enum's value is written as the measurement principle.
            ret.add(new MbusRecord(MetadataRecord.MEASUREMENT_PRINCIPLE_HCA.getKey(), measurementPrinciple.getValue()));
        }
        if (scale != null && scale != Scale.UNCHANGED) {
            // UNIT writes fixed values and ignores kc, kq and costPerUnit: Kc and Kq of 1.0,
            // product scale NO and cost 0.0.
            if (scale == Scale.UNIT) {
                ret.add(new MbusRecord(MetadataRecord.KC_K2.getKey(), 1.0D));
                ret.add(new MbusRecord(MetadataRecord.KQ_K2.getKey(), 1.0D));
                ret.add(new MbusRecord(MetadataRecord.PRODUCT_SCALE_K2.getKey(), YesNo.NO.getValue()));
                ret.add(new MbusRecord(MetadataRecord.COST_PER_UNIT_K2.getKey(), 0.0D));
            } else if (scale == Scale.PRODUCT) {
                // The numbers are sent as formatted strings. For example, 0.1234 gives "0.123" for
                // Kc and Kq, and "0.1234" for the cost, always with a decimal point, whatever the
                // default locale. A null kc, kq or costPerUnit is not written, so the device keeps
                // its value.
                DecimalFormat df = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT));
                df.applyPattern(KC_KQ_FORMATSTRING);
                if (kc != null)
                    ret.add(new MbusRecord(MetadataRecord.KC_K2.getKey(), df.format(kc)));
                if (kq != null)
                    ret.add(new MbusRecord(MetadataRecord.KQ_K2.getKey(), df.format(kq)));
                // The product-scale flag is written even if all three numbers are null.
                ret.add(new MbusRecord(MetadataRecord.PRODUCT_SCALE_K2.getKey(), YesNo.YES.getValue()));
                // The same DecimalFormat is reused with its pattern switched to four decimals for
                // the cost.
                df.applyPattern(COST_FORMATSTRING);
                if (costPerUnit != null)
                    ret.add(new MbusRecord(MetadataRecord.COST_PER_UNIT_K2.getKey(), df.format(costPerUnit)));
            }
        }

        /** Section Counting, Seasons 300 **/
        if (setDay != null) {
            // Chosen dates are wrapped in MbusDate, while the cleared dates below are sent as the
            // plain string "2000-01-01".
            ret.add(new MbusRecord(MetadataRecord.SET_DAY_K2.getKey(), new MbusDate(setDay)));
        }
        // UNCHANGED is skipped; YES or NO is written as its numeric value.
        if (resetTotalizer != YesNo.UNCHANGED) {
            ret.add(new MbusRecord(MetadataRecord.AUTO_RESET_TOTALIZER_K2.getKey(), resetTotalizer.getValue()));
        }
        if (skipNextSetDay != YesNo.UNCHANGED) {
            ret.add(new MbusRecord(MetadataRecord.SKIP_SET_DAY_K2.getKey(), skipNextSetDay.getValue()));
        }
        // A YES choice needs a date to be written. Otherwise the cleared date "2000-01-01" is
        // sent, unless the choice is UNCHANGED.
        if (hasStartCountingDate == YesNo.YES && startCountingDate != null) {
            ret.add(new MbusRecord(MetadataRecord.START_COUNTING_DATE_K2.getKey(), new MbusDate(startCountingDate)));
        } else if (hasStartCountingDate != YesNo.UNCHANGED) {
            ret.add(new MbusRecord(MetadataRecord.START_COUNTING_DATE_K2.getKey(), "2000-01-01"));
        }
        // NO writes the cleared date to both seasons, no matter what the date fields hold.
        if (hasTwoPeriods == YesNo.NO) {
            ret.add(new MbusRecord(MetadataRecord.START_DATE_SUMMER_K2.getKey(), "2000-01-01"));
            ret.add(new MbusRecord(MetadataRecord.START_DATE_WINTER_K2.getKey(), "2000-01-01"));
        } else if (hasTwoPeriods == YesNo.YES) {
            // With YES, a season date left empty is not written, so the device keeps its value.
            if (startSummerDate != null)
                ret.add(new MbusRecord(MetadataRecord.START_DATE_SUMMER_K2.getKey(), new MbusDate(startSummerDate)));
            if (startWinterDate != null)
                ret.add(new MbusRecord(MetadataRecord.START_DATE_WINTER_K2.getKey(), new MbusDate(startWinterDate)));
            // The suppress-summer flag is only written when two periods are chosen.
            if (suppressSummerCounting != YesNo.UNCHANGED) {
                ret.add(new MbusRecord(MetadataRecord.SUPPRESS_COUNTING_SUMMER_K2.getKey(), suppressSummerCounting.getValue()));
            }
        }

        /** Section Service 400 **/
        if (enableRadio != RadioActivityCalendar.UNCHANGED) {
            // UNCHANGED's -1 is never sent, since that case is skipped.
            ret.add(new MbusRecord(MetadataRecord.RADIO_CALENDAR_K2.getKey(), enableRadio.getValue()));
        }
        if (enableEncryption != YesNo.UNCHANGED) {
            ret.add(new MbusRecord(MetadataRecord.ENCRYPTION_K2.getKey(), enableEncryption.getValue()));
        }
        if (aesKey != null) {
            ret.add(new MbusRecord(MetadataRecord.AES128_KEY_K2.getKey(), aesKey));
        }
        if (newPassword != null) {
            ret.add(new MbusRecord(MetadataRecord.NEW_INSTALLER_PASSWORD_K2.getKey(), newPassword));
        }

        /** Section LCD Displays **/
        if (lcdConfig != null) {
            // Adds one record or none, depending on the LCD mode.
            ret.addAll(getLcdConfigRecords());
        }

        return ret;
    }

    @Override
    public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
        // The parent handles the decoded records first, then the same records fill this task's
        // fields; synchronized keeps two calls on the same task from interleaving.
        super.setMbusRecords(decoded, rxTime);
        setDataToWrite(decoded);
    }

    /**
     * Encodes the write task for writing when returning the configuration to the list.
     * @return records to encode for writing
     */
    @Override
    public RecordHashSet getMbusRecords() {
        // Built fresh from the fields on each call, so it reflects setter changes made since the
        // records were loaded.
        return new RecordHashSet(getDataToWrite());
    }
      /**
     * This method is used by the readout task to determine which
     * interface is needed for this particular write task.
     * @return the value of the mbus:agent header that this task is designed to process
     */
    @Override
    public String getAgent() {
        return "http://www.prividex.com/Son566-param";
    }

    /**
     * This method is used by the write task to determine which
     * protocol will be used for handling this device.
     *
     * @return The IWriteSession responsible for interacting with the device.
     */
    @Override
    public WriteSession getSession(Transport transport, byte [] identificationNumber) {
        // Each call creates a new PrividexK2 session bound to the given transport and
        // identification number.
        return new PrividexK2(transport, identificationNumber);
    }

    /**
     * This method is called when a new parameter set needs to be persisted to the database.
     *
     * @return the implemented ICodec to run in encoding mode.
     */
    @Override
    public Encodable getEncoder() {
        // Each call returns a new EncoderK2.
        return new EncoderK2();
    }

    /**
     * This method is called when the final encoding of the parameters is run.
     *
     * @return the implemented ICodec to run in final encoding mode.
     */
    @Override
    public Encodable getFinalEncoder() {
        // Each call returns a new EncoderK2Final.
        return new EncoderK2Final();
    }

    public void setOptions(Map<String, DeviceOption<?>> options){
        // A password that is already set, whether from the UI or from a password record, is never
        // replaced by the default.
        if (password == null) {
            // A missing option is ignored without a warning.
            DeviceOption<?> pw = options.get("option.password");
            if (pw != null) {
                Object value = pw.getValue();
                // Only a non-empty String is accepted; an empty string or another type logs a
                // warning and leaves password null.
                if (value instanceof String && ((String) value).length() > 0) {
                    // password is a String on write
                    password = (String)value;
                }
                else {
                    LOG.warn("Invalid value stored for default password");
                }
            }
        }
    }

}
