/*
 * Collects wireless M-Bus readings from every device whose identification string passes a
 * configurable filter of radio address, manufacturer pattern, device type and version. The
 * annotated setters set the filter, isValidDeviceIdentification tests candidate identifications
 * against it, and getSearchOrder scores how specific it is. Matching data arrives through
 * addResult, which keeps one WMBusDeviceTask per identification string in taskList, passes the
 * data to it, notifies result listeners and marks this task DONE. Status listeners hear of changes
 * through setStatus, while undoWork empties the results and resets the status without telling
 * them.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.DeviceResultListener;
import com.prividex.tasks.api.DeviceResultProvider;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.MBusAddressSource;
import com.prividex.tasks.api.MBusAddressTarget;
import com.prividex.tasks.api.MBusGroupTask;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.annotations.IntRange;
import com.prividex.tasks.api.annotations.Size;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads any wireless M-Bus device matching radio address, manufacturer, device type and version.
 */
public class WMBusWildCardTask implements MBusGroupTask, TaskStatusProvider, DeviceResultProvider, MBusAddressTarget,
        MBusAddressSource {

    public static final int TASK_UPDATE_WINDOW_MS = 5000;
    private static final Logger LOG = LoggerFactory.getLogger(WMBusWildCardTask.class);

    List<Class<? extends DeviceConnection>> supportedConnList;

    private TaskStatus status = null;
    private long accesstime = 0;

    private String name;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<>();
    private ArrayList<DeviceResultListener> resultListeners = new ArrayList<>();
    private boolean updateStatus = false;
    /**
     * Holds one device task per identification string given to addResult; a repeated string reuses
     * its existing task, so each distinct device appears once in getResults.
     */
    private Map<String, WMBusDeviceTask> taskList = new HashMap<>();

    /**
     * Null when unset, which getRadioAddress reports as -1; matching and scoring treat null and -1
     * alike as no address filter.
     */
    private Long radioAddress;

    /**
     * Three-character pattern in which '?' stands for any character; a blank value accepts any
     * three characters during identification checks.
     */
    private String manufacturer;

    private Integer deviceType;

    private Integer version;
    private ArrayList<TaskError> errors;

    public WMBusWildCardTask() {
        supportedConnList = new ArrayList<>(1);
        supportedConnList.add(WMBusModeT1Connection.class);
    }

    @Override
    public List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return supportedConnList;
    }

    @TaskParam(value = "radioAddress", section = 50, template = false, optional = true)
    public void setRadioAddress(@IntRange(from = 0, to = 99999999) long radioAddress) {
        this.radioAddress = radioAddress;
    }

    @TaskParam(value = "manufacturer", section = 50, template = false)
    public void setManufacturerId(@Size(min = 3, max = 3) String manufacturerId) {
        this.manufacturer = manufacturerId;
    }

    @TaskParam(value = "deviceType", section = 50, template = false, optional = true)
    public void setDeviceType(@IntRange(from = 0, to = 255) Integer deviceType) {
        this.deviceType = deviceType;
    }

    @TaskParam(value = "version", section = 50, template = false, optional = true)
    public void setVersion(@IntRange(from = 0, to = 255) Integer version) {
        this.version = version;
    }

    @Override
    public final TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        // Compares by reference, so listeners are notified only on a real change or when
        // updateStatus is set, and the flag is cleared after each notification; repeated DONE
        // calls from addResult therefore notify once.
        if (this.status != status || this.updateStatus) {
            this.status = status;
            updateStatus = false;
            fireStatusChange();
        }
    }

    private void fireStatusChange() {
        LOG.debug("Fire status change");

        // Progress goes out as a (done, error, other) triple with a single 1 marking the bucket of
        // the current status, e.g. ERROR sends (0, 1, 0).
        for (TaskStatusListener l : listeners) {
            if (status.equals(TaskStatus.DONE)) {
                l.updateProgress(1, 0, 0);
            } else if (status.equals(TaskStatus.ERROR)) {
                l.updateProgress(0, 1, 0);
            } else {
                l.updateProgress(0, 0, 1);
            }
            l.updateStatus(status, null);
        }
    }

    public final void addTaskListener(TaskStatusListener l) {
        listeners.add(l);
    }

    public final void removeTaskListener(TaskStatusListener l) {
        listeners.remove(l);
    }

    public void addDeviceResultListener(DeviceResultListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void removeDeviceResultListener(DeviceResultListener listener) {
        resultListeners.remove(listener);
    }

    public void undoWork() {
        // Assigns the field directly instead of calling setStatus, so listeners are not told about
        // the reset to UNDONE.
        this.taskList.clear();
        this.status = TaskStatus.UNDONE;
    }

    @Override
    public final List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
        List<TaskWarning> res = new ArrayList<>();
        // Delegates only when exactly one device has reported, returning that device's warnings;
        // with zero or several devices the list is empty.
        if (getResults().size() == 1) {
            return (List<TaskWarning>) getResults().toArray(new DeviceTask[0])[0].getWarnings(options);
        } else {
            return res;
        }
    }

    @Override
    public final int getSearchOrder() {
        // A higher score means a more specific filter: a radio address adds 0xC0 and replaces any
        // manufacturer score, a full manufacturer code adds 0x30, a partly wildcarded one 0x10,
        // device type 0xC and version 0x3. E.g. address plus device type gives 0xC0 + 0xC = 0xCC,
        // manufacturer 'AB?' alone gives 0x10, and '???' alone gives 0.
        int retVal = 0;
        if (radioAddress != null && radioAddress != -1) {
            retVal += 0xC0;
        } else {
            if (manufacturer.length() == 3 && ! manufacturer.contains("?")) {
                retVal += 0x30;
            } else if (manufacturer.length() == 3 && ! manufacturer.equals("???")) {
                retVal += 0x10;
            }
        }
        if (deviceType != null && deviceType != -1) {
            retVal += 0xC;
        }
        if (version != null && version != -1) {
            retVal += 0x3;
        }
        return retVal;
    }

    @Override
    public String toString() {
        return this.getClass().getName() + ":" + this.manufacturer + ":" + this.radioAddress + ":" + this.deviceType + ":" + this.version;
    }

    @Override
    public final boolean isValidDeviceIdentification(String deviceIdentification) {
        // The identification is split on ':' and read by position as WMBUS, manufacturer, radio
        // address, version, device type; manufacturer, version and device type are checked only
        // when their field is present.
        String[] id = deviceIdentification.split(":");
        if (id.length < 1 || ! "WMBUS".equals(id[0])) {
            LOG.info("No match for : WMBUS");
            return false;
        }

        if (this.manufacturer != null) {
            // The pattern becomes a regex with each '?' as '.', so 'A??' matches 'ABC' in
            // 'WMBUS:ABC:12345678:1:7'; a blank pattern becomes '...' and accepts any three
            // characters.
            if (id.length >= 2 && ! id[1].matches(this.manufacturer.trim().isEmpty() ? "..." : this.manufacturer.replaceAll("[?]", "."))) {
                LOG.info("No match for manufacturer: " + this.manufacturer);
                return false;
            }
        }
        // A null or negative filter value disables its check, so only criteria that were set can
        // reject an identification.
        if (this.radioAddress != null && this.radioAddress >= 0) {
            if (! this.radioAddress.equals(Long.parseLong(id[2]))) {
                LOG.info("No match for radioAddress: " + this.radioAddress);
                return false;
            }
        }
        if (this.version != null && this.version >= 0) {
            if (id.length >= 4 && ! this.version.equals(Integer.parseInt(id[3]))) {
                LOG.info("No match for version: " + this.version + " got " + id[3]);
                return false;
            }
        }
        if (this.deviceType != null && this.deviceType >= 0) {
            if (id.length >= 5 && ! this.deviceType.equals(Integer.parseInt(id[4]))) {
                LOG.info("No match for deviceType: " + this.deviceType + " got " + id[4]);
                return false;
            }
        }
        return true;
    }

    @Override
    public final Collection<DeviceTask> getResults() {
        // Returns a fresh list of the device tasks, so callers that iterate or modify it do not
        // touch taskList.
        return new ArrayList<>(this.taskList.values());
    }

    @Override
    public final List<Class<? extends DeviceOption<?>>> getOptionTypes() {
        return null;
    }

    @Override
    public final Class<? extends BaseDeviceTask> getOptionsSaveClass(Class<? extends DeviceOption<?>> opt) {
        return null;
    }

    public void addResult(String idStr, ReceiveResult rx, DecodingResult result) {
        // The first result for an identification string creates and registers a device task with a
        // new WMBusDevice; later results for the same string go to that task.
        WMBusDeviceTask task = this.taskList.get(idStr);
        if (task == null) {
            task = new WMBusDeviceTask();
            WMBusDevice dev = new WMBusDevice();
            task.setDevice(dev);
            this.taskList.put(idStr, task);
            LOG.info("Added task to tasklist: " + task);
            LOG.info("Tasklist has tasks : " + this.taskList.size());
        }

        task.addResult(rx, result);

        LOG.info("Call listeners ");
        for (DeviceResultListener listener : resultListeners) {
            LOG.info("Call listener " + listener);
            // Listeners receive the per-device task that took the data, not this wildcard task.
            listener.addResult(idStr, rx, result, task);
        }

        // Any single result completes the wildcard task; later results cause no further status
        // notification because the status is unchanged.
        setStatus(TaskStatus.DONE);
    }

    @Override
    public long getRadioAddress() {
        // When no radio address has been set, -1 is returned, as elsewhere in this task.
        return this.radioAddress == null ? -1L : this.radioAddress;
    }

    @Override
    public String getManufacturerId() {
        return this.manufacturer;
    }

    @Override
    public Integer getDeviceType() {
        return deviceType;
    }

    @Override
    public Integer getVersion() {
        return this.version;
    }

    @Override
    public void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
    }

    @Override
    public void setEncryptedBlocks(Map<Integer, byte[]> data, Date date) {
    }

    @Override
    public void setNonDecodedBlocks(Map<Integer, byte[]> data, Date date) {
    }

    @Override
    public KnownDevice getKnownDevice() {
        KnownDevice ret = null;
        Collection<DeviceTask> all = getResults();
        // With exactly one reporting device, that device's own known device is used; otherwise a
        // lookup is made from the filter values, with -1 standing for an unset device type or
        // version, and UNKNOWN is returned when neither yields a match.
        if (all != null && all.size() == 1) {
            ret = all.toArray(new DeviceTask[0])[0].getKnownDevice();
        } else {
            final DeviceId did = new DeviceId(getManufacturerId(), Medium.fromValue(getDeviceType() == null ? -1L : getDeviceType()),
                    getVersion() == null ? -1 : getVersion(), ConnectionType.WMBUS);
            ret = KnownDevice.find(did);
        }
        if (ret == null) {
            ret = KnownDevice.UNKNOWN.instance;
        }
        return ret;
    }

    @Override
    public String getAgent() {
        return WMBusWildCardTaskFactory.AGENT;
    }

    @Override
    public Date getDateOfLastUpdate() {
        return null;
    }

    @Override
    public void addError(final TaskError error) {
        // Created lazily on the first error; until then getErrors hands out a new empty list.
        if (errors == null) {
            errors = new ArrayList<>();
        }
        errors.add(error);
    }

    @Override
    public List<? extends TaskError> getErrors() {
        return errors == null ? new ArrayList<>() : errors;
    }

}
