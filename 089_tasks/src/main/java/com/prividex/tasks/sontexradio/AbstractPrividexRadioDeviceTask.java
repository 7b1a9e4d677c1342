/*
 * Base for radio device tasks that keeps a device, a task status with its listeners, and raw
 * frames grouped by an integer appReset key. Status changes go through setStatus, which stamps
 * update times and notifies each registered listener. getWarnings feeds three inputs through rule
 * engines built from the classes getRules returns for each rule type. These inputs are the decoded
 * records, the encrypted block map and the non-decoded block map, and STATIC_RULES is supplied
 * through getStaticRules. Raw frames are copied both when stored and when returned, so callers
 * never share byte arrays with the stored map.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusAddressTarget;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.MBusRawSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.EncodedBlockWarningRule;
import com.prividex.tasks.api.rules.EncryptedBlockWarningRule;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.api.rules.Rule;
import com.prividex.tasks.api.rules.RulesEngine;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;
import com.prividex.tasks.mbus.RawFrameConsumer;
import com.prividex.tasks.sontexradio.warnings.WarningRule323AlarmCount;
import com.prividex.tasks.sontexradio.warnings.WarningRule323EndOfLife;
import com.prividex.tasks.sontexradio.warnings.WarningRule323LowBatteryFlag;
import com.prividex.tasks.sontexradio.warnings.WarningRule323RemoveCount;
import com.prividex.tasks.sontexradio.warnings.WarningRule323RtcInvalid;
import com.prividex.tasks.sontexradio.warnings.WarningRule323SensorFault;
import com.prividex.tasks.sontexradio.warnings.WarningRule323SounderFlag;
import com.prividex.tasks.sontexradio.warnings.WarningRule323Tamper;
import com.prividex.tasks.sontexradio.warnings.WarningRule323TooMuchDust;
import com.prividex.tasks.sontexradio.warnings.WarningRule547ConfSwitchErr;
import com.prividex.tasks.sontexradio.warnings.WarningRule547CounterFraud;
import com.prividex.tasks.sontexradio.warnings.WarningRule566Frauded;
import com.prividex.tasks.sontexradio.warnings.WarningRule566InFraud;
import com.prividex.tasks.sontexradio.warnings.WarningRule566Measure;
import com.prividex.tasks.sontexradio.warnings.WarningRule58xFraud;
import com.prividex.tasks.sontexradio.warnings.WarningRule58xMeterMode;
import com.prividex.tasks.sontexradio.warnings.WarningRule739Flow;
import com.prividex.tasks.sontexradio.warnings.WarningRule739Temperature;
import com.prividex.tasks.sontexradio.warnings.WarningRuleDeviceType;
import com.prividex.tasks.sontexradio.warnings.WarningRuleHasEncryptedBlocks;
import com.prividex.tasks.sontexradio.warnings.WarningRuleStatusBatteryLow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPrividexRadioDeviceTask extends AbstractMBusDeviceTask implements PrividexRadioDeviceTask, TaskStatusProvider, RawFrameConsumer, MBusRawSource, MBusAddressTarget.NoAddressUpdates {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractPrividexRadioDeviceTask.class);

    /**
     * Warning rule classes returned by getStaticRules. The array is public and returned without
     * copying, so changes to its elements show through that method.
     */
    public static final Class[] STATIC_RULES = {
            WarningRule323AlarmCount.class,
            WarningRule323EndOfLife.class,
            WarningRule323LowBatteryFlag.class,
            WarningRule323RemoveCount.class,
            WarningRule323RtcInvalid.class,
            WarningRule323SensorFault.class,
            WarningRule323SounderFlag.class,
            WarningRule323Tamper.class,
            WarningRule323TooMuchDust.class,
            WarningRuleStatusBatteryLow.class,
            WarningRule547CounterFraud.class,
            WarningRule547ConfSwitchErr.class,
            WarningRule566Frauded.class,
            WarningRule566InFraud.class,
            WarningRule566Measure.class,
            WarningRule58xFraud.class,
            WarningRule58xMeterMode.class,
            WarningRule739Flow.class,
            WarningRule739Temperature.class,
            WarningRuleDeviceType.class,
            WarningRuleHasEncryptedBlocks.class
    };

    protected PrividexRadioDevice device;
    protected TaskStatus status;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
    /**
     * Raw frames keyed by appReset. The Iterable overload of addRawFrameData replaces a key's
     * list, while the single-frame overload appends to it.
     */
    private Map<Integer, List<byte[]>> rawDataMap = new HashMap<Integer, List<byte[]>>();

    @Override
    protected Class[] getStaticRules() {
        return STATIC_RULES;
    }

    @Override
    public void undoWork() {
        // The superclass undo runs first, then the inherited record and block collections are
        // emptied so no results from the undone work remain.
        super.undoWork();
        this.encryptedBlocks.clear();
        this.mbusRecords.clear();
        this.nonDecodedBlocks.clear();
        // setStatus notifies listeners only if the status was not already UNDONE, but the update
        // date on the next line is set in every case.
        this.setStatus(TaskStatus.UNDONE);
        this.setDateOfLastUpdate(new Date());
    }

    public List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return null;
    }

    @Override
    public String getDeviceIdentification() {
        return device.getDeviceIdentification();
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    @Override
    public List<? extends TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
        List<TaskWarning> res = new ArrayList<TaskWarning>();

        LOG.debug("Get M-Bus warnigs for : " + this);
        List<? extends Rule<IMbusRecord, TaskWarning>> rulesList = getRules(MbusRecordWarningRule.class);
        // The list is cast to a raw List so the wildcard-typed rules fit the RulesEngine
        // constructor, which makes this an unchecked conversion.
        RulesEngine<IMbusRecord, ? extends TaskWarning> e = new RulesEngine((List) rulesList);
        for (IMbusRecord r : getMbusRecords()) {
            // Each record is checked against every M-Bus rule separately, and only the warning
            // half of each returned tuple is kept.
            for (Tuple<String, ? extends TaskWarning> t : e.apply(r, options)) {
                res.add(t.getRight());
            }
        }

        LOG.debug("Get Encrypted data warnigs for : " + this);
        List<? extends Rule<Map<Integer, byte[]>, TaskWarning>> encRulesList = getRules(EncryptedBlockWarningRule.class);
        RulesEngine<Map<Integer, byte[]>, ? extends TaskWarning> encEngine = new RulesEngine((List) encRulesList);
        // Encrypted and non-decoded blocks are passed as whole maps, so each of these engines runs
        // once per call rather than once per block.
        for (Tuple<String, ? extends TaskWarning> t : encEngine.apply(getEncryptedBlocks(), options)) {
            TaskWarning w = t.getRight();
            res.add(w);
        }

        LOG.debug("Get Encoded data warnigs for : " + this);
        List<? extends Rule<Map<Integer, byte[]>, TaskWarning>> encodeRulesList = getRules(EncodedBlockWarningRule.class);
        RulesEngine<Map<Integer, byte[]>, ? extends TaskWarning> encodeEngine = new RulesEngine((List) encodeRulesList);
        for (Tuple<String, ? extends TaskWarning> t : encodeEngine.apply(getNonDecodedBlocks(), options)) {
            TaskWarning w = t.getRight();
            res.add(w);
        }

        return res;
    }

    @Override
    public MBusDevice getDevice() {
        return device;
    }

    public int getSearchOrder() {
        return Integer.MAX_VALUE;
    }

    public boolean isValidDeviceIdentification(String deviceIdentification) {
        String myId = getDeviceIdentification();
        // A task without an identification never matches, even when the argument is also null.
        if (myId == null) {
            return false;
        }
        return myId.equals(deviceIdentification);
    }

    @Override
    public void setStatus(TaskStatus status) {
        // Setting the same status again does nothing: no timestamps change and no listener is
        // called.
        if (this.status != status) {
            this.status = status;
            setDateOfLastUpdate(new Date());
            setDateOfLastStatusChange(new Date());
            fireStatusChange();
        }
    }

    /**
     * Each listener gets updateProgress with a 1 in the first place for DONE, the second for ERROR
     * and the third for any other status. It then gets updateStatus with the new status and a null
     * second argument.
     */
    private void fireStatusChange() {
        for (TaskStatusListener l : listeners) {
            if (status.equals(TaskStatus.DONE)) {
                l.updateProgress(1,
                        0, 0);
            } else if (status.equals(TaskStatus.ERROR)) {
                l.updateProgress(0, 1, 0);
            } else {
                l.updateProgress(0, 0, 1);
            }
            l.updateStatus(status, null);
        }

    }

    public void addTaskListener(TaskStatusListener l) {
        this.listeners.add(l);
    }

    public void removeTaskListener(TaskStatusListener l) {
        this.listeners.remove(l);
    }

    @Override
    public void setRawFrameData(Map<Integer, List<byte[]>> dataMap) {
        // Clearing first makes this a full replacement, so appReset keys missing from dataMap are
        // dropped, unlike in addRawFrameData(Map).
        this.rawDataMap.clear();
        addRawFrameData(dataMap);
    }

    @Override
    public void addRawFrameData(Map<Integer, List<byte[]>> data) {
        for (Map.Entry<Integer, List<byte[]>> e : data.entrySet()) {
            // Each entry goes through the Iterable overload, so an existing list for the same
            // appReset is replaced rather than extended.
            addRawFrameData(e.getKey().intValue(), e.getValue());
        }
    }

    @Override
    public void addRawFrameData(int appReset, Iterable<byte[]> data) {
        List<byte[]> frames = new ArrayList<byte[]>();
        Iterator<byte[]> iter = data.iterator();
        while (iter.hasNext()) {
            byte[] fr = iter.next();
            // Each frame is copied, so later changes to the caller's arrays do not reach the
            // stored data.
            frames.add(Arrays.copyOf(fr, fr.length));
        }

        this.rawDataMap.put(new Integer(appReset), frames);
    }

    @Override
    public void addRawFrameData(int appReset, byte[] frame) {
        // The first frame for an appReset creates its list, and later frames for that key are
        // appended in arrival order.
        if (rawDataMap.get(appReset) == null) {
            rawDataMap.put(appReset, new ArrayList<byte[]>());
        }
        rawDataMap.get(appReset).add(Arrays.copyOf(frame, frame.length));
    }

    public List<byte[]> getRawResults() {
        List<byte[]> frames = new ArrayList<byte[]>();
        // Frames from all appReset keys are flattened into one list. Key order follows HashMap
        // iteration, so it is not sorted by appReset, while frames within a key keep their stored
        // order.
        for (Map.Entry<Integer, List<byte[]>> e : rawDataMap.entrySet()) {
            for (byte[] fr : e.getValue()) {
                frames.add(Arrays.copyOf(fr, fr.length));
            }
        }

        return frames;
    }

}
