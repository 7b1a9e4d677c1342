/*
 * Adds service parameters to the base 58x write task: the installer password and a new password, a
 * set day, copying the initial value into the set-day and monthly values, and resetting fraud
 * data. getDataToWrite appends records for these after the inherited records. setDataToWrite
 * derives only the copy and fraud flags from records and leaves the password and set-day fields as
 * they are. setOptions fills the password from a device option when none has been entered. The
 * TaskParam annotations tie every service control to an enable event.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Unit541;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.ui.UiController;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Write58xServiceBaseTask extends Write58xBaseTask implements DeviceOptionsConsumer {

	private static final Logger LOG = LoggerFactory.getLogger(Write58xServiceBaseTask.class);

	protected static final String SERVICE_ENABLED_EVENT = "ShowServiceParameters";

	protected String password;
	protected String newPassword;
	/**
	 * When null, no set-day record is written.
	 */
	protected Date setDay = null;
	protected Boolean initValues = false; // Setday-Wert und Monats-Wert werden mit dem des Anfangswerts (initialvalue) vorbesetzt
	protected Boolean resetFraud = false;

	public Write58xServiceBaseTask(Date lastAction, TaskStatus status) {
		super(lastAction, status);
	}

	@TaskParam(header = "key.service", value = "key.password", section = 300, hpos = -1, enabledEvent = SERVICE_ENABLED_EVENT)
	public void setPassword(@UiControl(type = UiType.STRING) String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setPasswordController(UiController ctrl) {
		ctrl.setAllowedCharacters("0-9");
	}

	@TaskParam(value = "key.newpassword", section = 301, hpos = -1, enabledEvent = SERVICE_ENABLED_EVENT)
	public void setNewPassword(@UiControl(type = UiType.STRING) String password) {
		this.newPassword = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPasswordController(UiController ctrl) {
		ctrl.setAllowedCharacters("0-9");
	}

	@TaskParam(value = "key.setday", section = 302, hpos = -1, enabledEvent = SERVICE_ENABLED_EVENT)
	public void setSetDay(@UiControl(type = UiType.SET_DAY) Date setDay) {
		this.setDay = setDay;
	}

	public Date getSetDay() {
		return this.setDay;
	}

	@TaskParam(value = "key.initvalues", section = 303, hpos = -1, enabledEvent = SERVICE_ENABLED_EVENT)
	public void setInitValues(@UiControl(type = UiType.BOOLEAN) Boolean initValues) {
		this.initValues = initValues;
	}

	public Boolean getInitValues() {
		return this.initValues;
	}

	@TaskParam(value = "key.resetfraud", section = 304, hpos = -1, enabledEvent = SERVICE_ENABLED_EVENT)
	public void setResetFraud(@UiControl(type = UiType.BOOLEAN) Boolean resetFraud) {
		this.resetFraud = resetFraud;
	}

	public Boolean getResetFraud() {
		return this.resetFraud;
	}

	@Override
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		super.setDataToWrite(dataToWrite);
		IMbusRecord setDayTotalizerRecord = null;
		IMbusRecord monthlyValuesRecord = null;
		IMbusRecord fraudDurationRecord = null;
		IMbusRecord lastFraudDateRecord = null;
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(MetadataRecord.INSTALLER_PASSWORD_58x.getKey())) {
				// passwords and set day are not read back
			} else if (record.getKey().equals(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey())) {
			} else if (record.getKey().equals(MetadataRecord.SET_DAY_58x.getKey())) {
			} else if (record.getKey().equals(MetadataRecord.SET_DAY_TOTALIZER_58x.getKey())) {
				setDayTotalizerRecord = record;
			} else if (record.getKey().equals(MetadataRecord.MONTHLY_VALUES_58x.getKey())) {
				monthlyValuesRecord = record;
			} else if (record.getKey().equals(MetadataRecord.FRAUD_DURATION_58x.getKey())) {
				fraudDurationRecord = record;
			} else if (record.getKey().equals(MetadataRecord.LAST_FRAUD_DATE_58x.getKey())) {
				lastFraudDateRecord = record;
			}
		}
		// Recomputed on every call. It is true if either the set-day totalizer record or the
		// monthly values record is present, so records lacking both clear it.
		initValues = setDayTotalizerRecord != null || monthlyValuesRecord != null;
		if (fraudDurationRecord != null && lastFraudDateRecord != null) {
			// resetFraud changes only when both fraud records are present. It becomes true only
			// for a duration of 0 together with the same fixed date string that getDataToWrite
			// writes for a reset, so reading back a reset device shows the option as set.
			resetFraud = fraudDurationRecord.getValueAsLong() == 0 && "2000-01-01".equals(lastFraudDateRecord.getValueAsString());
		}
	}

	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		// The service records are appended to the list returned by the parent, after the base
		// parameters.
		Collection<IMbusRecord> ret = super.getDataToWrite();
		if (password != null && password.length() > 0) {
			ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_58x.getKey(), password));
		}
		if (newPassword != null && newPassword.length() > 0) {
			ret.add(new MbusRecord(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey(), newPassword));
		}
		if (setDay != null) {
			// The set day is wrapped in an MbusDate for encoding.
			ret.add(new MbusRecord(MetadataRecord.SET_DAY_58x.getKey(), new MbusDate(setDay)));
		}
		// Copies need both the flag and a set initial value. With initValues true but initialValue
		// NaN, nothing is written. Example: 7.25 gives "7.250" in both records, formatted by
		// locale as in the base totalizer.
		if (initValues != null && initValues == true && this.getInitialValue() != null && !this.getInitialValue().isNaN()) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
			df.applyPattern("0.000");
			String initValueStr = df.format(this.getInitialValue());
			ret.add(new MbusRecord(MetadataRecord.SET_DAY_TOTALIZER_58x.getKey(), initValueStr, Unit541.UC_001_M3.getUnit()));
			ret.add(new MbusRecord(MetadataRecord.MONTHLY_VALUES_58x.getKey(), initValueStr, Unit541.UC_001_M3.getUnit()));
		}
		if (resetFraud != null && resetFraud == true) {
			// Writes the same pair of values that setDataToWrite recognises as a completed fraud
			// reset.
			ret.add(new MbusRecord(MetadataRecord.FRAUD_DURATION_58x.getKey(), "0"));
			ret.add(new MbusRecord(MetadataRecord.LAST_FRAUD_DATE_58x.getKey(), "2000-01-01"));
		}
		return ret;
	}

	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		// Passes the decoded records through this class's setDataToWrite, so the service flags are
		// also derived from them.
		setDataToWrite(decoded);
	}

	@Override
	public RecordHashSet getMbusRecords() {
		// The set is built from the current fields on each call.
		return new RecordHashSet(getDataToWrite());
	}

	public void setOptions(Map<String, DeviceOption<?>> options) {
		// The option is used only while the password is null. An empty string that has already
		// been set blocks the option, yet getDataToWrite writes no password record for it.
		if (password == null) {
			DeviceOption<?> pw = options.get("option.password");
			if (pw != null) {
				Object value = pw.getValue();
				// An option value that is not a String, or is an empty String, is logged and
				// leaves the password unchanged.
				if (value instanceof String && ((String) value).length() > 0) {
					this.password = (String) value;

				} else {
					LOG.warn("Invalid value stored for default password : " + value);
				}
			}
		}
	}
}
