/*
 * Raises a warning when the clock a SUPERCOM_281 reports in its DateAndTime record differs by more
 * than DEVIATION_TIME_THRESHOLD minutes from the time the running task last changed status. The
 * task must be supplied through setTask before evaluate sees a matching record, because
 * checkTimeDeviation reads it. The task time is first shifted back one hour when the default time
 * zone is in daylight saving, then compared with the device time in whole minutes.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.api.rules.TaskRule;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read281Task;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

@Applies(devices = KnownPrividexDevice.SUPERCOM_281.class, tasks = Read281Task.class)
public final class WarningRule281TimeDeviation extends MbusRecordWarningRule implements TaskRule {

    /**
     * Set by setTask; stays null until then, and a matching record would then fail when its date
     * is read.
     */
    private MBusDeviceTask task;

    /**
     * Only records equal to this key are checked; it is also handed to the parent constructor.
     */
    private static final MbusKey DEVICE_DATE_TIME = new MbusKey("DateAndTime", 0, 0, 0L, 0);

    /**
     * Allowed gap in minutes, in either direction.
     */
    public final static int DEVIATION_TIME_THRESHOLD = 30;

    public static final String DEFAULT_STR = "Time Deviation";
	@TranslationKey("Time Deviation")
	public static final String TIMEDEVIATION_STR = "timedeviationwarning";
	public static final String DEFAULT_DESCRIPTION = "The device has signaled one or more alarms in the past.";
	@TranslationKey("The device has signaled one or more alarms in the past.")
	public static final String TIMEDEVIATION_DESCRIPTION = "timedeviationdescription";
	public static final String DEFAULT_RESOLUTION = "Check the value of the alarm counter." +
			" If the counter has implausibly large value " +
			"please check the device and eventually replace it if necessary.";
	@TranslationKey("Check the value of the alarm counter. If the counter has implausibly large value" +
            " please check the device and eventually replace it if necessary.")
	public static final String TIMEDEVIATION_RESOLUTION = "timedeviationresolution";

    public WarningRule281TimeDeviation() {
      super(TIMEDEVIATION_STR, TIMEDEVIATION_DESCRIPTION, TIMEDEVIATION_RESOLUTION, DEVICE_DATE_TIME);
    }

    @Override
    public boolean evaluate(IMbusRecord recordToCheck, Map<String, DeviceOption<?>> options) {

        // Returns false without reading the record when the option named by DEFAULT_STR is
        // disabled in the given map.
        if (isOptionDisabled(options, DEFAULT_STR))
        	return false;

        if(recordToCheck.getKey().equals(DEVICE_DATE_TIME)){
            return checkTimeDeviation(recordToCheck.getValueAsDateTime());
        }

        return false;
    }

    // Moves the given date back one hour while daylight saving time is in effect
    private static Date daylightSavingTime(Date date) {
        // A new GregorianCalendar carries the JVM default time zone, so the shift depends on where
        // the code runs; setHours changes the passed Date object itself, which is then returned.
        GregorianCalendar gc = new GregorianCalendar();
        TimeZone tz = gc.getTimeZone();
        if (tz.inDaylightTime(date)) {
            date.setHours(date.getHours() - 1);
        }
        return date;
    }

    private boolean checkTimeDeviation(Date deviceDate) {
        Date taskDate = task.getDateOfLastStatusChange();

        // Example: a summer task time of 10:00 becomes 09:00; a device time of 08:20 gives 40
        // minutes. Integer division truncates toward zero, so 30 minutes 59 seconds counts as 30.
        long minuteDiff = ( daylightSavingTime(taskDate).getTime() - deviceDate.getTime() ) / (60 * 1000);

        // Strictly greater: a gap of exactly 30 minutes does not warn, while the 40 minutes above
        // does.
        return Math.abs(minuteDiff) > DEVIATION_TIME_THRESHOLD;
    }

    @Override
    public void setTask(MBusDeviceTask task) {
        this.task = task;
    }

    public MBusDeviceTask getTask() {
        return task;
    }
}
