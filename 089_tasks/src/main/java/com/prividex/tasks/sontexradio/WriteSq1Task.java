/*
 * Holds the settings that a write task sends to a Superaqua1-type water meter over M-Bus, and
 * converts them to and from M-Bus records. The UI fills the fields through the @TaskParam setters,
 * and the ui* hooks fire PropertyChangeSupport events that enable or disable dependent inputs.
 * getDataToWrite turns the fields into a record list, and setDataToWrite (reached through
 * setMbusRecords) parses records back into the same fields, so getMbusRecords round-trips the
 * current state. Passwords are held as hex-nibble longs whose hex digits are the decimal digits
 * the user typed. Alarm and display settings use an UNCHANGED choice so that nothing is written
 * for them unless asked.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscomm.session.PrividexSq1;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.impl.EncoderGenericFinal;
import com.prividex.tasks.sq1.SQ1Encoder;
import com.prividex.tasks.sq1.SQ1LCDPositions;
import com.prividex.units.conversion.DurationUnit;
import com.prividex.units.conversion.FlowUnit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance holds one task's parameters; the fields are plain and unguarded, and only
 * setMbusRecords is synchronized.
 */
public class WriteSq1Task extends Superaqua1Task implements ParametrizedWriteTask, DeviceOptionsConsumer, PropertyChangeProvider {
	/**
	 * Value written with START_PROCESS_KEY when resetDetector is true; setDataToWrite sets
	 * resetDetector only when a start-process record carries exactly this value.
	 */
	private static final int RESET_FRAUD_VALUE = 183;

	/**
	 * Converts between the legal-life years in the UI and the day count on the device, as in 5
	 * years to 1825 days.
	 */
	private static final int DAYS_IN_YEAR = 365;

	private static final Logger LOG = LoggerFactory.getLogger(SupercomSacTask.class);

	/**
	 * The largest 8-digit decimal password, which matches the one-to-eight-digit input pattern; a
	 * record value above it is read back as a bit-62-flagged password.
	 */
	private static final long MAX_PASSWORD = 99999999;

	private static final long MAX_HEX_PASSWORD = 0xffffffffffffffffL;

	private static final int MIN_PASSWORD = 0;

	/**
	 * Shared by all instances and returned by getApplicationReset without copying.
	 */
	static final byte[] appReset = new byte[] { 0 };

	/**
	 * Shared by all instances and returned by getFrames without copying.
	 */
	static final int[] frames = new int[] { 1 };

	/**
	 * Each key below names one M-Bus record; getDataToWrite writes records under these keys and
	 * setDataToWrite matches incoming records against them with equals.
	 */
	static final IMbusKey PASSWORD_KEY = new MbusKey("AccessCodeOperator-0-0-0-0");

	static final IMbusKey NEW_PASSWORD_KEY = new MbusKey("AccessCodeOperator-0-0-1-0");

	static final IMbusKey ADJUST_CLOCK_KEY = new MbusKey("AdjustDeviceClock-0-0-0-0");

	static final IMbusKey START_PROCESS_KEY = new MbusKey("StartProcess-0-0-0-0");

	static final IMbusKey SECURITY_KEY_KEY = new MbusKey("SecurityKey-0-0-0-0");

	static final IMbusKey ENCRYPTION_ENABLED_KEY = new MbusKey("EncryptionEnabled-0-0-0-0");

	private static final IMbusKey SETDAY_KEY = new MbusKey("Date-0-0-1-0");

	/**
	 * The DeviceSpecificValue keys carry the on/off flags of the alarms and of the flow display,
	 * written as 1 or 0.
	 */
	static final IMbusKey LEAKAGE_ENABLE_KEY = new MbusKey("DeviceSpecificValue26-0-0-0-0");

	static final IMbusKey LEAKAGE_THRESHOLD_KEY = new MbusKey("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0");

	static final IMbusKey PIPEBREAK_THRESHOLD_KEY = new MbusKey("VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0");

	static final IMbusKey LEAKAGE_MINDURATION_KEY = new MbusKey("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0");

	static final IMbusKey REVERSEFLOW_ENABLE_KEY = new MbusKey("DeviceSpecificValue24-0-0-0-0");

	static final IMbusKey REVERSEFLOW_THRESHOLD_KEY = new MbusKey("VolumeFlow_AccumulationOfAbsIfNegative_UpperLimitOf-0-0-0-0");

	static final IMbusKey REVERSEFLOW_MINDURATION_KEY = new MbusKey("Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0");

	static final IMbusKey ZEROFLOW_ENABLE_KEY = new MbusKey("DeviceSpecificValue25-0-0-0-0");

	static final IMbusKey ZEROFLOW_MINDURATION_KEY = new MbusKey("DeviceSpecificDuration0-0-0-0-0");

	static final IMbusKey EOL_ENABLE_KEY = new MbusKey("DeviceSpecificValue23-0-0-0-0");

	static final IMbusKey EOL_MINDURATION_KEY = new MbusKey("OperatingTime-0-0-0-0");

	static final IMbusKey BATTERY_ENABLE_KEY = new MbusKey("DeviceSpecificValue22-0-0-0-0");

	static final IMbusKey FLOWDISPLAY_ENABLE_KEY = new MbusKey("DeviceSpecificValue28-0-0-0-0");

	static final IMbusKey LCD_KEY = new MbusKey("DataContainerForManufacturerProtocol-0-0-0-0");

	/**
	 * Held as a hex-nibble long: the typed digits "1234" are stored as 0x1234 (4660), and
	 * getRecordPassword turns that back into 1234 for the record.
	 */
	private Long password;

	private String aesKey;

	private Long newpassword;

	private Boolean adjustClock;

	private Boolean resetDetector;

	/**
	 * Three-state choice for settings whose UNCHANGED value makes getDataToWrite leave that
	 * setting out entirely.
	 */
	enum YesNoUnchanged {
		@TranslationKey("<Unchanged>")
		UNCHANGED, @TranslationKey("No")
		NO, @TranslationKey("Yes")
		YES
	}

	enum YesNo {
		@TranslationKey("No")
		NO, @TranslationKey("Yes")
		YES
	}

	/**
	 * Controls the FLOWDISPLAY_ENABLE_KEY record: WITHOUT_FLOW writes 0, WITH_FLOW writes 1, and
	 * UNCHANGED writes nothing.
	 */
	enum TotalizerFlow {
		@TranslationKey("<Unchanged>")
		UNCHANGED, @TranslationKey("Without flow")
		WITHOUT_FLOW, @TranslationKey("With flow")
		WITH_FLOW
	}

	private YesNoUnchanged enableEncryption = YesNoUnchanged.UNCHANGED;

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private UiController passwordController = null;

	/**
	 * Picks the decimal or the hex input rules for the password fields, their controllers and
	 * validatePassword.
	 */
	private boolean allowHexPassword = false;

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);

	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public WriteSq1Task(Date lastAction) {
		super();
		setDateOfLastUpdate(lastAction);
	}

	public WriteSq1Task(Date lastAction, TaskStatus status) {
		super();
		this.status = status;
		setDateOfLastUpdate(lastAction);
	}

	/**
	 * Fills in a default password from the device options, but only while no password has been
	 * set. An option value that is not a string, is empty or fails the pattern gives 0. Otherwise
	 * the trimmed digits are parsed as hex, so "1234" becomes 0x1234, the same form setPassword
	 * holds.
	 */
	public void setOptions(Map<String, DeviceOption<?>> options) {
		if (password == null) {
			DeviceOption<?> pw = options.get("option.password");
			DeviceOption<?> hexPw = options.get("option.password-hex");
			allowHexPassword = false;
			// With allowHexPassword false the pattern accepts one to eight decimal digits.
			String matchPwStr = allowHexPassword ? "^[0-9a-fA-F]{1,8}$" : "^[0-9]{1,8}$";
			// Both controllers get the current character rules here; a controller that is still
			// null is skipped.
			updatePasswordController(passwordController);
			updatePasswordController(newPasswordController);
			if (pw != null) {
				Object value = pw.getValue();
				// Checks type, non-empty length and the pattern in turn, so the casts after
				// instanceof only run on a String.
				if (!(value instanceof String) || ((String) value).length() < 1 || !((String) value).trim().matches(matchPwStr)) {
					LOG.warn("Invalid value stored for default password : " + value);
					password = new Long(0L);
				} else {
					try {
						// Radix 16 keeps the nibble form; a NumberFormatException falls back to 0,
						// as invalid input does.
						password = Long.parseLong(((String) value).trim(), 16);
					} catch (NumberFormatException e) {
						password = new Long(0L);
					}
				}
			}
		}
	}

	/**
	 * Limits a password field to hex or decimal characters to match allowHexPassword; does nothing
	 * for a null controller.
	 */
	protected void updatePasswordController(UiController passwordController) {
		if (passwordController != null) {
			passwordController.setAllowedCharacters(allowHexPassword ? "0-9a-fA-F" : "0-9");
		}
	}

	@Override
	public byte[] getApplicationReset() {
		return appReset;
	}

	@Override
	public int[] getFrames() {
		return frames;
	}

	@Override
	public String getAgent() {
		// Returns a fixed agent identifier string.
		return "http://www.meter-vendor.example/SonSuperaqua1-param";
	}

	@TaskParam(value = "key.password", section = 200, hpos = 0, template = false, optional = false, header = "key.commissioning")
	public void setPassword(@UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") Long password) {
		this.password = password;
	}

	public Long getPassword() {
		return this.password;
	}

	private UiController newPasswordController;

	public void setPasswordController(UiController controller) {
		this.passwordController = controller;
		updatePasswordController(passwordController);
	}

	/**
	 * Returns a translation key describing the first failed check, or null when the password is
	 * acceptable. In decimal mode the value is converted to its record form first. 0x12345678
	 * gives 12345678 and passes; 0x123456789 gives 123456789, which is above MAX_PASSWORD and
	 * fails. A value whose hex form has a letter gets bit 62 added and also fails the maximum.
	 */
	public String validatePassword(Long password) {
		if (password == null) {
			return "validate.passwordpresent";
		} else {
			if (!allowHexPassword && getRecordPassword(password) > MAX_PASSWORD) {
				return "validate.passwordmax";
			} else if (allowHexPassword && password > MAX_HEX_PASSWORD) {
				return "validate.passwordmax";
			} else {
				// This check runs only after both maximum checks have passed.
				if (password < MIN_PASSWORD) {
					return "validate.passwordmin";
				} else {
					return null;
				}
			}
		}
	}

	@TaskParam(value = "key.newpassword", section = 201, hpos = 0, template = false, optional = false)
	public void setNewPassword(@UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") Long password) {
		this.newpassword = password;
	}

	public Long getNewPassword() {
		return this.newpassword;
	}

	public void setNewPasswordController(UiController controller) {
		this.newPasswordController = controller;
		updatePasswordController(newPasswordController);
	}

	@TaskParam(value = "key.adjustdeviceclock", section = 202, hpos = 0, template = false, optional = false)
	public void setAdjustClock(@UiControl(type = UiType.BOOLEAN) Boolean adjustClock) {
		this.adjustClock = adjustClock;
	}

	public Boolean getAdjustClock() {
		return this.adjustClock;
	}

	@TaskParam(value = "key.resetfraud", section = 203, hpos = 0, template = false, optional = false)
	public void setResetDetector(@UiControl(type = UiType.BOOLEAN) Boolean resetFraud) {
		this.resetDetector = resetFraud;
	}

	public Boolean getResetDetector() {
		return this.resetDetector;
	}

	@TaskParam(value = "key.setday", section = 200, hpos = 10, template = false, optional = false)
	public void setSetDay(@UiControl(type = UiType.SET_DAY) Date setDay) {
		this.setDay = setDay;
	}

	public Date getSetDay() {
		return this.setDay;
	}

	@TaskParam(value = "key.encryptionenabled", section = 201, hpos = 10, template = false, optional = false)
	public void setEnableEncrption(@UiControl(type = UiType.ENUM) YesNoUnchanged enableEncryption) {
		if (enableEncryption == null) {
			this.enableEncryption = YesNoUnchanged.UNCHANGED;
		} else {
			this.enableEncryption = enableEncryption;
		}
	}

	public YesNoUnchanged getEnableEncrption() {
		return this.enableEncryption;
	}

	@TaskParam(value = "key.aeskey", section = 202, hpos = 10, template = false, optional = false)
	public void setAesKey(@UiControl(type = UiType.AES_KEY, maxValue = "32") String aesKey) {
		this.aesKey = aesKey;
	}

	public String getAesKey() {
		return this.aesKey;
	}

	private boolean reProgramLcd = false;

	private boolean lcdSetDay = false;

	@TaskParam(value = "key.lcdchangesequence", section = 300, hpos = 0, template = false, optional = false)
	public void setReProgramLcd(@UiControl(type = UiType.ENUM) YesNo reProgramLcd) {
		if (reProgramLcd == null) {
			this.reProgramLcd = false;
		} else {
			this.reProgramLcd = YesNo.YES.equals(reProgramLcd);
		}
	}

	public YesNo getReProgramLcd() {
		return this.reProgramLcd ? YesNo.YES : YesNo.NO;
	}

	/**
	 * Takes reProgramLcd's initial false, since that field is declared and initialized earlier;
	 * uiReProgramLcd compares new choices against it.
	 */
	boolean oldReProgramLcdValue = reProgramLcd;

	private boolean lcdSystemError = false;

	private boolean lcdBatteryLow = false;

	private boolean lcdEndOfLife = false;

	private boolean lcdZeroFlow = false;

	private boolean lcdBackFlow = false;

	private boolean lcdQMax = false;

	private boolean lcdLeakage = false;

	private boolean lcdPipeBreak = false;

	private boolean lcdRadioError = false;

	private boolean lcdFraud = false;

	private TotalizerFlow lcdDisplayFlow = TotalizerFlow.UNCHANGED;

	private YesNoUnchanged alarmBatteryLow = YesNoUnchanged.UNCHANGED;

	private boolean oldAlarmLegalLifeValue = false;

	private YesNoUnchanged alarmLegalLife = YesNoUnchanged.UNCHANGED;

	private int alarmLegalLifeYears = 0;

	private boolean oldAlarmZeroFlowValue = false;

	private YesNoUnchanged alarmZeroFlow = YesNoUnchanged.UNCHANGED;

	private int alarmZeroFlowDays = 0;

	/**
	 * Fires LcdConfigurationEnabled only when the YES/NO state actually changes, then remembers
	 * the new state for the next comparison.
	 */
	public void uiReProgramLcd(YesNo uiValue) {
		boolean newValue = YesNo.YES.equals(uiValue);
		if (oldReProgramLcdValue != newValue) {
			pcs.firePropertyChange("LcdConfigurationEnabled", oldReProgramLcdValue, newValue);
		}
		oldReProgramLcdValue = YesNo.YES.equals(uiValue);
	}

	/**
	 * The fixed LCD items ignore their input, always report true and are never enabled. Their
	 * positions (LCD off, LCD on, totalizer, firmware version) are always written into the LCD
	 * list.
	 */
	@TaskParam(value = "lcdOff", section = 300, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationFixed")
	public void setLcdAllOff(@UiControl(type = UiType.BOOLEAN) Boolean lcdAllOff) {
	}

	public Boolean getLcdAllOff() {
		return true;
	}

	public Boolean isEnabledLcdAllOff() {
		return false;
	}

	@TaskParam(value = "key.lcdallon", section = 301, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationFixed")
	public void setLcdAllOn(@UiControl(type = UiType.BOOLEAN) Boolean lcdAllOn) {
	}

	public Boolean getLcdAllOn() {
		return true;
	}

	public Boolean isEnabledLcdAllOn() {
		return false;
	}

	/**
	 * The LCD item setters unbox into boolean fields, so a null argument throws
	 * NullPointerException. Each getter returns the stored flag, and each isEnabled method follows
	 * reProgramLcd.
	 */
	@TaskParam(value = "systemerror", section = 302, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdSystemError(@UiControl(type = UiType.BOOLEAN) Boolean lcdSystemError) {
		this.lcdSystemError = lcdSystemError;
	}

	public Boolean getLcdSystemError() {
		return this.lcdSystemError;
	}

	public Boolean isEnabledLcdSystemError() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "lowbattery", section = 303, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdBatteryLow(@UiControl(type = UiType.BOOLEAN) Boolean lcdBatteryLow) {
		this.lcdBatteryLow = lcdBatteryLow;
	}

	public Boolean getLcdBatteryLow() {
		return this.lcdBatteryLow;
	}

	public Boolean isEnabledLcdBatteryLow() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "manipulationwarning", section = 304, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdFraud(@UiControl(type = UiType.BOOLEAN) Boolean lcdFraud) {
		this.lcdFraud = lcdFraud;
	}

	public Boolean getLcdFraud() {
		return this.lcdFraud;
	}

	public Boolean isEnabledLcdFraud() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "radioerror", section = 305, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdRadioError(@UiControl(type = UiType.BOOLEAN) Boolean lcdRadioError) {
		this.lcdRadioError = lcdRadioError;
	}

	public Boolean getLcdRadioError() {
		return this.lcdRadioError;
	}

	public Boolean isEnabledLcdRadioError() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "pipebreakwarning", section = 306, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdPipeBreak(@UiControl(type = UiType.BOOLEAN) Boolean lcdPipeBreak) {
		this.lcdPipeBreak = lcdPipeBreak;
	}

	public Boolean getLcdPipeBreak() {
		return this.lcdPipeBreak;
	}

	public Boolean isEnabledLcdPipeBreak() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "leakagewarning", section = 307, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdLeakage(@UiControl(type = UiType.BOOLEAN) Boolean lcdLeakage) {
		this.lcdLeakage = lcdLeakage;
	}

	public Boolean getLcdLeakage() {
		return this.lcdLeakage;
	}

	public Boolean isEnabledLcdLeakage() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "key.qmax", section = 308, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdQMax(@UiControl(type = UiType.BOOLEAN) Boolean lcdQMax) {
		this.lcdQMax = lcdQMax;
	}

	public Boolean getLcdQMax() {
		return this.lcdQMax;
	}

	public Boolean isEnabledLcdQMax() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "reverseflowwarning", section = 309, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdBackFlow(@UiControl(type = UiType.BOOLEAN) Boolean lcdBackFlow) {
		this.lcdBackFlow = lcdBackFlow;
	}

	public Boolean getLcdBackFlow() {
		return this.lcdBackFlow;
	}

	public Boolean isEnabledLcdBackFlow() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "zeroflow", section = 311, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdZeroFlow(@UiControl(type = UiType.BOOLEAN) Boolean lcdZeroFlow) {
		this.lcdZeroFlow = lcdZeroFlow;
	}

	public Boolean getLcdZeroFlow() {
		return this.lcdZeroFlow;
	}

	public Boolean isEnabledLcdZeroFlow() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "endoflife", section = 310, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdEndOfLife(@UiControl(type = UiType.BOOLEAN) Boolean lcdEndOfLife) {
		this.lcdEndOfLife = lcdEndOfLife;
	}

	public Boolean getLcdEndOfLife() {
		return this.lcdEndOfLife;
	}

	public Boolean isEnabledLcdEndOfLife() {
		return this.reProgramLcd;
	}

	/**
	 * Shares the translation key of the totalizer flow choice at section 301 but is a separate
	 * fixed item; the totalizer position is always written, with value 10.
	 */
	@TaskParam(value = "key.totalizer", section = 312, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationFixed")
	public void setLcdTotalizer(@UiControl(type = UiType.BOOLEAN) Boolean lcdTotalizer) {
	}

	public Boolean getLcdTotalizer() {
		return true;
	}

	public Boolean isEnabledLcdTotalizer() {
		return false;
	}

	@TaskParam(value = "setday", section = 313, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationEnabled")
	public void setLcdSetDay(@UiControl(type = UiType.BOOLEAN) Boolean lcdSetDay) {
		this.lcdSetDay = lcdSetDay;
	}

	public Boolean getLcdSetDay() {
		return this.lcdSetDay;
	}

	public Boolean isEnabledLcdSetDay() {
		return this.reProgramLcd;
	}

	@TaskParam(value = "key.fwversion", section = 314, hpos = 10, template = false, optional = false, enabledEvent = "LcdConfigurationFixed")
	public void setLcdFwVersion(@UiControl(type = UiType.BOOLEAN) Boolean lcdFwVersion) {
	}

	public Boolean getLcdFwVersion() {
		return true;
	}

	public Boolean isEnabledLcdFwVersion() {
		return false;
	}

	/**
	 * Stored as given, so a null here makes getDataToWrite write no flow-display record, just as
	 * UNCHANGED does.
	 */
	@TaskParam(value = "key.totalizer", section = 301, hpos = 0, template = false, optional = false)
	public void setLcdDisplayFlow(@UiControl(type = UiType.ENUM) TotalizerFlow lcdDisplayFlow) {
		this.lcdDisplayFlow = lcdDisplayFlow;
	}

	public TotalizerFlow getLcdDisplayFlow() {
		return this.lcdDisplayFlow;
	}

	@TaskParam(value = "lowbattery", section = 400, hpos = 0, template = false, optional = false, header = "key.alarms")
	public void setAlarmBatteryLow(@UiControl(type = UiType.ENUM) YesNoUnchanged alarmBatteryLow) {
		this.alarmBatteryLow = alarmBatteryLow;
	}

	public YesNoUnchanged getAlarmBatteryLow() {
		return this.alarmBatteryLow;
	}

	@TaskParam(value = "endoflife", section = 401, hpos = 0, template = false, optional = false)
	public void setAlarmLegalLife(@UiControl(type = UiType.ENUM) YesNoUnchanged alarmLegalLife) {
		this.alarmLegalLife = alarmLegalLife;
	}

	public YesNoUnchanged getAlarmLegalLife() {
		return this.alarmLegalLife;
	}

	/**
	 * Same change-only event pattern as uiReProgramLcd; the AlarmLegalLifeEnabled event enables
	 * the years field.
	 */
	public void uiAlarmLegalLife(YesNoUnchanged uiValue) {
		boolean newValue = YesNoUnchanged.YES.equals(uiValue);
		if (oldAlarmLegalLifeValue != newValue) {
			pcs.firePropertyChange("AlarmLegalLifeEnabled", oldAlarmLegalLifeValue, newValue);
		}
		oldAlarmLegalLifeValue = YesNoUnchanged.YES.equals(uiValue);
	}

	/**
	 * getDataToWrite multiplies this by DAYS_IN_YEAR, and setDataToWrite divides and rounds on the
	 * way back.
	 */
	@TaskParam(value = "key.years", section = 402, hpos = 0, template = false, optional = false, enabledEvent = "AlarmLegalLifeEnabled")
	public void setLegalLifeYears(@UiControl(type = UiType.INTEGER, minValue = "1", maxValue = "20", initialValue = "5") int alarmLegalLifeYears) {
		this.alarmLegalLifeYears = alarmLegalLifeYears;
	}

	public Integer getLegalLifeYears() {
		return this.alarmLegalLifeYears;
	}

	/**
	 * Enabled only for YES, since NO and UNCHANGED write no duration.
	 */
	public Boolean isEnabledLegalLifeYears() {
		return YesNoUnchanged.YES.equals(alarmLegalLife);
	}

	@TaskParam(value = "zeroflow", section = 400, hpos = 10, template = false, optional = false)
	public void setAlarmZeroFlow(@UiControl(type = UiType.ENUM) YesNoUnchanged alarmZeroFlow) {
		this.alarmZeroFlow = alarmZeroFlow;
	}

	public YesNoUnchanged getAlarmZeroFlow() {
		return this.alarmZeroFlow;
	}

	/**
	 * Fires AlarmZeroFlowEnabled on a change of the YES state, which enables the days field.
	 */
	public void uiAlarmZeroFlow(YesNoUnchanged uiValue) {
		boolean newValue = YesNoUnchanged.YES.equals(uiValue);
		if (oldAlarmZeroFlowValue != newValue) {
			pcs.firePropertyChange("AlarmZeroFlowEnabled", oldAlarmZeroFlowValue, newValue);
		}
		oldAlarmZeroFlowValue = YesNoUnchanged.YES.equals(uiValue);
	}

	@TaskParam(value = "key.days", section = 401, hpos = 10, template = false, optional = false, enabledEvent = "AlarmZeroFlowEnabled")
	public void setZeroFlowDays(@UiControl(type = UiType.INTEGER, minValue = "1", maxValue = "365", initialValue = "30") int alarmZeroFlowDays) {
		this.alarmZeroFlowDays = alarmZeroFlowDays;
	}

	public Integer getZeroFlowDays() {
		return this.alarmZeroFlowDays;
	}

	public Boolean isEnabledZeroFlowDays() {
		return YesNoUnchanged.YES.equals(alarmZeroFlow);
	}

	@TaskParam(value = "reverseflowwarning", section = 500, hpos = 0, template = false, optional = false, header = "key.alarms")
	public void setAlarmBackFlow(@UiControl(type = UiType.ENUM) YesNoUnchanged alarmBackFlow) {
		this.alarmBackFlow = alarmBackFlow;
	}

	public YesNoUnchanged getAlarmBackFlow() {
		return this.alarmBackFlow;
	}

	private YesNoUnchanged alarmBackFlow = YesNoUnchanged.UNCHANGED;

	private boolean oldAlarmBackFlowValue;

	private int alarmBackFlowSeconds;

	private int alarmBackFlowThreshold;

	private int alarmPipeBreakThreshold;

	private int alarmLeakageThreshold;

	private int alarmLeakageHours;

	private YesNoUnchanged alarmLeakage = YesNoUnchanged.UNCHANGED;

	private boolean oldAlarmLeakageValue;

	private UiController pipeBreakThresholdController;

	/**
	 * Fires AlarmBackFlowEnabled on a change of the YES state, which enables the seconds and
	 * threshold fields.
	 */
	public void uiAlarmBackFlow(YesNoUnchanged uiValue) {
		boolean newValue = YesNoUnchanged.YES.equals(uiValue);
		if (oldAlarmBackFlowValue != newValue) {
			pcs.firePropertyChange("AlarmBackFlowEnabled", oldAlarmBackFlowValue, newValue);
		}
		oldAlarmBackFlowValue = YesNoUnchanged.YES.equals(uiValue);
	}

	@TaskParam(value = "key.seconds", section = 501, hpos = 0, template = false, optional = false, enabledEvent = "AlarmBackFlowEnabled")
	public void setBackFlowSeconds(@UiControl(type = UiType.INTEGER, minValue = "5", maxValue = "120", stepValue = "5", initialValue = "5") int alarmBackFlowSeconds) {
		this.alarmBackFlowSeconds = alarmBackFlowSeconds;
	}

	public Integer getBackFlowSeconds() {
		return this.alarmBackFlowSeconds;
	}

	public Boolean isEnabledBackFlowSeconds() {
		return YesNoUnchanged.YES.equals(alarmBackFlow);
	}

	@TaskParam(value = "key.threshold_lh", section = 502, hpos = 0, template = false, optional = false, enabledEvent = "AlarmBackFlowEnabled")
	public void setBackFlowThreshold(@UiControl(type = UiType.INTEGER, minValue = "1", maxValue = "300") int alarmBackFlowThreshold) {
		this.alarmBackFlowThreshold = alarmBackFlowThreshold;
	}

	public Integer getBackFlowThreshold() {
		return this.alarmBackFlowThreshold;
	}

	public Boolean isEnabledBackFlowThreshold() {
		return YesNoUnchanged.YES.equals(alarmBackFlow);
	}

	@TaskParam(value = "leakagewarning", section = 500, hpos = 10, template = false, optional = false)
	public void setAlarmLeakage(@UiControl(type = UiType.ENUM) YesNoUnchanged alarmLeakage) {
		this.alarmLeakage = alarmLeakage;
	}

	public YesNoUnchanged getAlarmLeakage() {
		return this.alarmLeakage;
	}

	/**
	 * Fires AlarmLeakageEnabled on a change of the YES state; that event enables the hours,
	 * leakage threshold and pipe-break threshold fields.
	 */
	public void uiAlarmLeakage(YesNoUnchanged uiValue) {
		boolean newValue = YesNoUnchanged.YES.equals(uiValue);
		if (oldAlarmLeakageValue != newValue) {
			pcs.firePropertyChange("AlarmLeakageEnabled", oldAlarmLeakageValue, newValue);
		}
		oldAlarmLeakageValue = YesNoUnchanged.YES.equals(uiValue);
	}

	@TaskParam(value = "key.hours", section = 501, hpos = 10, template = false, optional = false, enabledEvent = "AlarmLeakageEnabled")
	public void setLeakageHours(@UiControl(type = UiType.INTEGER, minValue = "1", maxValue = "120") int alarmLeakageHours) {
		this.alarmLeakageHours = alarmLeakageHours;
	}

	public Integer getLeakageHours() {
		return this.alarmLeakageHours;
	}

	public Boolean isEnabledLeakageHours() {
		return YesNoUnchanged.YES.equals(alarmLeakage);
	}

	@TaskParam(value = "key.leakagethreshold_lh", section = 502, hpos = 10, template = false, optional = false, enabledEvent = "AlarmLeakageEnabled")
	public void setLeakageThreshold(@UiControl(type = UiType.INTEGER, minValue = "1", maxValue = "900") int alarmLeakageThreshold) {
		this.alarmLeakageThreshold = alarmLeakageThreshold;
	}

	public Integer getLeakageThreshold() {
		return this.alarmLeakageThreshold;
	}

	public Boolean isEnabledLeakageThreshold() {
		return YesNoUnchanged.YES.equals(alarmLeakage);
	}

	/**
	 * Keeps the pipe-break minimum one above the leakage threshold: a leakage threshold of 40 sets
	 * the minimum to 41. The annotated ranges, 1–900 and 2–901, follow the same offset.
	 */
	public void uiLeakageThreshold(int val) {
		if (pipeBreakThresholdController != null) {
			pipeBreakThresholdController.setMinLength(val + 1);
		}
	}

	@TaskParam(value = "key.pipebreakthreshold_lh", section = 503, hpos = 10, template = false, optional = false, enabledEvent = "AlarmLeakageEnabled")
	public void setPipeBreakThreshold(@UiControl(type = UiType.INTEGER, minValue = "2", maxValue = "901") int alarmPipeBreakThreshold) {
		this.alarmPipeBreakThreshold = alarmPipeBreakThreshold;
	}

	public Integer getPipeBreakThreshold() {
		return this.alarmPipeBreakThreshold;
	}

	public Boolean isEnabledPipeBreakThreshold() {
		return YesNoUnchanged.YES.equals(alarmLeakage);
	}

	/**
	 * The controller must not be null because it is used straight away; its minimum starts from
	 * the currently stored leakage threshold plus one.
	 */
	public void setPipeBreakThresholdController(UiController controller) {
		this.pipeBreakThresholdController = controller;
		this.pipeBreakThresholdController.setMinLength(getLeakageThreshold() + 1);
	}

	/**
	 * Collects the records that setDataToWrite could not map to a field; it is cleared at the
	 * start of each parse and getDataToWrite does not add them back.
	 */
	List<IMbusRecord> unknownValues = new ArrayList<IMbusRecord>();

	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		List<IMbusRecord> ret = new ArrayList<IMbusRecord>();
		// Both passwords go out in record form; see getRecordPassword for the conversion.
		if (password != null) {
			ret.add(new MbusRecord(PASSWORD_KEY, getRecordPassword(password)));
		}
		if (newpassword != null) {
			ret.add(new MbusRecord(NEW_PASSWORD_KEY, getRecordPassword(newpassword)));
		}
		// The null check keeps the equals calls off a null field.
		if (enableEncryption != null && !YesNoUnchanged.UNCHANGED.equals(enableEncryption)) {
			ret.add(new MbusRecord(ENCRYPTION_ENABLED_KEY, YesNoUnchanged.YES.equals(enableEncryption) ? 1 : 0));
		}
		if (aesKey != null) {
			ret.add(new MbusRecord(SECURITY_KEY_KEY, aesKey));
		}
		if (adjustClock != null && adjustClock) {
			ret.add(new MbusRecord(ADJUST_CLOCK_KEY, ""));
		}
		// Reset is written as a start-process command carrying RESET_FRAUD_VALUE.
		if (resetDetector != null && resetDetector) {
			ret.add(new MbusRecord(START_PROCESS_KEY, RESET_FRAUD_VALUE));
		}
		if (setDay != null) {
			// the set day recurs yearly, so the year is fixed to 2000
			setDay.setYear(100);
			// setYear changes the Date held in setDay itself, so after this call getSetDay also
			// reports the year 2000.
			ret.add(new MbusRecord(SETDAY_KEY, new MbusDate(setDay).toString()));
		}
		if (YesNoUnchanged.NO.equals(getAlarmLeakage())) {
			ret.add(new MbusRecord(LEAKAGE_ENABLE_KEY, 0));
		} else if (YesNoUnchanged.YES.equals(getAlarmLeakage())) {
			ret.add(new MbusRecord(LEAKAGE_ENABLE_KEY, 1));
			// Both thresholds are sent in litres per hour and the minimum duration in hours, which
			// matches the _lh keys of the UI labels.
			ret.add(new MbusRecord(LEAKAGE_THRESHOLD_KEY, getLeakageThreshold(), FlowUnit.LITRES_HOUR.getUnit()));
			ret.add(new MbusRecord(PIPEBREAK_THRESHOLD_KEY, getPipeBreakThreshold(), FlowUnit.LITRES_HOUR.getUnit()));
			ret.add(new MbusRecord(LEAKAGE_MINDURATION_KEY, getLeakageHours(), DurationUnit.HOURS.getUnit()));
		}
		if (YesNoUnchanged.NO.equals(getAlarmBackFlow())) {
			ret.add(new MbusRecord(REVERSEFLOW_ENABLE_KEY, 0));
		} else if (YesNoUnchanged.YES.equals(getAlarmBackFlow())) {
			ret.add(new MbusRecord(REVERSEFLOW_ENABLE_KEY, 1));
			ret.add(new MbusRecord(REVERSEFLOW_THRESHOLD_KEY, getBackFlowThreshold(), FlowUnit.LITRES_HOUR.getUnit()));
			// The back-flow duration is sent in seconds, unlike leakage hours and zero-flow days.
			ret.add(new MbusRecord(REVERSEFLOW_MINDURATION_KEY, getBackFlowSeconds(), DurationUnit.SECONDS.getUnit()));
		}
		if (YesNoUnchanged.NO.equals(getAlarmZeroFlow())) {
			ret.add(new MbusRecord(ZEROFLOW_ENABLE_KEY, 0));
		} else if (YesNoUnchanged.YES.equals(getAlarmZeroFlow())) {
			ret.add(new MbusRecord(ZEROFLOW_ENABLE_KEY, 1));
			ret.add(new MbusRecord(ZEROFLOW_MINDURATION_KEY, getZeroFlowDays(), DurationUnit.DAYS.getUnit()));
		}
		if (YesNoUnchanged.NO.equals(getAlarmLegalLife())) {
			ret.add(new MbusRecord(EOL_ENABLE_KEY, 0));
		} else if (YesNoUnchanged.YES.equals(getAlarmLegalLife())) {
			ret.add(new MbusRecord(EOL_ENABLE_KEY, 1));
			// The device takes days, so 5 years is sent as 5 × 365 = 1825 days.
			ret.add(new MbusRecord(EOL_MINDURATION_KEY, getLegalLifeYears() * DAYS_IN_YEAR, DurationUnit.DAYS.getUnit()));
		}
		if (YesNoUnchanged.NO.equals(getAlarmBatteryLow())) {
			ret.add(new MbusRecord(BATTERY_ENABLE_KEY, 0));
		} else if (YesNoUnchanged.YES.equals(getAlarmBatteryLow())) {
			ret.add(new MbusRecord(BATTERY_ENABLE_KEY, 1));
		}
		if (TotalizerFlow.WITHOUT_FLOW.equals(getLcdDisplayFlow())) {
			ret.add(new MbusRecord(FLOWDISPLAY_ENABLE_KEY, 0));
		} else if (TotalizerFlow.WITH_FLOW.equals(getLcdDisplayFlow())) {
			ret.add(new MbusRecord(FLOWDISPLAY_ENABLE_KEY, 1));
		}
		// The LCD list is a fixed 32-byte array of (position code, value) pairs.
		if (YesNo.YES.equals(getReProgramLcd())) {
			// The first two pairs are always LCD off and LCD on, each with value 1, so the
			// optional items start at index 4.
			byte[] lcd = new byte[] { SQ1LCDPositions.LCD_OFF.getIntegerValue().byteValue(), 1, SQ1LCDPositions.LCD_ON.getIntegerValue().byteValue(), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			// Always even, because every step writes exactly two bytes.
			int ix = 4;
			// Each selected item adds one pair with value 1, in this fixed order, whatever order
			// the UI shows them in.
			if (getLcdSystemError()) {
				lcd[ix++] = SQ1LCDPositions.SYS_ERROR.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdBatteryLow()) {
				lcd[ix++] = SQ1LCDPositions.BATTERY_LOW.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdFraud()) {
				lcd[ix++] = SQ1LCDPositions.FRAUD.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdRadioError()) {
				lcd[ix++] = SQ1LCDPositions.RADIO_ERROR.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdPipeBreak()) {
				lcd[ix++] = SQ1LCDPositions.PIPE_BREAK.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdLeakage()) {
				lcd[ix++] = SQ1LCDPositions.LEAKAGE.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdQMax()) {
				lcd[ix++] = SQ1LCDPositions.QMAX.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdBackFlow()) {
				lcd[ix++] = SQ1LCDPositions.BACKFLOW.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdEndOfLife()) {
				lcd[ix++] = SQ1LCDPositions.END_OF_LIFE.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			if (getLcdZeroFlow()) {
				lcd[ix++] = SQ1LCDPositions.ZEROFLOW.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			// The totalizer pair is always written, with value 10 rather than 1, between the
			// warning items and the set-day item.
			lcd[ix++] = SQ1LCDPositions.TOTALIZER.getIntegerValue().byteValue();
			lcd[ix++] = 10;
			// The null check is kept, though getLcdSetDay boxes a boolean field.
			if (getLcdSetDay() != null && getLcdSetDay()) {
				lcd[ix++] = SQ1LCDPositions.SET_DAY.getIntegerValue().byteValue();
				lcd[ix++] = 1;
			}
			// The firmware-version pair always closes the list of items.
			lcd[ix++] = SQ1LCDPositions.FW_VERSION.getIntegerValue().byteValue();
			lcd[ix++] = 1;
			// Fills the rest with terminator pairs. With nothing selected, ix reaches 8 after the
			// totalizer and firmware pairs, and 12 terminator pairs fill indexes 8 to 31. With all
			// eleven optional items ix reaches 30, and one pair fills it, so ix never passes the
			// array length.
			while (ix < lcd.length) {
				lcd[ix++] = SQ1LCDPositions.LIST_TERMINATOR.getIntegerValue().byteValue();
				lcd[ix++] = 0;
			}
			// The whole array is sent as a single hex string under LCD_KEY.
			ret.add(new MbusRecord(LCD_KEY, ByteUtils.toHexString(lcd)));
		}
		return ret;
	}

	// passwords with hex letters are flagged with bit 62, the others are sent as decimal digits
	private Long getRecordPassword(Long pw) {
		// 0xAB gives "ab", which has letters, so the record value is 0x40000000000000AB. 0x1234
		// gives "1234", which is read as the decimal 1234. setDataToWrite reverses both cases.
		if (Long.toHexString(pw).matches(".*[a-fA-F].*")) {
			return 0x4000000000000000L + pw;
		} else {
			return Long.parseLong(Long.toHexString(pw));
		}
	}

	/**
	 * Restores the fields from a record collection, through an if-else chain keyed on the record
	 * key. An alarm's enable record sets YES only when every configuration key of that alarm is
	 * present, and NO only when none is. In any other case it falls through to unknownValues and
	 * the alarm keeps its previous choice.
	 */
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		unknownValues.clear();
		List<IMbusRecord> unknown = new ArrayList<IMbusRecord>();
		Set<IMbusRecord> taken = new HashSet<IMbusRecord>();
		// Only these three choices are reset before parsing; the other alarm choices, passwords
		// and LCD flags keep their earlier values when no record for them arrives.
		alarmLeakage = YesNoUnchanged.UNCHANGED;
		enableEncryption = YesNoUnchanged.UNCHANGED;
		lcdDisplayFlow = TotalizerFlow.UNCHANGED;
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(PASSWORD_KEY)) {
				// Values above MAX_PASSWORD lose bits 62 and 63 through the mask, so
				// 0x40000000000000AB becomes 0xAB. Other values are read back into nibble form by
				// parsing their string as hex, so 1234 becomes 0x1234.
				password = record.getValueAsLong() > MAX_PASSWORD ? record.getValueAsLong() & 0x3fffffffffffffffL : Long.parseLong(record.getValueAsString(), 16);
			} else if (record.getKey().equals(NEW_PASSWORD_KEY)) {
				newpassword = record.getValueAsLong() > MAX_PASSWORD ? record.getValueAsLong() & 0x3fffffffffffffffL : Long.parseLong(record.getValueAsString(), 16);
			} else if (record.getKey().equals(ENCRYPTION_ENABLED_KEY)) {
				// Any value other than 0 counts as YES.
				enableEncryption = record.getValueAsLong() == 0 ? YesNoUnchanged.NO : YesNoUnchanged.YES;
			} else if (record.getKey().equals(SECURITY_KEY_KEY)) {
				aesKey = record.getValueAsString();
			} else if (record.getKey().equals(ADJUST_CLOCK_KEY)) {
				adjustClock = new Boolean(true);
			} else if (record.getKey().equals(START_PROCESS_KEY) && record.getValueAsInteger() == RESET_FRAUD_VALUE) {
				resetDetector = new Boolean(true);
			} else if (record.getKey().equals(SETDAY_KEY)) {
				setDay = record.getValueAsDate();
			} else if (record.getKey().equals(LEAKAGE_ENABLE_KEY) && record.getValueAsLong() == 1 && (hasLeakageConfiguration(dataToWrite))) {
				alarmLeakage = YesNoUnchanged.YES;
				oldAlarmLeakageValue = true;
			} else if (record.getKey().equals(LEAKAGE_ENABLE_KEY) && record.getValueAsLong() == 0 && (!hasAnyLeakageConfiguration(dataToWrite))) {
				alarmLeakage = YesNoUnchanged.NO;
				oldAlarmLeakageValue = false;
			} else if (record.getKey().equals(LEAKAGE_THRESHOLD_KEY)) {
				alarmLeakageThreshold = record.getValueAsInteger();
			} else if (record.getKey().equals(PIPEBREAK_THRESHOLD_KEY)) {
				alarmPipeBreakThreshold = record.getValueAsInteger();
			} else if (record.getKey().equals(LEAKAGE_MINDURATION_KEY)) {
				alarmLeakageHours = record.getValueAsInteger();
			} else if (record.getKey().equals(REVERSEFLOW_ENABLE_KEY) && record.getValueAsLong() == 1 && hasReverseFlowConfiguration(dataToWrite)) {
				alarmBackFlow = YesNoUnchanged.YES;
				oldAlarmBackFlowValue = true;
			} else if (record.getKey().equals(REVERSEFLOW_ENABLE_KEY) && record.getValueAsLong() == 0 && !hasAnyReverseFlowConfiguration(dataToWrite)) {
				alarmBackFlow = YesNoUnchanged.NO;
				oldAlarmBackFlowValue = false;
			} else if (record.getKey().equals(REVERSEFLOW_THRESHOLD_KEY)) {
				alarmBackFlowThreshold = record.getValueAsInteger();
			} else if (record.getKey().equals(REVERSEFLOW_MINDURATION_KEY)) {
				alarmBackFlowSeconds = record.getValueAsInteger();
			} else if (record.getKey().equals(ZEROFLOW_ENABLE_KEY) && record.getValueAsLong() == 1 && hasZeroFlowConfiguration(dataToWrite)) {
				alarmZeroFlow = YesNoUnchanged.YES;
				oldAlarmZeroFlowValue = true;
			} else if (record.getKey().equals(ZEROFLOW_ENABLE_KEY) && record.getValueAsLong() == 0 && !hasAnyZeroFlowConfiguration(dataToWrite)) {
				alarmZeroFlow = YesNoUnchanged.NO;
				oldAlarmZeroFlowValue = false;
			} else if (record.getKey().equals(ZEROFLOW_MINDURATION_KEY)) {
				alarmZeroFlowDays = record.getValueAsInteger();
			} else if (record.getKey().equals(EOL_ENABLE_KEY) && record.getValueAsLong() == 1 && hasEolConfiguration(dataToWrite)) {
				alarmLegalLife = YesNoUnchanged.YES;
				oldAlarmLegalLifeValue = true;
			} else if (record.getKey().equals(EOL_ENABLE_KEY) && record.getValueAsLong() == 0 && !hasAnyEolConfiguration(dataToWrite)) {
				alarmLegalLife = YesNoUnchanged.NO;
				oldAlarmLegalLifeValue = false;
			} else if (record.getKey().equals(EOL_MINDURATION_KEY)) {
				// Rounds to whole years: 1825 days gives 5, and 1000 days gives 2.74, which rounds
				// to 3.
				alarmLegalLifeYears = (int) Math.round(1.0 * record.getValueAsInteger() / DAYS_IN_YEAR);
			} else if (record.getKey().equals(BATTERY_ENABLE_KEY)) {
				// Any value other than 1 counts as NO, which differs from the encryption flag,
				// where any value other than 0 counts as YES.
				alarmBatteryLow = record.getValueAsLong() == 1 ? YesNoUnchanged.YES : YesNoUnchanged.NO;
			} else if (record.getKey().equals(FLOWDISPLAY_ENABLE_KEY)) {
				lcdDisplayFlow = record.getValueAsLong() == 1 ? TotalizerFlow.WITH_FLOW : TotalizerFlow.WITHOUT_FLOW;
			} else if (record.getKey().equals(LCD_KEY)) {
				// An LCD record turns reprogramming on and clears every optional item first, so
				// only the positions listed in the record end up set.
				setReProgramLcd(YesNo.YES);
				setLcdBackFlow(false);
				setLcdBatteryLow(false);
				setLcdEndOfLife(false);
				setLcdFraud(false);
				setLcdLeakage(false);
				setLcdPipeBreak(false);
				setLcdQMax(false);
				setLcdRadioError(false);
				setLcdSetDay(false);
				setLcdSystemError(false);
				setLcdZeroFlow(false);
				// Parsing starts at index 4, after the fixed LCD off and LCD on pairs, and reads
				// only the position byte of each pair, ignoring its value.
				byte[] lcd = ByteUtils.fromHexString(record.getValueAsString());
				for (int ix = 4; ix < lcd.length; ix += 2) {
					// The 0xFF mask reads the byte as an unsigned code from 0 to 255 before the
					// lookup.
					SQ1LCDPositions pos = SQ1LCDPositions.fromIntegerValue(lcd[ix] & 0xFF);
					// Stops at the first terminator, so pairs after it are never read.
					if (SQ1LCDPositions.LIST_TERMINATOR.equals(pos)) {
						break;
					}
					if (pos != null) {
						LOG.info("Lcd position code {} at index {}", lcd[ix], ix);
						switch (pos) {
							case BACKFLOW:
								setLcdBackFlow(true);
								break;
							case BATTERY_LOW:
								setLcdBatteryLow(true);
								break;
							case END_OF_LIFE:
								setLcdEndOfLife(true);
								break;
							case FRAUD:
								setLcdFraud(true);
								break;
							case LEAKAGE:
								setLcdLeakage(true);
								break;
							case PIPE_BREAK:
								setLcdPipeBreak(true);
								break;
							case QMAX:
								setLcdQMax(true);
								break;
							case RADIO_ERROR:
								setLcdRadioError(true);
								break;
							case SET_DAY:
								setLcdSetDay(true);
								break;
							case SYS_ERROR:
								setLcdSystemError(true);
								break;
							case ZEROFLOW:
								setLcdZeroFlow(true);
								break;
							// The fixed items have no field to set; they are always written again
							// by getDataToWrite.
							case FW_VERSION:
								break;
							case LCD_OFF:
								break;
							case LCD_ON:
								break;
							case LIST_TERMINATOR:
								break;
							case TOTALIZER:
								break;
							default:
								break;
						}
					} else {
						// Position codes with no matching SQ1LCDPositions entry are logged and
						// skipped.
						LOG.info("Unknown Lcd position code {} at index {}", lcd[ix], ix);
					}
				}
			} else {
				// Records not matched by any branch above are collected here.
				unknownValues.add(record);
			}
		}
	}

	/**
	 * True when every key in keys appears on at least one record, and true for an empty key list.
	 * Each key is a linear scan over the records, so the cost is keys × records.
	 */
	private boolean hasAllKeys(final Collection<IMbusKey> keys, Collection<IMbusRecord> dataToWrite) {
		for (IMbusKey key : keys) {
			final IMbusKey keyFinal = key;
			class KeyTester implements IMbusRecordTester {
				@Override
				public boolean test(IMbusRecord t) {
					return t.getKey().equals(keyFinal);
				}

			}
			IMbusRecordTester test = new KeyTester();
			boolean found = false;
			for (IMbusRecord rec : dataToWrite) {
				if (test.test(rec)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True as soon as one key is found on a record, and false for an empty key list; it is the
	 * counterpart of hasAllKeys and uses the same per-key scan.
	 */
	private boolean hasAnyKey(final Collection<IMbusKey> keys, Collection<IMbusRecord> dataToWrite) {
		for (IMbusKey key : keys) {
			final IMbusKey keyFinal = key;
			class KeyTester implements IMbusRecordTester {
				@Override
				public boolean test(IMbusRecord t) {
					return t.getKey().equals(keyFinal);
				}

			}
			IMbusRecordTester test = new KeyTester();
			boolean found = false;
			for (IMbusRecord rec : dataToWrite) {
				if (test.test(rec)) {
					found = true;
					break;
				}
			}
			if (found) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The key groups below list the configuration records each alarm needs; hasAllKeys and
	 * hasAnyKey check an enable flag against them. The zero-flow and legal-life groups hold one
	 * key each, so for them "all" and "any" give the same answer.
	 */
	private static Collection<IMbusKey> leakageKeys = new ArrayList<IMbusKey>();
	static {
		leakageKeys.add(LEAKAGE_MINDURATION_KEY);
		leakageKeys.add(LEAKAGE_THRESHOLD_KEY);
		leakageKeys.add(PIPEBREAK_THRESHOLD_KEY);
	}

	private static Collection<IMbusKey> reverseFlowKeys;
	static {
		reverseFlowKeys = new ArrayList<IMbusKey>();
		reverseFlowKeys.add(REVERSEFLOW_MINDURATION_KEY);
		reverseFlowKeys.add(REVERSEFLOW_THRESHOLD_KEY);
	}

	private static Collection<IMbusKey> zeroFlowKeys;
	static {
		zeroFlowKeys = new ArrayList<IMbusKey>();
		zeroFlowKeys.add(ZEROFLOW_MINDURATION_KEY);
	}

	private static Collection<IMbusKey> eolKeys;
	static {
		eolKeys = new ArrayList<IMbusKey>();
		eolKeys.add(EOL_MINDURATION_KEY);
	}

	/**
	 * A single-method test applied to each record by the key scans above.
	 */
	private interface IMbusRecordTester {
		public boolean test(IMbusRecord t);
	}

	private boolean hasLeakageConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAllKeys(leakageKeys, dataToWrite);
	}

	private boolean hasAnyLeakageConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAnyKey(leakageKeys, dataToWrite);
	}

	private boolean hasReverseFlowConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAllKeys(reverseFlowKeys, dataToWrite);
	}

	private boolean hasAnyReverseFlowConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAnyKey(reverseFlowKeys, dataToWrite);
	}

	private boolean hasZeroFlowConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAllKeys(zeroFlowKeys, dataToWrite);
	}

	private boolean hasAnyZeroFlowConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAnyKey(zeroFlowKeys, dataToWrite);
	}

	private boolean hasEolConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAllKeys(eolKeys, dataToWrite);
	}

	private boolean hasAnyEolConfiguration(Collection<IMbusRecord> dataToWrite) {
		return hasAnyKey(eolKeys, dataToWrite);
	}

	/**
	 * Passes the decoded records to the base class and then parses them into this task's fields;
	 * being synchronized, it does not interleave with another call to itself.
	 */
	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		setDataToWrite(decoded);
	}

	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(getDataToWrite());
	}

	@Override
	public WriteSession getSession(Transport transport, byte[] identificationNumber) {
		return new PrividexSq1(transport, identificationNumber);
	}

	@Override
	public Encodable getEncoder() {
		return new SQ1Encoder();
	}

	@Override
	public Encodable getFinalEncoder() {
		return new EncoderGenericFinal();
	}

	/**
	 * The set day is written with its year forced to 2000 and is read back as whatever date the
	 * record holds.
	 */
	private Date setDay;

}
