/*
 * Collects the write parameters for one device: password, identification number, clock adjustment,
 * set day and new password. It turns them into M-Bus records for encoding. getDataToWrite builds
 * the record list from the fields and setDataToWrite does the reverse, so the fields are the only
 * state, and getMbusRecords is rebuilt from them on each call. Decoded records reach the fields
 * through setMbusRecords, and setOptions can seed a default password before the user enters one.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.session.Prividex7x9;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercal7x9.Supercal7x9Device;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for 739 device
 *
 */
public class Write7x9Task extends AbstractPrividexRadioDeviceTask implements
    ParametrizedWriteTask, DeviceOptionsConsumer {

  private static final Logger LOG = LoggerFactory.getLogger(Write7x9Task.class);

  /**
   * Shared by every instance; getApplicationReset hands out this same one-byte array rather than a
   * copy.
   */
  static final byte[] appReset = { (byte) 0x00 };
  static final int[] frames = {1};
  private String password = null;
  private String identificationNumber = null;
  /**
   * Starts false; the setter may store null, which getDataToWrite treats the same as false.
   */
  private Boolean adjustClock = false;
  private Date setDay = null;
  private String newpassword = null;

  /**
   * Stores the status in the inherited field and the last action date through setDateOfLastUpdate;
   * the device is supplied afterwards through setDevice, as the factory does.
   */
  public Write7x9Task(Date lastAction, TaskStatus status) {
    this.status = status;
    setDateOfLastUpdate(lastAction);
  }

  public void setDevice(Supercal7x9Device dev) {
    this.device = dev;
  }

  @Override
  public byte[] getApplicationReset() {
    return appReset;
  }

  @Override
  public int[] getFrames() {
    return frames;
  }

  @TaskParam(header = "key.commissioning", value = "key.password", section = 200, hpos = 0)
  public void setPassword(
      @UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Limits entry to digits, alongside the 1 and 8 bounds in the UiControl on setPassword; the
   * identification and new password controllers apply the same rule.
   */
  public void setPasswordController(UiController ctrl) {
    ctrl.setAllowedCharacters("0-9");
  }

  @TaskParam(value = "key.identification", section = 201, hpos = 0, template = false)
  public void setIdentificationNumber(
      @UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") String identificationNumber) {
    this.identificationNumber = identificationNumber;
  }

  public String getIdentificationNumber() {
    return identificationNumber;
  }

  public void setIdentificationNumberController(UiController ctrl) {
    ctrl.setAllowedCharacters("0-9");
  }

  /**
   * @param adjustClock the adjustClock to set
   */
  @TaskParam(value = "key.adjustdeviceclock", section = 202, hpos = 0)
  public void setAdjustClock(@UiControl(type = UiType.BOOLEAN) Boolean adjustClock) {
    this.adjustClock = adjustClock;
  }

  /**
   * @return the adjustClock
   */
  public Boolean getAdjustClock() {
    return adjustClock;
  }

  /**
   * @param setDay the setDay to set
   */
  @TaskParam(value = "key.setday", section = 203, hpos = 0)
  public void setSetDay(@UiControl(type = UiType.SET_DAY) Date setDay) {
    this.setDay = setDay;
  }

  /**
   * @return the setDay
   */
  public Date getSetDay() {
    return setDay;
  }

  @TaskParam(value = "key.newpassword", section = 200, hpos = 10)
  public void setNewPassword(
      @UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") String newPassword) {
    this.newpassword = newPassword;
  }

  public String getNewPassword() {
    return newpassword;
  }

  public void setNewPasswordController(UiController ctrl) {
    ctrl.setAllowedCharacters("0-9");
  }

  @Override
  public Collection<IMbusRecord> getDataToWrite() {
    final List<IMbusRecord> ret = new ArrayList<>();

    // An empty password is still written, unlike the identification number below, which must be
    // non-empty.
    if (password != null) {
      ret.add(new MbusRecord(MetadataRecord.PASSWORD_739.getKey(), password));
    }
    if (setDay != null) {
      // Forcing the year to 2000 keeps only the day, month and time of day, so a set day of 15
      // March 2023 is encoded as 15 March 2000; the calendar uses the default time zone.
      final Calendar c = new GregorianCalendar();
      c.setTime(setDay);
      c.set(Calendar.YEAR, 2000);
      ret.add(new MbusRecord(MetadataRecord.SET_DAY_739.getKey(), new MbusDate(c.getTime())
          .toString()));
    }
    if (identificationNumber != null && identificationNumber.length() > 0) {
      ret.add(new MbusRecord(MetadataRecord.IDENTIFICATION_739.getKey(), identificationNumber));
    }
    // The clock record carries no value: its key alone requests the adjustment, so a null or false
    // flag writes nothing.
    if (adjustClock != null && adjustClock) {
      ret.add(new MbusRecord(MetadataRecord.ADJUST_CLOCK_739.getKey(), null));
    }
    if (newpassword != null) {
      ret.add(new MbusRecord(MetadataRecord.NEW_PASSWORD_739.getKey(), newpassword));
    }
    // Records come out in a fixed order: password, set day, identification, clock, new password.
    return ret;
  }

  /**
   * Only fields whose key appears are overwritten, unknown keys are skipped, and a repeated key
   * leaves its last value. A clock record sets adjustClock to true whatever its value, and nothing
   * here sets it back to false.
   */
  public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
    Iterator<IMbusRecord> iter = dataToWrite.iterator();

    while (iter.hasNext()) {
      IMbusRecord record = iter.next();
      if (record.getKey().equals(MetadataRecord.PASSWORD_739.getKey())) {
        password = record.getValueAsString();
      } else if (record.getKey().equals(MetadataRecord.SET_DAY_739.getKey())) {
        setDay = record.getValueAsDate();
      } else if (record.getKey().equals(MetadataRecord.IDENTIFICATION_739.getKey())) {
        identificationNumber = record.getValueAsString();
      } else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_739.getKey())) {
        adjustClock = true;
      } else if (record.getKey().equals(MetadataRecord.NEW_PASSWORD_739.getKey())) {
        newpassword = record.getValueAsString();
      }
    }
  }

  /**
   * Lets the superclass keep the decoded records first, then copies the recognised ones into the
   * fields so the getters and getDataToWrite reflect them.
   */
  @Override
  public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
    super.setMbusRecords(decoded, rxTime);
    setDataToWrite(decoded);
  }

  /**
   * Builds a new set from the current fields on every call, so edits made through the setters
   * after decoding are included.
   */
  @Override
  public RecordHashSet getMbusRecords() {
    return new RecordHashSet(getDataToWrite());
  }

  public String getAgent() {
    return Write7x9TaskFactory.AGENT;
  }

  /**
   * The identification bytes come from the caller, not from the identificationNumber field this
   * parameter shadows.
   */
  @Override
  public WriteSession getSession(Transport transport,
      byte[] identificationNumber) {
    return new Prividex7x9(transport, identificationNumber);
  }

  @Override
  public Encodable getEncoder() {
    return new Encoder739();
  }

  /**
   * The regular and the final encoder are both a new Encoder739 per call.
   */
  @Override
  public Encodable getFinalEncoder() {
    return new Encoder739();
  }

  @Override
  public KnownDevice getKnownDevice() {
    return KnownPrividexDevice.SUPERCAL_7x9.instance;
  }

  /**
   * Only fills an unset password: a non-empty String under option.password is taken, any other
   * value is logged and ignored, and a missing option changes nothing.
   */
  public void setOptions(final Map<String, DeviceOption<?>> options) {
    // A task can choose to use some options to build its default settings.
    if (password == null) { // no password set yet
      final DeviceOption<?> pw = options.get("option.password");
      if (pw != null) {
        final Object value = pw.getValue();
        if (value instanceof String && ((String) value).length() > 0) {

          this.password = (String) value;
        } else {
          LOG.warn("Invalid value stored for default password : " + value);
        }
      }
    }
  }

}
