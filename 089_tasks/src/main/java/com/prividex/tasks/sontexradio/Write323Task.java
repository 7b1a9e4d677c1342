/*
 * Holds the write parameters for one meter and converts them to and from M-Bus records.
 * getDataToWrite turns the fields into records, using fixed marker values for the reset actions
 * and a bit-packed byte for the test time. setDataToWrite does the reverse: it fills the fields
 * from decoded records and keeps any record it does not recognise in unknownValues, which is then
 * written back unchanged. setMbusRecords passes every decoded frame through setDataToWrite, so
 * reading a meter preloads the form. The ui* methods and the controller setters keep the dialog's
 * enabled states in step through PropertyChangeSupport events and UiController calls.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder323;
import com.prividex.mbuscodec.encoding.encoder.Encoder323Final;
import com.prividex.mbuscomm.session.Prividex323;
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

public class Write323Task extends Supercom323Task implements ParametrizedWriteTask, DeviceOptionsConsumer, PropertyChangeProvider
{
   // resolve property change fwding
   @Override
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      // Listeners registered here receive the DaySelectionEnabled, ProgramRadioCalendar,
      // EnablePartOfMonth and EnableWeekday events fired by the ui* methods.
      pcs.addPropertyChangeListener(listener);
   }

   @Override
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      pcs.removePropertyChangeListener(listener);
   }

   /**
    * Calendar mode. UNCHANGED disables the month and hour fields; the other two values also enable
    * either the weekday field or the part-of-month field.
    */
   enum RadioCalendar
   {
      @TranslationKey("<Unchanged>")
      UNCHANGED,
      @TranslationKey("with weekday")
      WITH_WEEKDAY,
      @TranslationKey("with part of month")
      WITH_PART_OF_MONTH
   };
   
   /**
    * Log output from this class appears under the Supercom323Task logger name.
    */
   private static final Logger LOG = LoggerFactory.getLogger(Supercom323Task.class);   
   /**
    * Upper bound for the record form of a password (eight decimal digits) when hex passwords are
    * not allowed.
    */
   private static final long MAX_PASSWORD = 99999999;
   /**
    * Upper bound for a password held in hex mode, i.e. any 32-bit unsigned value.
    */
   private static final long MAX_HEX_PASSWORD = 4294967295L;	// 0xFFFFFFFF
   /**
    * Maximum number of hex digits accepted by the default-password regex in setOptions.
    */
   private static final int STD_HEX_LENGTH = 8;
   private static final int MIN_PASSWORD = 0;
    
   /**
    * The same static array is returned to every caller and instance, so its contents are shared.
    */
   static final byte[] appReset = new byte[]{0};
   
   static final int[] frames = new int[]{1};

   /**
    * These keys are compared with equals() in setDataToWrite to route decoded records into fields;
    * any key not listed here ends up in unknownValues.
    */
   static final IMbusKey PASSWORD_KEY = new MbusKey("AccessCodeOperator-0-0-0-0");
   static final IMbusKey NEW_PASSWORD_KEY = new MbusKey("AccessCodeOperator-0-0-1-0");
   static final IMbusKey ADJUST_CLOCK_KEY = new MbusKey("AdjustDeviceClock-0-0-0-0");
   static final IMbusKey CCOUNTER0_KEY = new MbusKey("CumulationCounter-1-0-0-0");
   static final IMbusKey CCOUNTER1_KEY = new MbusKey("CumulationCounter-1-1-0-0");
   static final IMbusKey CCOUNTER2_KEY = new MbusKey("CumulationCounter-1-2-0-0");
   static final IMbusKey CCOUNTER3_KEY = new MbusKey("CumulationCounter-1-3-0-0");
   static final IMbusKey DATE0_KEY = new MbusKey("Date-0-0-0-0");
   static final IMbusKey DATE1_KEY = new MbusKey("Date-1-1-0-0");
   static final IMbusKey DATE2_KEY = new MbusKey("Date-1-2-0-0");
   static final IMbusKey DATE3_KEY = new MbusKey("Date-1-3-0-0");
   static final IMbusKey DURATION_OF_TRAFFIC_KEY = new MbusKey("DurationOfTariff-1-2-0-0");
   static final IMbusKey DEVICE_RESET_COUNTER_KEY = new MbusKey("NumberOfTimesTheMeterWasStopped-0-0-0-0");
   static final IMbusKey SECURITY_KEY_KEY = new MbusKey("SecurityKey-0-0-0-0");
   static final IMbusKey ENCRYPTION_ENABLED_KEY = new MbusKey("EncryptionEnabled-0-0-0-0");
   static final IMbusKey TEST_TIME_KEY = new MbusKey("StateOfParameterActivation-0-0-0-0");
   static final IMbusKey RADIO_CALENDAR_KEY = new MbusKey("DataContainerForManufacturerProtocol-0-2-0-0");

   // TASK OPTIONS
   private Long password;
   private String aesKey;
   private Long newpassword;

   private Boolean adjustClock;
   private Boolean resetDetector;
   private Boolean resetFraud;
   /**
    * While this is UNCHANGED, no EncryptionEnabled record is produced.
    */
   private YesNoUnchanged enableEncryption = YesNoUnchanged.UNCHANGED;

   // TEST TIME READING
   private Boolean read1stMonth;
   private Boolean read8thMonth;
   private Boolean read16thMonth;
   private Boolean read24thMonth;
   private Boolean read1stOfJanuary;
   private Boolean read1stOfJuly;

   /**
    * DisablePiezoTest is written as 0; the other non-UNCHANGED values are combined with the day
    * bits in getDataToWrite.
    */
   private TestTime testTime = TestTime.UNCHANGED;

   private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

   private UiController passwordController = null;
   /**
    * Set only by setOptions. It selects the allowed input characters and which maximum
    * validatePassword enforces.
    */
   private boolean allowHexPassword = false;

   /**
    * status keeps its inherited default here; the second constructor sets it explicitly.
    */
   public Write323Task(Date lastAction)
   {
      this.setDateOfLastUpdate(lastAction);
   }

   public Write323Task(Date lastAction, TaskStatus status)
   {
      this.status = status;
      this.setDateOfLastUpdate(lastAction);
   }

   /**
    * Reads the device options. It sets the hex mode, reconfigures both password controllers and,
    * when no password has been set yet, seeds the password from the stored default.
    */
   public void setOptions(Map<String, DeviceOption<?>> options)
   {
      DeviceOption<?> pw =options.get("option.password");
      DeviceOption<?> hexPw = options.get("option.password-hex");
      
      // A missing option or a non-Boolean value leaves hex mode off.
      allowHexPassword = (hexPw != null) && (hexPw.getValue() instanceof Boolean) && (Boolean) hexPw.getValue();
      	
      // Example: in decimal mode "12345678" passes and "1234567A" fails; in hex mode up to eight
      // characters from 0-9 and a-f pass.
      String matchPwStr = allowHexPassword ? "^[0-9a-fA-F]{1,"+STD_HEX_LENGTH+"}$" : "^[0-9]{1,8}$";
      
      // Either controller may still be null at this point; updatePasswordController ignores null,
      // and the controller setters reapply the rule later.
      updatePasswordController(passwordController);
      updatePasswordController(newPasswordController);
      
      // A password that is already set, for example one loaded from records, is never overwritten
      // by the default.
      if ((null == password) && (null != pw))
      {
         Object value = pw.getValue();
         // The length check runs on the untrimmed text, but the regex runs on the trimmed text.
         if ((value instanceof String) && (((String) value).length() > 0) && ((String) value).trim().matches(matchPwStr))
         {
            // if matches parse as hexadecimal (also for decimal parameters ...)
            try {
            	// Decimal input is also read as hex, so "1234" becomes 0x1234 (4660).
            	// getRecordPassword turns that back into the record value 1234.
            	password = Long.parseLong(((String) value).trim(), 16);
            } catch (NumberFormatException e) {
            	// A string that fails to parse falls back to password 0.
            	password = new Long(0);
            }
         }
         else
         {
            LOG.warn("Invalid value stored for default password : " + value);
            password = new Long(0);
         }
      }
   }
   
   /**
    * The parameter shadows the field, so the method works for either the password controller or
    * the new-password controller.
    */
   protected void updatePasswordController(UiController passwordController)
   {
      if (null != passwordController)
         passwordController.setAllowedCharacters(allowHexPassword ? "0-9a-fA-F" : "0-9");
   }


   /**
    * Both reset bytes and frame numbers come from the shared static arrays above.
    */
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

   /**
    * Returns a fixed agent identifier string.
    */
   @Override
   public String getAgent()
   {
      return "http://www.prividex.com/Son323-param";
   }

   ////////////////////////
   // TASK STUFF

   @TaskParam(value = "key.password", section = 200, hpos = 0, template = false, optional = false, header = "key.commissioning")
   public void setPassword(@UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") Long password)
   {
         this.password = password;
   }

   public Long getPassword()
   {
      return password;
   }
   
   /**
    * Applies the current hex or decimal character rule as soon as the controller is attached.
    */
   public void setPasswordController(UiController controller)
   {
      passwordController = controller;
      updatePasswordController(passwordController);
   }


   /**
    * Returns a translation key describing the first rule the password breaks, or null when it is
    * acceptable.
    */
   public String validatePassword(Long password)
   {
      if(null == password)
      {
         return "validate.passwordpresent";
      }
      // In decimal mode the limit applies to the record form. 0x12345678 maps to 12345678 and
      // passes. Any value whose hex form contains a letter gets the 0x4000000000000000 flag, so it
      // exceeds the limit and is rejected.
      if( (false == allowHexPassword) && (getRecordPassword(password) > MAX_PASSWORD))
      {
          return "validate.passwordmax";
      }
      // In hex mode the stored value itself is limited to 32 bits.
      if( allowHexPassword && (password > MAX_HEX_PASSWORD))
      {
    	 return "validate.passwordmax";
      }
      // A negative value in decimal mode is caught by the maximum check first, because its hex
      // form contains letters.
      if(password < MIN_PASSWORD )
      {
         return "validate.passwordmin";
      }
      return null;
   }
   
   @TaskParam(value = "key.resetfraud323", section = 201, hpos = 0, template = false, optional = false)
   public void setResetFraud(@UiControl(type = UiType.BOOLEAN) Boolean resetFraud)
   {
      this.resetFraud = resetFraud;
   }

   public Boolean getResetFraud()
   {
      return this.resetFraud;
   }

   /**
    * UI-side setter: it also re-evaluates whether the clock adjustment must be forced on.
    */
   public void uiResetFraud(Boolean resetFraud)
   {
      this.resetFraud = resetFraud;
      updateAdjustClockController();
   }


   @TaskParam(value = "key.adjustdeviceclock", section = 202, hpos = 0, template = false, optional = false)
   public void setAdjustClock(@UiControl(type = UiType.BOOLEAN) Boolean adjustClock)
   {
      this.adjustClock = adjustClock;
   }

   public Boolean getAdjustClock()
   {
      return adjustClock;
   }
   
   private UiController adjustClockController;
   /**
    * The controller is reconfigured immediately, so attaching it after resetFraud is already set
    * disables it straight away.
    */
   public void setAdjustClockController(UiController controller)
   {
      adjustClockController = controller;
      updateAdjustClockController();
   }

   /**
    * While a fraud reset is selected, adjustClock is forced to true, the controller shows the new
    * value, and the user cannot clear it.
    */
   private void updateAdjustClockController()
   {
      if(null != adjustClockController)
      {
         // If adjustClock is still null, nothing is forced and the control stays enabled.
         if((resetFraud != null) && (adjustClock != null) && resetFraud)
         {
            adjustClock = true;
            adjustClockController.refreshValue();
            adjustClockController.setDisabled(true);
         }
         else
         {
            adjustClockController.setDisabled(false);
         }
      }
   }


   @TaskParam(value = "key.resetsmokedetector", section = 203, hpos = 0, template = false, optional = false)
   public void setResetDetector(@UiControl(type = UiType.BOOLEAN) Boolean resetDetector)
   {
      this.resetDetector = resetDetector;
   }

   public Boolean getResetDetector()
   {
      return this.resetDetector;
   }

   /**
    * Three-state choice: UNCHANGED writes no record, NO writes 0 and YES writes 1.
    */
   enum YesNoUnchanged
   {
      @TranslationKey("<Unchanged>")
      UNCHANGED,
      @TranslationKey("No")
      NO,
      @TranslationKey("Yes")
      YES
   };

   /**
    * Sets the encryption choice; null is stored as UNCHANGED, so getDataToWrite never sees a null
    * here.
    */
   @TaskParam(value = "key.encryptionenabled", section = 200, hpos = 10, template = false, optional = false)
   public void setDataToReadParam(@UiControl(type = UiType.ENUM) YesNoUnchanged enableEncryption)
   {
      if (null == enableEncryption)
         this.enableEncryption = YesNoUnchanged.UNCHANGED;
      else
         this.enableEncryption = enableEncryption;
   }

   public YesNoUnchanged getDataToReadParam()
   {
      return enableEncryption;
   }

   /**
    * The text is stored as given and sent as the SecurityKey record whenever it is non-null.
    */
   @TaskParam(value = "key.aeskey", section = 201, hpos = 10, template = false, optional = false)
   public void setAesKey(@UiControl(type = UiType.AES_KEY, maxValue="32") String aesKey)
   {
      this.aesKey = aesKey;
   }

   public String getAesKey()
   {
      return aesKey;
   }

   /**
    * Converted through getRecordPassword when written, like the current password.
    */
   @TaskParam(value = "key.newpassword", section = 202, hpos = 10, template = false, optional = false)
   public void setNewPassword(@UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") Long password)
   {
      this.newpassword = password;
   }

   public Long getNewPassword()
   {
      return newpassword;
   }

   private UiController newPasswordController;
   public void setNewPasswordController(UiController controller)
   {
      newPasswordController = controller;
      updatePasswordController(newPasswordController);
   }
   

   /**
    * Each value carries the top-bit pattern for the test hour in the TEST_TIME record.
    * DisablePiezoTest's 255 is only a map key; getDataToWrite writes 0 for it.
    */
   enum TestTime
   {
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

      private int valueToAdd;
      /**
       * UNCHANGED and AT12 both use 0, and values() lists AT12 later, so key 0 maps to AT12.
       */
      static Map<Integer, TestTime> intToValueMap = new HashMap<Integer, TestTime>();
      static
      {
         for (TestTime e : TestTime.values())
         {
            intToValueMap.put(e.getIntValue(), e);
         }
      }

      private TestTime(int val)
      {
         valueToAdd = val;
      }

      public int getIntValue()
      {
         return valueToAdd;
      }

      /**
       * Returns null for patterns with no entry, such as 192 (both top bits set).
       */
      static public TestTime fromIntValue(int val)
      {
         return intToValueMap.get(val);
      }
   }

   /**
    * Assigns only when the new value differs from the current one, null included, and logs the
    * change. It fires no events, unlike uiTestTime.
    */
   @TaskParam(value = "key.testTime", section = 204, hpos = 0, template = false, optional = false)
   public void setTestTime(@UiControl(type = UiType.ENUM) TestTime readingTime)
   {
      if (testTime != null && !testTime.equals(readingTime) || (readingTime != null && !readingTime.equals(testTime)))
      {
         LOG.info("set test time to " + readingTime);
         this.testTime = readingTime;
      }
   }

   public TestTime getTestTime()
   {
      return testTime;
   }

   /**
    * The field initialisers run in textual order, so this starts as UNCHANGED.
    */
   TestTime uiTestTime = testTime;

   /**
    * Fires DaySelectionEnabled only when the day checkboxes switch between enabled and disabled.
    * For example, AT09 to AT15 fires nothing, and AT09 to UNCHANGED fires true→false.
    */
   public void uiTestTime(TestTime readingTime)
   {
      if (testEnabledRead1stOfMonth(readingTime) != testEnabledRead1stOfMonth(uiTestTime))
      {
         LOG.info("firePropertyChange DaySelectionEnabled");
         pcs.firePropertyChange("DaySelectionEnabled", testEnabledRead1stOfMonth(uiTestTime) , testEnabledRead1stOfMonth(readingTime));
      }
      uiTestTime = readingTime;
   }

   /**
    * Sets bit value 1 of the test-time byte. The enabledEvent links this field to uiTestTime's
    * DaySelectionEnabled event.
    */
   @TaskParam(value = "key.1stofmonth", section = 205, hpos = 0, template = false, optional = false, enabledEvent = "DaySelectionEnabled")
   public void setRead1stOfMonth(@UiControl(type = UiType.BOOLEAN) Boolean read)
   {
      this.read1stMonth = read;
   }

   public Boolean getRead1stOfMonth()
   {
      return read1stMonth;
   }

   public Boolean isEnabledRead1stOfMonth()
   {
      return testEnabledRead1stOfMonth(this.testTime);
   }

   /**
    * True only for AT09, AT12 and AT15.
    */
   private boolean testEnabledRead1stOfMonth(TestTime value)
   {
      return !TestTime.UNCHANGED.equals(value) && !TestTime.DisablePiezoTest.equals(value) && (value != null);
   }

   @TaskParam(value = "key.8thofmonth", section = 206, hpos = 0, template = false, optional = false, enabledEvent = "DaySelectionEnabled")
   public void setRead8thOfMonth(@UiControl(type = UiType.BOOLEAN) Boolean read)
   {
      this.read8thMonth = read;
   }

   public Boolean getRead8thOfMonth()
   {
      return read8thMonth;
   }

   /**
    * All six day checkboxes share the 1st-of-month enabled state.
    */
   public Boolean isEnabledRead8thOfMonth()
   {
      return isEnabledRead1stOfMonth();
   }

   @TaskParam(value = "key.16thofmonth", section = 207, hpos = 0, template = false, optional = false, enabledEvent = "DaySelectionEnabled")
   public void setRead16thOfMonth(@UiControl(type = UiType.BOOLEAN) Boolean read)
   {
      this.read16thMonth = read;
   }

   public Boolean getRead16thOfMonth()
   {
      return read16thMonth;
   }

   public Boolean isEnabledRead16thOfMonth()
   {
      return isEnabledRead1stOfMonth();
   }

   @TaskParam(value = "key.24thofmonth", section = 208, hpos = 0, template = false, optional = false, enabledEvent = "DaySelectionEnabled")
   public void setRead24thOfMonth(@UiControl(type = UiType.BOOLEAN) Boolean read)
   {
      this.read24thMonth = read;
   }

   public Boolean getRead24thOfMonth()
   {
      return read24thMonth;
   }

   public Boolean isEnabledRead24thOfMonth()
   {
      return isEnabledRead1stOfMonth();
   }

   @TaskParam(value = "key.1stofjanuary", section = 209, hpos = 0, template = false, optional = false, enabledEvent = "DaySelectionEnabled")
   public void setRead1stOfJanuary(@UiControl(type = UiType.BOOLEAN) Boolean read)
   {
      this.read1stOfJanuary = read;
   }

   public Boolean getRead1stOfJanuary()
   {
      return read1stOfJanuary;
   }

   public Boolean isEnabledRead1stOfJanuary()
   {
      return isEnabledRead1stOfMonth();
   }

   @TaskParam(value = "key.1stofjuly", section = 210, hpos = 0, template = false, optional = false, enabledEvent = "DaySelectionEnabled")
   public void setRead1stOfJuly(@UiControl(type = UiType.BOOLEAN) Boolean read)
   {
      this.read1stOfJuly = read;
   }

   public Boolean getRead1stOfJuly()
   {
      return read1stOfJuly;
   }

   public Boolean isEnabledRead1stOfJuly()
   {
      return isEnabledRead1stOfMonth();
   }

   // defines radio calendar parameters
   public void setProgramRadioCal(@UiControl(type = UiType.ENUM) RadioCalendar radioCalendar)
   {
      // Sets the mode without firing events; uiProgramRadioCal is the variant that notifies
      // listeners.
      this.radioCalProgram = radioCalendar;
   }

   public RadioCalendar getProgramRadioCal()
   {
      return radioCalProgram;
   }

   /**
    * The state last reported to listeners for each calendar event. The starting value false
    * matches the UNCHANGED default.
    */
   private boolean oldProgramRadioCalValue = false;
   private boolean oldEnablePartOfMonth = false;
   private boolean oldEnableWeekday = false;
   
   /**
    * Stores the mode, then fires each of the three events only when its boolean actually flips.
    */
   public void uiProgramRadioCal(RadioCalendar uiValue)
   {
      radioCalProgram = uiValue;
         
      // Example: switching from WITH_WEEKDAY to WITH_PART_OF_MONTH fires no ProgramRadioCalendar
      // event, but fires EnablePartOfMonth false→true and EnableWeekday true→false.
      boolean newProgramRadioCalValue = !RadioCalendar.UNCHANGED.equals(uiValue);
      if (oldProgramRadioCalValue != newProgramRadioCalValue)
         pcs.firePropertyChange("ProgramRadioCalendar", oldProgramRadioCalValue , newProgramRadioCalValue);
      oldProgramRadioCalValue =  !RadioCalendar.UNCHANGED.equals(uiValue);

      boolean newEnablePartOfMonth = RadioCalendar.WITH_PART_OF_MONTH.equals(uiValue);
      if (oldEnablePartOfMonth != newEnablePartOfMonth)
         pcs.firePropertyChange("EnablePartOfMonth", oldEnablePartOfMonth , newEnablePartOfMonth);
      oldEnablePartOfMonth = RadioCalendar.WITH_PART_OF_MONTH.equals(uiValue);

      boolean newEnableWeekday = RadioCalendar.WITH_WEEKDAY.equals(uiValue);
      if (oldEnableWeekday != newEnableWeekday)
         pcs.firePropertyChange("EnableWeekday", oldEnableWeekday , newEnableWeekday);
      oldEnableWeekday = RadioCalendar.WITH_WEEKDAY.equals(uiValue);
   }
   
   /**
    * The value is boxed into an Integer field; the getter returns null until a setter has been
    * called.
    */
   public void setRadioCalendarMonth(@UiControl(type = UiType.MONTH, minValue = "0", maxValue = "12") int month)
   {
      radioCalendarMonth = month;
   }
   public Integer getRadioCalendarMonth()
   {
      return radioCalendarMonth;
   }
   /**
    * The month and hour fields are enabled for either calendar mode.
    */
   public Boolean isEnabledRadioCalendarMonth()
   {
      return !RadioCalendar.UNCHANGED.equals(radioCalProgram);
   }

   public void setRadioCalendarHour(@UiControl(type = UiType.HOUR_OF_DAY, minValue = "0", maxValue = "24") int hourOfDay)
   {
      radioCalendarHours = hourOfDay;
   }
   public Integer getRadioCalendarHour()
   {
      return radioCalendarHours;
   }
   public Boolean isEnabledRadioCalendarHour()
   {
      return !RadioCalendar.UNCHANGED.equals(radioCalProgram);
   }
   
   public void setRadioCalendarWeekDay(@UiControl(type = UiType.DAY_OF_WEEK, minValue = "0", maxValue = "7") int weekday)
   {
      radioCalendarWeekday = weekday;
   }
   public Integer getRadioCalendarWeekDay()
   {
      return radioCalendarWeekday;
   }
   /**
    * The weekday and part-of-month fields are mutually exclusive; each is enabled only by its own
    * mode.
    */
   public Boolean isEnabledRadioCalendarWeekDay()
   {
      return RadioCalendar.WITH_WEEKDAY.equals(radioCalProgram);
   }

   public void setRadioCalendarPartOfMonth(@UiControl(type = UiType.PART_OF_MONTH, minValue = "0", maxValue = "8") int partOfMonth)
   {
      radioCalendarPartOfMonth = partOfMonth;
   }
   public Integer getRadioCalendarPartOfMonth()
   {
      return radioCalendarPartOfMonth;
   }
   public Boolean isEnabledRadioCalendarPartOfMonth()
   {
      return RadioCalendar.WITH_PART_OF_MONTH.equals(radioCalProgram);
   }

   
   private Integer radioCalendarPartOfMonth;
   private Integer radioCalendarMonth;
   private Integer radioCalendarWeekday;
   private Integer radioCalendarHours;
   private RadioCalendar radioCalProgram = RadioCalendar.UNCHANGED;

   /**
    * Records not mapped to a field by setDataToWrite. They are appended to every getDataToWrite
    * result so that values the form does not edit are written back.
    */
   List<IMbusRecord> unknownValues = new ArrayList<>();
   /**
    * Builds a fresh list in a fixed order: passwords, encryption, key, clock, resets, test time,
    * then unknown records. Null or unchanged options add nothing.
    */
   @Override
   public Collection<IMbusRecord> getDataToWrite()
   {
      List<IMbusRecord> ret = new ArrayList<>();

      // The password is converted to its record form; see getRecordPassword.
      if (null != password)
      {
         ret.add(new MbusRecord(PASSWORD_KEY, getRecordPassword(password)));
      }

      if (null != newpassword)
      {
         ret.add(new MbusRecord(NEW_PASSWORD_KEY, getRecordPassword(newpassword)));
      }

      if ((null != enableEncryption) && !YesNoUnchanged.UNCHANGED.equals(enableEncryption))
      {
         // YES writes 1; NO writes 0.
         ret.add(new MbusRecord(ENCRYPTION_ENABLED_KEY, YesNoUnchanged.YES.equals(enableEncryption) ? 1 : 0));
      }

      if (null != aesKey)
      {
         ret.add(new MbusRecord(SECURITY_KEY_KEY, aesKey));
      }

      // The clock-adjust command is sent with an empty-string value.
      if ((null != adjustClock) && adjustClock)
      {
         ret.add(new MbusRecord(ADJUST_CLOCK_KEY, ""));
      }

      // A zero counter and the 2000-01-01 date are exactly the markers setDataToWrite uses to
      // recognise a fraud reset when reading.
      if ((null != resetFraud) && resetFraud)
      {
         ret.add(new MbusRecord(DEVICE_RESET_COUNTER_KEY, 0));
         ret.add(new MbusRecord(DATE0_KEY, "2000-01-01"));
      }

      if ((null != resetDetector) && resetDetector)
      {
         ret.add(new MbusRecord(CCOUNTER0_KEY, 0));
         ret.add(new MbusRecord(CCOUNTER1_KEY, 0));
         ret.add(new MbusRecord(CCOUNTER2_KEY, 0));
         ret.add(new MbusRecord(CCOUNTER3_KEY, 0));
         ret.add(new MbusRecord(DURATION_OF_TRAFFIC_KEY, 0));
         ret.add(new MbusRecord(DATE1_KEY, "2000-01-01"));
         ret.add(new MbusRecord(DATE2_KEY, "2000-01-01"));
         ret.add(new MbusRecord(DATE3_KEY, "2000-01-01"));
      }

      // A null testTime, possible after decoding an unmapped bit pattern, writes nothing.
      if ((null != testTime) && !TestTime.UNCHANGED.equals(testTime))
      {
         int val = 0;
         if (!testTime.equals(TestTime.DisablePiezoTest))
         {
            val = testTime.getIntValue();
            // Example: AT15 with the 1st and 16th selected gives 128 + 1 + 4 = 133. AT12 with no
            // days gives 0, which setDataToWrite reads back as DisablePiezoTest.
            if ((null != getRead1stOfMonth()) && getRead1stOfMonth())
               val += 1;
            if ((null != getRead8thOfMonth()) && getRead8thOfMonth())
               val += 2;
            if ((null != getRead16thOfMonth()) && getRead16thOfMonth())
               val += 4;
            if ((null != getRead24thOfMonth()) && getRead24thOfMonth())
               val += 8;
            if ((null != getRead1stOfJanuary()) && getRead1stOfJanuary())
               val += 16;
            if ((null != getRead1stOfJuly()) && getRead1stOfJuly())
               val += 32;
         }
         ret.add(new MbusRecord(TEST_TIME_KEY, val));
      }

      // all the unknown rec
      for (IMbusRecord r : unknownValues)
      {
         // reset alarm and fraud records are already written above
         if ((null != resetDetector) && resetDetector && requiredResetAlarmKeys.contains(r.getKey()))
            continue;
         // Skipping these avoids writing a reset key twice when a partial reset set came back in
         // unknownValues.
         if ((null != resetFraud) && resetFraud && requiredResetFraudKeys.contains(r.getKey()))
            continue;
         ret.add(r);
      }

      return ret;
   }

   /**
    * Encodes a password for the record. If its hex form has only digits, those digits are read as
    * a decimal number; otherwise bit 62 is set as a flag on the raw value.
    */
   private Long getRecordPassword(Long pw) 
   {
      // Examples: 0x1234 → hex "1234" → 1234; 0xAB has a letter → 0x4000000000000000 + 171.
      if(Long.toHexString(pw).matches(".*[a-fA-F].*"))
         return 0x4000000000000000l + pw;
      else
         return Long.parseLong(Long.toHexString(pw));
   }

   /**
    * All eight keys must arrive with their marker values before a read is treated as a detector
    * reset.
    */
   static List<IMbusKey> requiredResetAlarmKeys = new ArrayList<>();
   static 
   {
      IMbusKey[] requiredKeys = new IMbusKey[]{CCOUNTER0_KEY, CCOUNTER1_KEY, CCOUNTER2_KEY, CCOUNTER3_KEY
               , DURATION_OF_TRAFFIC_KEY, DATE1_KEY, DATE2_KEY, DATE3_KEY};
      for (IMbusKey k : requiredKeys)
      {
         requiredResetAlarmKeys.add(k);
      }
   }
   /**
    * Both keys must arrive with their marker values before a read is treated as a fraud reset.
    */
   static List<IMbusKey> requiredResetFraudKeys;
   static
   {
      requiredResetFraudKeys = new ArrayList<>();
      IMbusKey[] requiredKeys = new IMbusKey[]{DEVICE_RESET_COUNTER_KEY, DATE0_KEY};
      for (IMbusKey k : requiredKeys)
      {
         requiredResetFraudKeys.add(k);
      }
   }

   /**
    * Fills the fields from records. Fields without a matching record keep their previous value;
    * adjustClock can only become true here, never false.
    */
   public void setDataToWrite(Collection<IMbusRecord> dataToWrite)
   {
      // Cleared first, so unknown records from an earlier read are not carried over.
      unknownValues.clear();
      List<IMbusRecord> resetAlarmValues = new ArrayList<>();
      Set<IMbusKey> resetAlarmKeys = new HashSet<>();
      List<IMbusRecord> resetFraudValues = new ArrayList<>();
      Set<IMbusKey> resetFraudKeys = new HashSet<>();

      for (IMbusRecord record : dataToWrite)
      {
         if (record.getKey().equals(PASSWORD_KEY))
         {
            // Reverses getRecordPassword. A value above 99999999 has its top two bits masked off;
            // otherwise the value's string form is parsed as hex, so a record value whose string
            // is "1234" becomes 0x1234.
            password = record.getValueAsLong() > MAX_PASSWORD ? record.getValueAsLong() & 0x3FFFFFFFFFFFFFFFl : Long.parseLong(record.getValueAsString(), 16);
         }
         else if (record.getKey().equals(NEW_PASSWORD_KEY))
         {
            newpassword = record.getValueAsLong() > MAX_PASSWORD ? record.getValueAsLong() & 0x3FFFFFFFFFFFFFFFl : Long.parseLong(record.getValueAsString(), 16);
         }
         else if (record.getKey().equals(ENCRYPTION_ENABLED_KEY))
         {
            // Any non-zero value counts as YES.
            enableEncryption = (record.getValueAsLong() == 0) ? YesNoUnchanged.NO : YesNoUnchanged.YES;
         }
         else if (record.getKey().equals(SECURITY_KEY_KEY))
         {
            aesKey = record.getValueAsString();
         }
         else if (record.getKey().equals(ADJUST_CLOCK_KEY))
         {
            adjustClock = true;
         }
         else if (record.getKey().equals(DEVICE_RESET_COUNTER_KEY) && record.getValueAsLong() == 0)
         {
            // Only a zero counter and the 2000-01-01 date count as reset markers. Other values of
            // these keys fall through to the final else and are kept as unknown records.
            resetFraudKeys.add(record.getKey());
            resetFraudValues.add(record);
         }
         else if (record.getKey().equals(DATE0_KEY) && "2000-01-01".equals(record.getValueAsString()))
         {
            resetFraudKeys.add(record.getKey());
            resetFraudValues.add(record);
         }
         else if ((record.getKey().equals(CCOUNTER0_KEY) || record.getKey().equals(CCOUNTER1_KEY) || record.getKey().equals(CCOUNTER2_KEY) || record.getKey().equals(CCOUNTER3_KEY) || record.getKey().equals(DURATION_OF_TRAFFIC_KEY)) && record.getValueAsLong() == 0)
         {
            resetAlarmKeys.add(record.getKey());
            resetAlarmValues.add(record);
         }
         else if ((record.getKey().equals(DATE1_KEY) || record.getKey().equals(DATE2_KEY) || record.getKey().equals(DATE3_KEY)) && "2000-01-01".equals(record.getValueAsString()))
         {
            resetAlarmKeys.add(record.getKey());
            resetAlarmValues.add(record);
         }
         else if (record.getKey().equals(TEST_TIME_KEY))
         {
            // Keeps only bits 0x40 and 0x80, the test-hour part: 0, 64, 128 or 192.
            int val = (int) (record.getValueAsLong() & 0xC0);

            // If none of the six day bits is set, the result is DisablePiezoTest whatever the hour
            // bits are. For example, 64 (AT09 with no days) reads back as disabled.
            if ((record.getValueAsLong() & 1) == 0 && (record.getValueAsLong() & 2) == 0
                  && (record.getValueAsLong() & 4) == 0 && (record.getValueAsLong() & 8) == 0
                  && (record.getValueAsLong() & 16) == 0 && (record.getValueAsLong() & 32) == 0)
            {
               testTime = TestTime.DisablePiezoTest;
               // Fires DaySelectionEnabled so the UI's day checkboxes follow the decoded state.
               uiTestTime(testTime);

               read1stMonth = false;
               read8thMonth = false;
               read16thMonth = false;
               read24thMonth = false;
               read1stOfJanuary = false;
               read1stOfJuly = false;
            }

            else
            {
               // Example: 133 → 133 & 0xC0 = 128 → AT15, with the 1st and 16th flags set below.
               testTime = TestTime.fromIntValue(val);
               uiTestTime(testTime);

               read1stMonth = (record.getValueAsLong() & 1) != 0;
               read8thMonth = (record.getValueAsLong() & 2) != 0;
               read16thMonth = (record.getValueAsLong() & 4) != 0;
               read24thMonth = (record.getValueAsLong() & 8) != 0;
               read1stOfJanuary = (record.getValueAsLong() & 16) != 0;
               read1stOfJuly = (record.getValueAsLong() & 32) != 0;
            }
         }
         else
         {
            unknownValues.add(record);
         }
      }

      // reset of alarms ... detection
      if (resetAlarmKeys.containsAll(requiredResetAlarmKeys))
         resetDetector = true;
      else
      {
         // With an incomplete set, the matched records are kept unchanged as unknown values, and
         // getDataToWrite writes them back as they are.
         resetDetector = false;
         unknownValues.addAll(resetAlarmValues);
      }

      // reset of fraud date ...
      if (resetFraudKeys.containsAll(requiredResetFraudKeys))
         resetFraud = true;
      else
      {
         // The fraud reset is handled the same way: partial marker records are kept and rewritten
         // as unknown values.
         resetFraud = false;
         unknownValues.addAll(resetFraudValues);
      }
   }

   /**
    * Synchronised so that the superclass update and the field refresh from the same records happen
    * together for each received frame.
    */
   @Override
   public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime)
   {
      super.setMbusRecords(decoded, rxTime);
      setDataToWrite(decoded);
   }

   /**
    * Rebuilt from the current fields on every call, so it reflects edits made since the last read.
    */
   @Override
   public RecordHashSet getMbusRecords()
   {
      return new RecordHashSet(getDataToWrite());
   }

   /**
    * A new session is created for each call, bound to the given transport and meter identification
    * number.
    */
   @Override
   public WriteSession getSession(Transport transport, byte[] identificationNumber)
   {
      return new Prividex323(transport, identificationNumber);
   }

   /**
    * A new encoder instance is returned on each call.
    */
   @Override
   public Encodable getEncoder()
   {
      return new Encoder323();
   }

   /**
    * A new final-stage encoder instance is returned on each call.
    */
   @Override
   public Encodable getFinalEncoder()
   {
      return new Encoder323Final();
   }

}
