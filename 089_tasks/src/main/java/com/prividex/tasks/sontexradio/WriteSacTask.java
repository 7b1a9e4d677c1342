/*
 * Holds the settings a user picks for writing to a radio device: operator password and its
 * replacement, encryption flag, AES key, clock adjustment, detector counter reset, and a piezo
 * test time with day-of-month flags. getDataToWrite turns these settings into M-Bus records.
 * Records received from the device flow the other way: setMbusRecords hands them to
 * setDataToWrite, which fills the same fields and puts some records into unknownValues, and
 * getDataToWrite sends those back as received. Passwords are held as a long whose hex digits are
 * the typed characters, and getRecordPassword converts them on the way out. The UI-facing methods
 * fire property change events through pcs so that dependent controls can be enabled or disabled.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscomm.session.PrividexSac;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.sac.EncoderSac;
import com.prividex.tasks.sac.EncoderSacFinal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteSacTask extends SupercomSacTask implements
		ParametrizedWriteTask, DeviceOptionsConsumer, PropertyChangeProvider {

	final private static Logger LOG = LoggerFactory
			.getLogger(SupercomSacTask.class);
	/**
	 * Decimal-mode ceiling applies to the value after getRecordPassword's conversion, i.e. at most
	 * eight decimal digits on the wire.
	 */
	private static final long MAX_PASSWORD = 99999999L;// 8
														// digits
	private static final long MAX_HEX_PASSWORD = -1L;// FFFFFFFFFFFFFFFF, 16 digits
	private static final int MIN_PASSWORD = 0;
	/**
	 * Both arrays are static and returned directly by getApplicationReset and getFrames, so every
	 * instance shares them and callers must not modify them.
	 */
	final static byte[] appReset = { 0x00 };
	final static int[] frames = { 1 };
	final static IMbusKey PASSWORD_KEY = new MbusKey("AccessCodeOperator-0-0-0-0");
	final static IMbusKey NEW_PASSWORD_KEY = new MbusKey("AccessCodeOperator-0-0-1-0");
	final static IMbusKey ADJUST_CLOCK_KEY = new MbusKey("AdjustDeviceClock-0-0-0-0");
	final static IMbusKey CCOUNTER0_KEY = new MbusKey("CumulationCounter-1-0-0-0");
	final static IMbusKey CCOUNTER1_KEY = new MbusKey("CumulationCounter-1-1-0-0");
	final static IMbusKey CCOUNTER2_KEY = new MbusKey("CumulationCounter-1-2-0-0");
	final static IMbusKey CCOUNTER3_KEY = new MbusKey("CumulationCounter-1-3-0-0");
	final static IMbusKey DATE1_KEY = new MbusKey("Date-1-1-0-0");
	final static IMbusKey DATE2_KEY = new MbusKey("Date-1-2-0-0");
	final static IMbusKey DATE3_KEY = new MbusKey("Date-1-3-0-0");
	final static IMbusKey DURATION_OF_TRAFFIC_KEY = new MbusKey("DurationOfTariff-1-2-0-0");
	final static IMbusKey SECURITY_KEY_KEY = new MbusKey("SecurityKey-0-0-0-0");
	final static IMbusKey ENCRYPTION_ENABLED_KEY = new MbusKey("EncryptionEnabled-0-0-0-0");
	final static IMbusKey TEST_TIME_KEY = new MbusKey("StateOfParameterActivation-0-0-0-0");
	final static IMbusKey RADIO_CALENDAR_KEY = new MbusKey("DataContainerForManufacturerProtocol-0-2-0-0");
	/**
	 * Held as the hex value of the typed digits, so "1234" is stored as 0x1234 (4660); null means
	 * no password record is written.
	 */
	private Long password;
	private String aesKey;
	private Long newpassword;
	private Boolean adjustClock;
	private Boolean resetDetector;
	/**
	 * Both enums start at UNCHANGED, which getDataToWrite treats as writing no record.
	 */
	private YesNoUnchanged enableEncryption = YesNoUnchanged.UNCHANGED;
	private Boolean read1stMonth;
	private Boolean read8thMonth;
	private Boolean read16thMonth;
	private Boolean read24thMonth;
	private TestTime testTime = TestTime.UNCHANGED;
	/**
	 * Backs the listener methods; uiTestTime and uiProgramRadioCal fire their events through it.
	 */
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public WriteSacTask(Date lastAction) {
		setDateOfLastUpdate(lastAction);
	}

	public WriteSacTask(Date lastAction, TaskStatus status) {
		super();
		this.status = status;
		setDateOfLastUpdate(lastAction);
	}

	/**
	 * The hex flag is read first because it decides which pattern a stored default must match. The
	 * default is applied only while password is still null, so a value already set by the user or
	 * by setDataToWrite is kept.
	 */
	public void setOptions(Map<String, DeviceOption<?>> options) {
		DeviceOption<?> hexPw = options.get("option.password-hex");
		// Hex entry is on only when the option exists and holds Boolean true; a missing option or
		// another value type turns it off.
		allowHexPassword = hexPw != null
				&& hexPw.getValue() instanceof Boolean
				&& (Boolean) hexPw.getValue();
		// Either controller may still be null here; setPasswordController and
		// setNewPasswordController apply the same rule when a controller arrives later.
		updatePasswordController(this.passwordController);
		updatePasswordController(this.newPasswordController);
		// Get default password
		if (this.password == null) {
			// find default password and set
			DeviceOption<?> pw = options.get("option.password");
			// Allows one to eight digits, decimal or hex depending on allowHexPassword, matched
			// after trimming surrounding spaces.
			String matchPwStr = (allowHexPassword) ? "^[0-9a-fA-F]{1,8}$" : "^[0-9]{1,8}$" ;
			// Without a stored default option, password stays null and no password record is
			// written.
			if (pw != null) {
				final Object value = pw.getValue();
				if (value instanceof String
						&& ((String) value).length() > 0
						&& ((String) value).trim().matches(matchPwStr)) {
					try {
						// Parsed in base 16 even in decimal mode, matching the internal form:
						// "1234" becomes 0x1234, which getRecordPassword later sends as 1234.
						this.password = Long.parseLong(((String) value).trim(), 16);
					} catch (final NumberFormatException e) {
						this.password = new Long(0L);
					}
				} else {
					WriteSacTask.LOG.warn("Invalid value stored for default password : "
							+ value);
					// A non-string, empty or non-matching value, e.g. a nine-digit string, falls
					// back to password 0 after the warning.
					this.password = new Long(0L); // assign default password 0
				}
			}
		}

	}

	/**
	 * Limits the field to hex or decimal digits according to allowHexPassword; a null controller
	 * is ignored.
	 */
	protected void updatePasswordController(UiController pwController) {
		if (pwController != null) {
			pwController.setAllowedCharacters(allowHexPassword ? "0-9a-fA-F" : "0-9");
		}
	}

	
	/**
	 * Three-way choice for the encryption flag: UNCHANGED writes no record, while NO and YES write
	 * 0 and 1.
	 */
	static enum YesNoUnchanged {
		@TranslationKey("<Unchanged>")
		UNCHANGED, 
		@TranslationKey("No")
		NO, 
		@TranslationKey("Yes")
		YES, 
	};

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
		return "http://www.prividex.com/SonSac-param";
	}

	/**
	 * Up to eight characters are entered in the UI, and the Long holds them as hex digits, as for
	 * the password field.
	 */
	@TaskParam(value = "key.password", section = 200, hpos = 0, template = false, optional=false, header="key.commissioning")
	public void setPassword(
		@UiControl(type=UiType.STRING, minValue="1", maxValue="8")
		Long password
	) {
		this.password = password;
	}

	public Long getPassword() {
		return this.password;
	}

	private UiController passwordController = null;

	public void setPasswordController(UiController controller) {
		this.passwordController = controller;
		updatePasswordController(passwordController);
	}

	/**
	 * Set by setOptions and false until then, so validation and the controllers start in decimal
	 * mode.
	 */
	private boolean allowHexPassword = false;

	/**
	 * Returns the message key of the first failed check, or null when the value is accepted.
	 */
	public String validatePassword(Long password) {
		if (password == null) {
			return "validate.passwordpresent";
		}
		// In decimal mode the check runs on the converted value. 0x12345678 converts to 12345678
		// and passes. 0x1A contains a hex letter, converts to 2^62 + 26 and is rejected.
		if (!allowHexPassword && (getRecordPassword(password) > MAX_PASSWORD)) {
			return "validate.passwordmax";
		}
		if (allowHexPassword && (Long.compareUnsigned(password, MAX_HEX_PASSWORD) > 0)) {
				return "validate.passwordmax";
		}
		if (password < MIN_PASSWORD) {
			return "validate.passwordmin";
		}
		return null;
	}

	@TaskParam(value = "key.adjustdeviceclock", section = 201, hpos = 0, template = false, optional=false)
	public void setAdjustClock(
		@UiControl(type=UiType.BOOLEAN)
		Boolean adjustClock
	) {
		this.adjustClock = adjustClock;
	}

	public Boolean getAdjustClock() {
		return this.adjustClock;
	}

	@TaskParam(value = "key.resetsmokedetector", section = 202, hpos = 0, template = false, optional=false)
	public void setResetDetector(
		@UiControl(type=UiType.BOOLEAN)
		Boolean resetDetector
	) {
		this.resetDetector = resetDetector;
	}

	public Boolean getResetDetector() {
		return this.resetDetector;
	}

	/**
	 * Stores the encryption choice; a null choice is stored as UNCHANGED, so getDataToWrite writes
	 * no record for it.
	 */
	@TaskParam(value = "key.encryptionenabled", section = 200, hpos = 10, template = false, optional=false)
	public void setDataToReadParam(
		@UiControl(type=UiType.ENUM)
		YesNoUnchanged read
	) {
		if (read == null) 
			this.enableEncryption = YesNoUnchanged.UNCHANGED;
		else
			this.enableEncryption = read;
	}

	public YesNoUnchanged getDataToReadParam() {
		return this.enableEncryption;
	}

	/**
	 * Written as a string record under SECURITY_KEY_KEY when non-null; the UI allows up to 32
	 * characters.
	 */
	@TaskParam(value = "key.aeskey", section = 201, hpos = 10, template = false, optional=false)
	public void setAesKey(
		@UiControl(type=UiType.AES_KEY, maxValue="32")
		String aesKey
	) {
		this.aesKey = aesKey;
	}

	
	public String getAesKey() {
		return this.aesKey;
	}

	/**
	 * Held in the same hex-digit form as password and converted by getRecordPassword when written.
	 */
	@TaskParam(value = "key.newpassword", section = 280, hpos = 10, template = false, optional=false)
	public void setNewPassword(
		@UiControl(type=UiType.STRING, maxValue="8", minValue="1")
		Long newpassword
	) {
		this.newpassword = newpassword;
	}

	public Long getNewPassword() {
		return this.newpassword;
	}
	
	/**
	 * Receives the same allowed-character rule as the current password field.
	 */
	private UiController newPasswordController;
	
	public void setNewPasswordController(UiController controller) {
		this.newPasswordController = controller;
		updatePasswordController(newPasswordController);
	}
	
	/**
	 * getIntValue gives bits 6 and 7 of the activation byte (64 sets bit 6, 128 sets bit 7), and
	 * getDataToWrite adds the day flags in bits 0 to 3. The 255 of DisablePiezoTest serves only as
	 * a map key, because getDataToWrite writes 0 for it.
	 */
	static enum TestTime {
		@TranslationKey("<Unchanged>")
		UNCHANGED(0), 
		@TranslationKey("at 09:00")
		AT09(64), 
		@TranslationKey("at 12:00")
		AT12(0), 
		@TranslationKey("at 15:00")
		AT15(128),
		@TranslationKey("Disabled")
		DisablePiezoTest(255);
		
		private  int valueToAdd;
	    /**
	     * Filled by the static block in declaration order, so the later AT12 replaces UNCHANGED
	     * under key 0.
	     */
	    static Map<Integer, TestTime> intToValueMap = new HashMap<Integer, TestTime>();
	    
		private TestTime(int val) {
			this.valueToAdd = val;
		}
		
		public int getIntValue() {
			return valueToAdd;
		}
		/**
		 * Returns AT12 for 0, AT09 for 64, AT15 for 128, DisablePiezoTest for 255, and null for
		 * any other value, such as 192.
		 */
		public static TestTime fromIntValue(int val) {
			return intToValueMap.get(val);
		}
		
		static {
			for (TestTime e : values()) {
				intToValueMap.put(e.getIntValue(), e);
			}
		}
	}

	
	/**
	 * Replaces the value only when it differs, treating null as a value, and logs each change;
	 * unlike uiTestTime, it fires no event.
	 */
	@TaskParam(value = "key.testTime", section = 280, hpos = 0, template = false, optional=false)
	public void setTestTime(
			@UiControl(type=UiType.ENUM)
			TestTime readingTime
	) {
		if ((this.testTime != null && !this.testTime
				.equals(readingTime))
				|| (readingTime != null && !readingTime
						.equals(this.testTime))) {
			LOG.info("set test time to " + readingTime);
			this.testTime = readingTime;
		} 
	}

	public TestTime getTestTime() {
		return this.testTime;
	}


	/**
	 * Initialised from testTime, which is declared earlier and so already UNCHANGED; it tracks the
	 * last value passed to uiTestTime so that a change in day enabling can be detected.
	 */
	TestTime uiTestTime = testTime;

	/**
	 * Fires DaySelectionEnabled, the enabledEvent of the four day parameters, only when the
	 * enabled state flips. For example, UNCHANGED to AT09 fires false to true, while AT09 to AT15
	 * fires nothing.
	 */
	public void uiTestTime(TestTime readingTime) {
		if (testEnabledRead1stOfMonth(readingTime) != testEnabledRead1stOfMonth(uiTestTime)) {
			LOG.info("firePropertyChange DaySelectionEnabled");
			pcs.firePropertyChange("DaySelectionEnabled",
					testEnabledRead1stOfMonth(uiTestTime), testEnabledRead1stOfMonth(readingTime));
		}
		uiTestTime = readingTime;
	}
	
	/**
	 * When true, adds 1 to the written test byte; the 8th, 16th and 24th flags add 2, 4 and 8.
	 */
	@TaskParam(value = "key.1stofmonth", section = 281, hpos = 0, template = false, optional=false, enabledEvent = "DaySelectionEnabled")
	public void setRead1stOfMonth(
		@UiControl(type=UiType.BOOLEAN)
		Boolean read
	) {
		this.read1stMonth = read;
	}

	public Boolean getRead1stOfMonth() {
		return this.read1stMonth;
	}

	/**
	 * The day choices are enabled for AT09, AT12 and AT15 only; UNCHANGED, DisablePiezoTest and
	 * null disable them.
	 */
	public Boolean isEnabledRead1stOfMonth() {
		return testEnabledRead1stOfMonth(testTime);
	}
	
	private boolean testEnabledRead1stOfMonth(TestTime value) {
		return !TestTime.UNCHANGED.equals(value) && !TestTime.DisablePiezoTest.equals(value) && value != null;
	}


	@TaskParam(value = "key.8thofmonth", section = 282, hpos = 0, template = false, optional=false, enabledEvent = "DaySelectionEnabled")
	public void setRead8thOfMonth(
		@UiControl(type=UiType.BOOLEAN)
		Boolean read
	) {
		this.read8thMonth = read;
	}

	public Boolean getRead8thOfMonth() {
		return this.read8thMonth;
	}

	/**
	 * The 8th, 16th and 24th-of-month flags share the 1st-of-month enabling rule.
	 */
	public Boolean isEnabledRead8thOfMonth() {		
		return isEnabledRead1stOfMonth();
	}

	@TaskParam(value = "key.16thofmonth", section = 283, hpos = 0, template = false, optional=false, enabledEvent = "DaySelectionEnabled")
	public void setRead16thOfMonth(
		@UiControl(type=UiType.BOOLEAN)
		Boolean read
	) {
		this.read16thMonth = read;
	}

	public Boolean getRead16thOfMonth() {
		return this.read16thMonth;
	}

	public Boolean isEnabledRead16thOfMonth() {
		return isEnabledRead1stOfMonth();
	}

	@TaskParam(value = "key.24thofmonth", section = 284, hpos = 0, template = false, optional=false, enabledEvent = "DaySelectionEnabled")
	public void setRead24thOfMonth(
		@UiControl(type=UiType.BOOLEAN)
		Boolean read
	) {
		this.read24thMonth = read;
	}

	public Boolean getRead24thOfMonth() {
		return this.read24thMonth;
	}

	public Boolean isEnabledRead24thOfMonth() {
		return isEnabledRead1stOfMonth();
	}

	/**
	 * The setters' UI bounds are month 0 to 12, hour 0 to 24, weekday 0 to 7 and part of month 0
	 * to 8.
	 */
	private Integer radioCalendarPartOfMonth;

	private Integer radioCalendarWeekday;

	private Integer radioCalendarHours;

	private Integer radioCalendarMonth;

	private Write323Task.RadioCalendar radioCalProgram = Write323Task.RadioCalendar.UNCHANGED;

	/**
	 * These flags remember the states last announced by uiProgramRadioCal; all start false,
	 * matching the initial UNCHANGED choice.
	 */
	private boolean oldProgramRadioCalValue = false;

	private boolean oldEnablePartOfMonth = false;

	private boolean oldEnableWeekday = false;

	public void setProgramRadioCal(
		@UiControl(type=UiType.ENUM)
		Write323Task.RadioCalendar radioCalendar
	) {
		this.radioCalProgram = radioCalendar;
	}

	public Write323Task.RadioCalendar getProgramRadioCal() {
		return this.radioCalProgram;
	}

	/**
	 * Stores the choice and fires up to three events, each only when its derived flag changes:
	 * ProgramRadioCalendar for any choice but UNCHANGED, EnablePartOfMonth for WITH_PART_OF_MONTH
	 * and EnableWeekday for WITH_WEEKDAY. Going from WITH_WEEKDAY to WITH_PART_OF_MONTH fires the
	 * last two but not ProgramRadioCalendar.
	 */
	public void uiProgramRadioCal(Write323Task.RadioCalendar uiValue) {
		radioCalProgram = uiValue;
		
		/// changed if not equal to unchanged
		boolean newProgramRadioCalValue = !Write323Task.RadioCalendar.UNCHANGED.equals(uiValue);

		if (oldProgramRadioCalValue != newProgramRadioCalValue) {
			pcs.firePropertyChange("ProgramRadioCalendar", oldProgramRadioCalValue, newProgramRadioCalValue);
		}

		oldProgramRadioCalValue = !Write323Task.RadioCalendar.UNCHANGED.equals(uiValue);
		// part of month
		boolean newEnablePartOfMonth = Write323Task.RadioCalendar.WITH_PART_OF_MONTH.equals(uiValue);
		if (oldEnablePartOfMonth != newEnablePartOfMonth) {
			pcs.firePropertyChange("EnablePartOfMonth", oldEnablePartOfMonth, newEnablePartOfMonth);
		}
		oldEnablePartOfMonth = Write323Task.RadioCalendar.WITH_PART_OF_MONTH.equals(uiValue);
		
		// weekday
		boolean newEnableWeekday = Write323Task.RadioCalendar.WITH_WEEKDAY.equals(uiValue);
		if (oldEnableWeekday != newEnableWeekday) {
			pcs.firePropertyChange("EnableWeekday", oldEnableWeekday, newEnableWeekday);
		}
		oldEnableWeekday = Write323Task.RadioCalendar.WITH_WEEKDAY.equals(uiValue);

	}

	public void setRadioCalendarMonth(
		@UiControl(type=UiType.MONTH, maxValue="12", minValue="0")
		int month
	) {
		this.radioCalendarMonth = month;
	}

	public Integer getRadioCalendarMonth() {
		return this.radioCalendarMonth;
	}

	/**
	 * Month and hour are enabled for any choice but UNCHANGED, while weekday and part of month are
	 * each enabled only for their own choice.
	 */
	public Boolean isEnabledRadioCalendarMonth() {
		return !Write323Task.RadioCalendar.UNCHANGED.equals(radioCalProgram);
	}

	public void setRadioCalendarHour(
		@UiControl(type=UiType.HOUR_OF_DAY, maxValue="24", minValue="0")
		int hourOfDay
	) {
		this.radioCalendarHours = hourOfDay;
	}

	public Integer getRadioCalendarHour() {
		return this.radioCalendarHours;
	}

	public Boolean isEnabledRadioCalendarHour() {
		return !Write323Task.RadioCalendar.UNCHANGED.equals(radioCalProgram);
	}
	
	public void setRadioCalendarWeekDay(
		@UiControl(type=UiType.DAY_OF_WEEK, maxValue="7", minValue="0")
		int weekday
	) {
		this.radioCalendarWeekday = weekday;
	}

	public Integer getRadioCalendarWeekDay() {
		return this.radioCalendarWeekday;
	}

	public Boolean isEnabledRadioCalendarWeekDay() {
		return Write323Task.RadioCalendar.WITH_WEEKDAY.equals(radioCalProgram);
	}
	
	public void setRadioCalendarPartOfMonth(
		@UiControl(type=UiType.PART_OF_MONTH, maxValue="8", minValue="0")
		int partOfMonth
	) {
		this.radioCalendarPartOfMonth = partOfMonth;
	}

	public Integer getRadioCalendarPartOfMonth() {
		return this.radioCalendarPartOfMonth;
	}

	public Boolean isEnabledRadioCalendarPartOfMonth() {
		return Write323Task.RadioCalendar.WITH_PART_OF_MONTH.equals(radioCalProgram);
	}

	
	/**
	 * Filled by setDataToWrite and written back as received; it is cleared at the start of each
	 * setDataToWrite call.
	 */
	List<IMbusRecord> unknownValues = new ArrayList<IMbusRecord>();

	/**
	 * Builds the records in a fixed order from the current fields, and a null or UNCHANGED field
	 * adds nothing.
	 */
	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		final List<IMbusRecord> ret = new ArrayList<IMbusRecord>();
		if (this.password != null) {
			ret.add(new MbusRecord(PASSWORD_KEY, getRecordPassword(this.password)));
		}
		if (this.newpassword != null) {
			ret.add(new MbusRecord(NEW_PASSWORD_KEY, getRecordPassword(this.newpassword)));
		}
		if (this.enableEncryption != null
				&& !YesNoUnchanged.UNCHANGED
						.equals(this.enableEncryption)) {
			ret.add(new MbusRecord(ENCRYPTION_ENABLED_KEY, (YesNoUnchanged.YES
					.equals(this.enableEncryption)) ? 1 : 0));
		}
		if (this.aesKey != null) {
			ret.add(new MbusRecord(SECURITY_KEY_KEY, this.aesKey));
		}
		// setDataToWrite sets adjustClock from this key alone and ignores the value, so only the
		// record's presence matters on read-back.
		if (this.adjustClock != null && this.adjustClock) {
			ret.add(new MbusRecord(ADJUST_CLOCK_KEY, ""));
		}
		// These eight values are exactly the ones setDataToWrite collects as reset values, so
		// reading them back sets resetDetector again.
		if (this.resetDetector != null && this.resetDetector) {
			ret.add(new MbusRecord(CCOUNTER0_KEY, 0));
			ret.add(new MbusRecord(CCOUNTER1_KEY, 0));
			ret.add(new MbusRecord(CCOUNTER2_KEY, 0));
			ret.add(new MbusRecord(CCOUNTER3_KEY, 0));
			ret.add(new MbusRecord(DURATION_OF_TRAFFIC_KEY, 0));
			ret.add(new MbusRecord(DATE1_KEY, "2000-01-01"));
			ret.add(new MbusRecord(DATE2_KEY, "2000-01-01"));
			ret.add(new MbusRecord(DATE3_KEY, "2000-01-01"));
		}
	
		// For example, AT15 with the 1st and 16th selected gives 128 + 1 + 4 = 133. AT12 with no
		// day selected gives 0, the same byte DisablePiezoTest writes.
		if (this.testTime != null && !TestTime.UNCHANGED.equals(this.testTime)) {
			int val = 0;
			if (!this.testTime.equals(TestTime.DisablePiezoTest)) {
				val = this.testTime.getIntValue();
				if (getRead1stOfMonth() != null && getRead1stOfMonth())
					val++;
				if (getRead8thOfMonth() != null && getRead8thOfMonth())
					val += 2;
				if (getRead16thOfMonth() != null && getRead16thOfMonth())
					val += 4;
				if (getRead24thOfMonth() != null && getRead24thOfMonth())
					val += 8;
			}
			ret.add(new MbusRecord(TEST_TIME_KEY, val));
		}

		for (IMbusRecord r : unknownValues) {
			/* When the detector reset is requested, its records are already
			 * added above, so stored copies of those keys are skipped.
			 */
			if (resetDetector != null && resetDetector && requiredResetAlarmKeys.contains(r.getKey()))
				continue;
			ret.add(r);
		}
		
		return ret;
	}

	/**
	 * For example, 0x1234 has no letter, so "1234" is parsed as decimal 1234. 0x1A prints as "1a",
	 * so 0x4000000000000000 + 26 is sent. setDataToWrite reverses both.
	 */
	private Long getRecordPassword(Long pw) {
		// 2 cases : 
		// - password without hex letters -> send its hex digits as a BCD value
		// - password containing a-f -> send 0x4000000000000000 + value
		
		// check if pw contains a-f (hex notation)
		if (Long.toHexString(pw).matches(".*[a-fA-F].*")) {
			return 4611686018427387904L + pw;
		}
		// convert in BCD
		return Long.parseLong(Long.toHexString(pw));
	}

	/**
	 * Filled by the static block below from key constants initialised above it, so no entry is
	 * null. It is used both to skip stored duplicates and to decide resetDetector.
	 */
	static List<IMbusKey> requiredResetAlarmKeys = new ArrayList <IMbusKey>();
	
	static {
		IMbusKey[] requiredKeys = {CCOUNTER0_KEY, CCOUNTER1_KEY,
				CCOUNTER2_KEY, CCOUNTER3_KEY, DURATION_OF_TRAFFIC_KEY,
				DATE1_KEY, DATE2_KEY, DATE3_KEY};
		for (IMbusKey k : requiredKeys) {
			requiredResetAlarmKeys.add(k);
		}
	}
	
	
	/**
	 * Rebuilds the fields from the received records; a field with no matching record keeps its
	 * earlier value. Reset counters and dates are collected separately and count as a detector
	 * reset only when all eight arrive with reset values.
	 */
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		unknownValues.clear();
		List<IMbusRecord> resetAlarmValues = new ArrayList<IMbusRecord>();
		Set<IMbusKey> resetAlarmKeys = new HashSet<IMbusKey>();
		
		for (final IMbusRecord record : dataToWrite) {
			// A value above MAX_PASSWORD can only be the hex form, so bits 62 and 63 are masked
			// off: 2^62 + 26 gives 0x1A. Otherwise the decimal string is reread as hex, so 1234
			// becomes 0x1234, the internal form.
			if (record.getKey().equals(PASSWORD_KEY)) {
				// test if not too big, this is the flag to switch to hex
				this.password = record.getValueAsLong() > MAX_PASSWORD ?
						record.getValueAsLong() &0x3FFFFFFFFFFFFFFFL:
						Long.parseLong(record.getValueAsString(),16);
			} else if (record.getKey().equals(NEW_PASSWORD_KEY)) {
				this.newpassword =  record.getValueAsLong() > MAX_PASSWORD ? 
						record.getValueAsLong() &0x3FFFFFFFFFFFFFFFL:
						Long.parseLong(record.getValueAsString(),16);
			} else if (record.getKey().equals(ENCRYPTION_ENABLED_KEY)) {
				// Any nonzero value reads as YES.
				this.enableEncryption = record.getValueAsLong()==0 ? YesNoUnchanged.NO
						: YesNoUnchanged.YES;
			} else if (record.getKey().equals(SECURITY_KEY_KEY)) {
				this.aesKey = record.getValueAsString();
			} else if (record.getKey().equals(ADJUST_CLOCK_KEY)) {
				this.adjustClock = true;
			} else if (record.getKey().equals(CCOUNTER0_KEY)
					|| record.getKey().equals(CCOUNTER1_KEY)
					|| record.getKey().equals(CCOUNTER2_KEY)
					|| record.getKey().equals(CCOUNTER3_KEY)
					|| record.getKey().equals(DURATION_OF_TRAFFIC_KEY)) {
				// A nonzero counter is not a reset value.
				if (record.getValueAsLong()!=0) {
					// not a reset value, keep it as an unknown record
					unknownValues.add(record);
				} else {
					resetAlarmValues.add(record);
					resetAlarmKeys.add(record.getKey());
				}
				continue;
			} else if (record.getKey().equals(DATE1_KEY)
					|| record.getKey().equals(DATE2_KEY)
					|| record.getKey().equals(DATE3_KEY)) {
				// A date with any other value leaves this branch without continue and joins
				// unknownValues.
				if ("2000-01-01".equals(record.getValueAsString())) {
					// reset value, collect it for the reset button
					resetAlarmValues.add(record);
					resetAlarmKeys.add(record.getKey());
					continue;
				}
			} else if (record.getKey().equals(TEST_TIME_KEY)) {
				// Bits 6 and 7 carry the test time, and bits 0 to 3 carry the day flags.
				int val = (int) (record.getValueAsLong() & 0xC0);
				// With no day bit set, the test counts as disabled whatever bits 6 and 7 hold, so
				// a stored 64 reads back as DisablePiezoTest.
				if ((record.getValueAsLong() & 0x01) == 0 &&
						(record.getValueAsLong() & 0x02) == 0 &&
				(record.getValueAsLong() & 0x04) == 0 &&
				(record.getValueAsLong() & 0x08) == 0 
						) {
					// disabled test
					testTime = TestTime.DisablePiezoTest;
					// Calling uiTestTime keeps the DaySelectionEnabled listeners in step with the
					// read-back value.
					uiTestTime(testTime);
					read1stMonth = false;
					read8thMonth = false;
					read16thMonth = false;
					read24thMonth = false;
				}
				else {
					// For example, 133 masks to 128, giving AT15 with the 1st and 16th true; 193
					// masks to 192, for which fromIntValue returns null.
					testTime = TestTime.fromIntValue(val);
					uiTestTime(testTime);
					read1stMonth = (record.getValueAsLong() & 0x01) != 0;
					read8thMonth = (record.getValueAsLong() & 0x02) != 0;
					read16thMonth = (record.getValueAsLong() & 0x04) != 0;
					read24thMonth = (record.getValueAsLong() & 0x08) != 0;
				}
				continue;
			} 

			// if we reach this, we did not process the value, add to unknown
			// list
			unknownValues.add(record);
		}
		// Empty input collects no keys, so resetDetector becomes false.
		if (resetAlarmKeys.containsAll(requiredResetAlarmKeys)) {
			// we got all the values required to enable this button, add this to 
			// the UI
			this.resetDetector = true;
		} else {
			this.resetDetector = false;
			// A partial set is written back as received, because getDataToWrite adds the reset
			// records only when resetDetector is true.
			unknownValues.addAll(resetAlarmValues);
		}		
	}

	/**
	 * Synchronized on the task, so two calls cannot interleave the superclass update and the field
	 * rebuild.
	 */
	@Override
	public synchronized void setMbusRecords(
			java.util.Collection<IMbusRecord> decoded, java.util.Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		setDataToWrite(decoded);
	}

	/**
	 * Reflects the current fields rather than the stored received records, building a new set on
	 * each call.
	 */
	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(getDataToWrite());
	};

	/**
	 * Creates a new session per call, bound to the given transport and identification number.
	 */
	@Override
	public WriteSession getSession(Transport transport,
			byte[] identificationNumber) {
		return new PrividexSac(transport, identificationNumber);
	}

	
	/**
	 * Each call returns a new encoder, and getFinalEncoder does the same with its own encoder
	 * class.
	 */
	@Override
	public Encodable getEncoder() {
		return new EncoderSac();
	}
	
	@Override
	public Encodable getFinalEncoder() {
		return new EncoderSacFinal();
	}

}
