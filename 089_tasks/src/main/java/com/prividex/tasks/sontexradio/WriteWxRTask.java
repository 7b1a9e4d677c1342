/*
 * Holds the editable write parameters shared by the W1 and W2 write tasks and converts them to and
 * from M-Bus records. Decoded records arrive through setMbusRecords, which hands them to the base
 * task and then to setDataToWrite to fill the fields. The UI edits fields through the TaskParam
 * setters, and getDataToWrite turns the current fields back into records, which getMbusRecords
 * returns as a set. Medium, clock, totalizer, mode, passwords, set day, init and fraud flags are
 * fields inherited from the base task. The StartProcess key carries several distinct commands,
 * chosen by its numeric value.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Mode;
import com.prividex.mbuscodec.encoding.metadata.Unit541;
import com.prividex.mbuscodec.encoding.metadata.YesNo;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.impl.EncoderGenericFinal;
import com.prividex.tasks.supercomw1.W1Encoder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class WriteWxRTask
    extends Write58xServiceBaseTask {

    /**
     * Keys for records not covered by MetadataRecord; the StartProcess key is shared by the mode,
     * reset-fraud and reset-set-day commands.
     */
    private static final MbusKey ENCRYPTION_ENABLED_KEY = new MbusKey("EncryptionEnabled-0-0-0-0");
    private static final MbusKey WATERMETER_ID_KEY = new MbusKey("IdentificationNumber-1-0-0-0");
    private static final MbusKey SECURITY_KEY_KEY = new MbusKey("SecurityKey-0-0-0-0");
    private static final MbusKey START_PROCESS_KEY = new MbusKey("StartProcess-0-0-0-0");

    /**
     * UNCHANGED means no encryption record is written.
     */
    private YesNo encryptionEnabled = YesNo.UNCHANGED;
    private String aesKey;
    private Boolean resetSetDayValue;
    private String identificationNumber;
    /**
     * Formats volumes for the totalizer and monthly-value records; it is configured in the
     * constructor.
     */
    private DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();

    public WriteWxRTask(Date lastAction, TaskStatus status) {
        super(lastAction, status);
        // Starts from the default locale, then forces '.' as the separator, turns off grouping and
        // fixes three decimals, so 1234.5 is written as "1234.500".
        final DecimalFormatSymbols sym = decimalFormat.getDecimalFormatSymbols();
        sym.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(sym);
        decimalFormat.setGroupingUsed(false);
        decimalFormat.applyPattern("0.000");
    }

    @Override
    public Encodable getEncoder() {
        // Every subclass, W2 included, encodes with W1Encoder.
        return new W1Encoder();
    }

    @Override
    public Encodable getFinalEncoder() {
        return new EncoderGenericFinal();
    }

    @TaskParam(value = "key.watermeteridentification", section = 202, hpos = 0, template = false)
    public void setIdentificationNumber(@UiControl(type = UiType.STRING) String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumberController(final UiController ctrl) {
        // Limits UI input to at most eight digits, matching the 1 to 8 character check in
        // getDataToWrite.
        ctrl.setMaxLength(8);
        ctrl.setAllowedCharacters("0-9");
    }

    @TaskParam(header = "key.service", value = "key.encryptionenabled", section = 400, hpos = -1)
    public void setEncryptionEnabled(@UiControl(type = UiType.ENUM) YesNo encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    public YesNo getEncryptionEnabled() {
        return this.encryptionEnabled;
    }

    @TaskParam(value = "key.aeskey", section = 401, hpos = -1)
    public void setAesKey(@UiControl(type = UiType.AES_KEY, maxValue = "32") String aesKey) {
        this.aesKey = aesKey;
    }

    public String getAesKey() {
        return this.aesKey;
    }

    @TaskParam(value = "key.initmonthlyvalues", section = 303, hpos = -1, enabledEvent = "ShowResetMonthlyValues")
    @Override
    public void setInitValues(@UiControl(type = UiType.BOOLEAN) Boolean initValues) {
        super.setInitValues(initValues);
    }

    @Override
    public Boolean getInitValues() {
        return super.getInitValues();
    }

    /**
     * Delegates to the base task's totalizer-changed check.
     */
    public boolean isEnabledInitValues() {
        return isTotalizerChanged();
    }

    @TaskParam(value = "key.resetfraudandmagnetic", section = 304, hpos = -1, enabledEvent = "ShowServiceParameters")
    @Override
    public void setResetFraud(@UiControl(type = UiType.BOOLEAN) Boolean resetFraud) {
        super.setResetFraud(resetFraud);
    }

    @Override
    public Boolean getResetFraud() {
        return super.getResetFraud();
    }

    @TaskParam(value = "key.resettotalizer", section = 305, hpos = -1, enabledEvent = "ShowServiceParameters")
    public void setResetSetDayValue(@UiControl(type = UiType.BOOLEAN) Boolean resetSetDayValue) {
        this.resetSetDayValue = resetSetDayValue;
    }

    public Boolean getResetSetDayValue() {
        return this.resetSetDayValue;
    }

    @Override
    public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
        // Only the totalizer is reset before parsing, so a record set without a totalizer leaves
        // it NaN and nothing is written for it. The other fields keep values from earlier calls or
        // UI edits unless a matching record overrides them.
        initialValue = Double.NaN;
        for (IMbusRecord record : dataToWrite) {
            if (record.getKey().equals(MetadataRecord.MEDIUM_58x.getKey())) {
                // Falls back to UNCHANGED when no SelectMedium has the decoded device type, so an
                // unknown medium is not written back.
                medium = SelectMedium.UNCHANGED;
                final Medium mediumCandidate = Medium.fromValue(record.getValueAsLong());
                for (SelectMedium m : SelectMedium.values()) {
                    if (m.getDeviceType().equals(mediumCandidate)) {
                        medium = m;
                        break;
                    }
                }
            } else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_58x.getKey())) {
                // The presence of the record alone sets the flag and its value is ignored, as for
                // the monthly-values record below.
                adjustClock = true;
            } else if (record.getKey().equals(MetadataRecord.TOTALIZER_58x.getKey())) {
                try {
                    initialValue = record.getValueAsDouble();
                } catch (NumberFormatException e) {
                    // A totalizer that cannot be parsed counts as absent.
                    initialValue = Double.NaN;
                }
            } else if (record.getKey().equals(START_PROCESS_KEY) && Long.valueOf(173L).equals(record.getValueAsLong())) {
                operatingMode = Mode.DELIVERY;
            } else if (record.getKey().equals(START_PROCESS_KEY) && Long.valueOf(172L).equals(record.getValueAsLong())) {
                operatingMode = Mode.OPERATING;
            } else if (record.getKey().equals(MetadataRecord.INSTALLER_PASSWORD_58x.getKey())) {
                password = record.getValueAsString();
            } else if (record.getKey().equals(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey())) {
                newPassword = record.getValueAsString();
            } else if (record.getKey().equals(MetadataRecord.SET_DAY_58x.getKey())) {
                setDay = record.getValueAsDate();
            } else if (record.getKey().equals(START_PROCESS_KEY) && Long.valueOf(188L).equals(record.getValueAsLong())) {
                this.resetSetDayValue = true;
            } else if (record.getKey().equals(MetadataRecord.MONTHLY_VALUES_58x.getKey())) {
                initValues = true;
            } else if (record.getKey().equals(START_PROCESS_KEY) && Long.valueOf(183L).equals(record.getValueAsLong())) {
                resetFraud = true;
            } else if (record.getKey().equals(ENCRYPTION_ENABLED_KEY)) {
                encryptionEnabled = YesNo.fromValue(record.getValueAsLong());
            } else if (record.getKey().equals(SECURITY_KEY_KEY)) {
                // Stored through setAesKey; the 32-character rule is applied only when writing.
                setAesKey(record.getValueAsString());
            } else if (record.getKey().equals(WATERMETER_ID_KEY)) {
                identificationNumber = record.getValueAsString();
            }
        }
    }

    @Override
    public void setOptions(Map<String, DeviceOption<?>> options) {
        // Fills the password from device options only when no record has already supplied one.
        final String matchPwStr = "^[0-9]{1,8}$";
        if (this.password == null) {
            final DeviceOption<?> pw = options.get("option.password");
            if (pw != null) {
                final Object value = pw.getValue();
                // The value must be a non-empty string whose trimmed form has 1 to 8 digits, and
                // it is then stored untrimmed, so " 1234 " keeps its spaces. Anything else, such
                // as "abc" or an empty string, gets the eight-zero default. A missing option
                // leaves the password null, so no password record is written.
                if ((value instanceof String) && ((String) value).length() > 0 && ((String) value).trim().matches(matchPwStr)) {
                    this.password = (String) value;
                } else {
                    this.password = "00000000";
                }
            }
        }
    }

    @Override
    public Collection<IMbusRecord> getDataToWrite() {
        // Records are emitted in this fixed order, one per set field. StartProcess can appear up
        // to three times: once for the mode, once for 183 and once for 188.
        final List<IMbusRecord> ret = new ArrayList<IMbusRecord>();
        if (this.medium != null && this.medium != SelectMedium.UNCHANGED) {
            ret.add(new MbusRecord(MetadataRecord.MEDIUM_58x.getKey(), Long.valueOf(this.medium.getValue())));
        }
        if (this.adjustClock != null && this.adjustClock) {
            ret.add(new MbusRecord(MetadataRecord.ADJUST_CLOCK_58x.getKey(), ""));
        }
        if (this.initialValue != null && !Double.isNaN(initialValue)) {
            // Example: an initialValue of 12.5 becomes "12.500" with the cubic-metre unit.
            ret.add(new MbusRecord(MetadataRecord.TOTALIZER_58x.getKey(), decimalFormat.format(initialValue), Unit541.UC_001_M3.getUnit()));
        }
        if (this.operatingMode != null && this.operatingMode != Mode.UNCHANGED) {
            // DELIVERY writes 173; any other mode that is not UNCHANGED writes 172.
            ret.add(new MbusRecord(START_PROCESS_KEY, Mode.DELIVERY.equals(operatingMode) ? 173 : 172));
        }
        if (password != null && password.length() > 0) {
            ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_58x.getKey(), this.password));
        }
        if (this.newPassword != null && this.newPassword.length() > 0) {
            ret.add(new MbusRecord(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey(), this.newPassword));
        }
        if (this.setDay != null) {
            // Date.setYear(100) sets the year to 1900 + 100 = 2000 on the stored Date itself. Only
            // day and month carry meaning, and the field stays changed after this call.
            setDay.setYear(100);
            ret.add(new MbusRecord(MetadataRecord.SET_DAY_58x.getKey(), new MbusDate(setDay)));
        }
        // Monthly values reuse the totalizer figure, so the flag alone writes nothing while the
        // totalizer is NaN.
        if (this.initValues != null && initValues && !getInitialValue().isNaN()) {
            final String initValueStr = decimalFormat.format(getInitialValue());
            ret.add(new MbusRecord(MetadataRecord.MONTHLY_VALUES_58x.getKey(), initValueStr, Unit541.UC_001_M3.getUnit()));
        }
        if (encryptionEnabled != YesNo.UNCHANGED) {
            ret.add(new MbusRecord(ENCRYPTION_ENABLED_KEY, Long.valueOf(encryptionEnabled.getValue())));
        }
        if ((aesKey != null && aesKey.length() == 32)) {
            ret.add(new MbusRecord(SECURITY_KEY_KEY, aesKey));
        }
        if (getResetFraud() != null && getResetFraud()) {
            ret.add(new MbusRecord(START_PROCESS_KEY, 183));
        }
        if (getResetSetDayValue() != null && getResetSetDayValue()) {
            ret.add(new MbusRecord(START_PROCESS_KEY, 188));
        }
        // An identification number that is empty or longer than 8 characters is skipped.
        if (this.identificationNumber != null && this.identificationNumber.length() > 0 && this.identificationNumber.length() <= 8) {
            ret.add(new MbusRecord(WATERMETER_ID_KEY, this.identificationNumber));
        }
        return ret;
    }

    @Override
    public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
        // Base processing runs first, then the same records fill the editable fields; both steps
        // run under this task's lock.
        super.setMbusRecords(decoded, null); // the receive time is not passed on
        setDataToWrite(decoded);
    }

    @Override
    public RecordHashSet getMbusRecords() {
        // Rebuilt from the current fields on each call, so it reflects edits rather than the
        // records last received.
        return new RecordHashSet(getDataToWrite());
    }

    /**
     * @return a hard wired agent
     */
    public abstract String getAgent();
}
