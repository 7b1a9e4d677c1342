/*
 * Holds the parameters an operator enters for a write to a SUPERCOM 281 radio device and turns
 * them into M-Bus records for encoding. getDataToWrite emits a record only for each parameter that
 * is set, and for the flags only when they are true; getMbusRecords exposes that list as a
 * RecordHashSet. setMbusRecords goes the other way, updating the parameters from decoded records.
 * The session, the two encoders, the application reset bytes and the frame list connect it to the
 * Prividex281 write path. init sets resetFraud to true, so a fresh task clears the fraud records
 * unless that flag is turned off.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder58x_2;
import com.prividex.mbuscodec.encoding.encoder.Encoder58x_2Final;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.session.Prividex281;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Write281Task extends AbstractPrividexRadioDeviceTask
    implements
      ParametrizedWriteTask {
  private static final Logger LOG = LoggerFactory
      .getLogger(Write281Task.class);
  /**
   * A one-byte reset payload and a single frame numbered 1; the getters return these shared static
   * arrays as they are.
   */
  static final byte[] appReset = {0x00};
  static final int[] frames = {1};

  private Long password;
  private Long newpassword;
  /**
   * UNCHANGED is the default, and with it no medium record is written.
   */
  private SelectMedium medium = SelectMedium.UNCHANGED;
  private Date setDay;
  private Boolean resetSetDay;
  private Boolean adjustClock;
  private Boolean resetFraud;

  public Write281Task(Date lastAction) {
    init(lastAction);
  }

  public Write281Task(Date lastAction, TaskStatus status) {
    // status is an inherited field; it is set before init so that both constructors end in the
    // same state apart from status.
    this.status = status;
    init(lastAction);
  }

  private void init(Date lastAction) {
    setDateOfLastUpdate(lastAction);
    resetFraud = true;
  }

  public void setDevice(Supercom281Device dev) {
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

  @TaskParam(value = "key.password", section = 200, hpos = 0, template = false, optional = false, header = "key.service")
  public void setPassword(@UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") Long password) {
    this.password = password;
  }

  public Long getPassword() {
    return password;
  }

  @TaskParam(value = "key.newpassword", section = 202, hpos = 0, template = false, optional = false)
  public void setNewPassword(@UiControl(type = UiType.STRING, minValue = "1", maxValue = "8") Long password) {
    this.newpassword = password;
  }

  public Long getNewPassword() {
    return newpassword;
  }

  @TaskParam(value = "key.medium", section = 204, hpos = 0, template = false, optional = false)
  public void setMedium(@UiControl(type = UiType.ENUM) SelectMedium medium) {
    this.medium = medium;
  }

  public SelectMedium getMedium() {
    return medium;
  }

  @TaskParam(value = "key.setday", section = 200, hpos = 10, template = false, optional = false)
  public void setSetDay(@UiControl(type = UiType.SET_DAY) Date setDay) {
    this.setDay = setDay;
  }

  public Date getSetDay() {
    return setDay;
  }

  @TaskParam(value = "key.zerosetdayvalue", section = 202, hpos = 10, template = false, optional = false)
  public void setResetSetDay(@UiControl(type = UiType.BOOLEAN) Boolean resetSetDay) {
    this.resetSetDay = resetSetDay;
  }

  public Boolean getResetSetDay() {
    return resetSetDay;
  }

  @TaskParam(value = "key.adjustdeviceclock", section = 203, hpos = 10, template = false, optional = false)
  public void setAdjustClock(@UiControl(type = UiType.BOOLEAN) Boolean adjustClock) {
    this.adjustClock = adjustClock;
  }

  public Boolean getAdjustClock() {
    return adjustClock;
  }

  @TaskParam(value = "key.resetfraud", section = 204, hpos = 10, template = false, optional = false)
  public void setResetFraud(@UiControl(type = UiType.BOOLEAN) Boolean resetFraud) {
    this.resetFraud = resetFraud;
  }

  public Boolean getResetFraud() {
    return resetFraud;
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Collection<IMbusRecord> getDataToWrite() {
    List<IMbusRecord> ret = new ArrayList<IMbusRecord>();
    // Both password records carry the value encoded by getRecordPassword, not the raw number.
    if (password != null)
      ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_58x.getKey(),
          getRecordPassword(password)));
    if (newpassword != null)
      ret.add(new MbusRecord(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey(),
          getRecordPassword(newpassword)));
    if (medium != null && medium != SelectMedium.UNCHANGED)
      ret.add(new MbusRecord(MetadataRecord.MEDIUM_58x.getKey(), medium.getValue()));
    if (setDay != null) {
      Calendar c = new GregorianCalendar();
      c.setTime(setDay);
      // The year is fixed to 2000, so only the day, month and time of the chosen date reach the
      // MbusDate string.
      c.set(Calendar.YEAR, 2000);
      ret.add(new MbusRecord(MetadataRecord.SET_DAY_58x.getKey(),
          new MbusDate(c.getTime()).toString()));
    }
    // The value is an empty string; only the presence of the key carries meaning.
    if (resetSetDay!=null && resetSetDay)
      ret.add(new MbusRecord(MetadataRecord.SET_DAY_TOTALIZER_58x.getKey(), ""));
    if (adjustClock!=null && adjustClock)
      ret.add(new MbusRecord(MetadataRecord.ADJUST_CLOCK_58x.getKey(), ""));
    // Clearing fraud writes two records, a duration of 0 and a last fraud date of 2000-01-01.
    if (resetFraud!=null && resetFraud) {
      ret.add(new MbusRecord(MetadataRecord.FRAUD_DURATION_58x.getKey(), 0));
      ret.add(new MbusRecord(MetadataRecord.LAST_FRAUD_DATE_58x.getKey(), "2000-01-01"));
    }
    return ret;
  }

  /**
   * If the hex form of pw contains a letter, the result is 0x4000000000000000 plus pw, since
   * parsing Long.toString(pw) gives pw back. Otherwise the hex digits are read as a decimal
   * number. For example, 4660 (hex 1234) gives 1234, while 1234 (hex 4d2) gives 0x4000000000000000
   * + 1234.
   */
  private Long getRecordPassword(Long pw) {
    if (Long.toHexString(pw).matches(".*[a-fA-F].*"))
      return 0x4000000000000000l
          + Long.parseLong(Long.toString(pw), 10);
    else
      return Long.parseLong(Long.toHexString(pw));
  }

  /**
   * Reads the parameters back from records; the password records are parsed
   * as hex, reversing getRecordPassword.
   */
  @SuppressWarnings("rawtypes")
  public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
    // Keys not handled here are ignored, and fields whose keys are absent keep their current
    // values; resetFraud is never changed by this method.
    for (IMbusRecord record : dataToWrite) {
      if (record.getKey().equals(MetadataRecord.INSTALLER_PASSWORD_58x.getKey())) {
        // The value is parsed as hex, so a string with characters other than hex digits throws
        // NumberFormatException.
        this.password = Long.parseLong(record.getValueAsString(), 16);
      } else if (record.getKey().equals(MetadataRecord.NEW_INSTALLER_PASSWORD_58x.getKey())) {
        this.newpassword = Long.parseLong(record.getValueAsString(), 16);
      } else if (record.getKey().equals(MetadataRecord.MEDIUM_58x.getKey())) {
        // The medium is reset to UNCHANGED first, so a value that matches none of the three
        // choices leaves it UNCHANGED.
        this.medium = SelectMedium.UNCHANGED;
        Medium mediumCandidate = Medium.fromValue(record.getValueAsLong());
        for (SelectMedium m : SelectMedium.values()) {
          if (m.value.equals(mediumCandidate)) {
            this.medium = m;
            break;
          }
        }
      } else if (record.getKey().equals(MetadataRecord.SET_DAY_58x.getKey())) {
        this.setDay = record.getValueAsDate();
      } else if (record.getKey().equals(MetadataRecord.SET_DAY_TOTALIZER_58x.getKey())) {
        // The presence of the key sets the flag to true; its absence never sets it back to false.
        this.resetSetDay = true;
      } else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_58x.getKey())) {
        this.adjustClock = true;
      }
    }
  }

  @Override
  public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
    // The base class stores the records first, then the parameter fields are refreshed from the
    // same collection while the lock is held.
    super.setMbusRecords(decoded, rxTime);
    setDataToWrite(decoded);
  }

  @Override
  public RecordHashSet getMbusRecords() {
    // The set is rebuilt from the current parameters on each call, not from the records last
    // passed to setMbusRecords.
    return new RecordHashSet(getDataToWrite());
  }

  public String getAgent() {
    return Write281TaskFactory.AGENT;
  }

  @Override
  public WriteSession getSession(Transport transport, byte[] identificationNumber) {
    return new Prividex281(transport, identificationNumber);
  }

  @Override
  public Encodable getEncoder() {
    return new Encoder58x_2();
  }

  @Override
  public Encodable getFinalEncoder() {
    return new Encoder58x_2Final();
  }

  @Override
  public KnownDevice getKnownDevice() {
    return KnownPrividexDevice.SUPERCOM_281.instance;
  }

  /**
   * Limits the choices in the UI to three media; getValue passes through the underlying Medium
   * value, which becomes the record value.
   */
  public enum SelectMedium implements MbusEnum {
    @TranslationKey("<Unchanged>")UNCHANGED(Medium.UNCHANGED), 
    @TranslationKey("Water")WATER(Medium.WATER), 
    @TranslationKey("Warm water")WARM_WATER(Medium.WARM_WATER); 

    private Medium value;

    SelectMedium(Medium value) {
      this.value = value;
    }

    public String getId() {
      return value.getId();
    }

    @Override
    public long getValue() {
      return value.getValue();
    }

  }

}
