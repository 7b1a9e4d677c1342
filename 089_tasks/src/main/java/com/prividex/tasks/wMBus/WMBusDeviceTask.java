/*
 * Holds the state of one wireless M-Bus meter read: decoded records, encrypted and encoded byte
 * blocks keyed by access number, and a list of raw telegram frames. Each received telegram enters
 * through addResult. That method first clears or keeps the old dataset depending on receive time,
 * then stores the records through setMbusRecords, appends the trimmed raw frame and the byte
 * blocks, and finally sets status DONE so listeners are told. The updateStatus flag that
 * setMbusRecords raises makes that DONE notify listeners even when the status was already DONE.
 * getWarnings later runs three rule sets over the stored records and blocks.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusAddressTarget;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.MBusRawSource;
import com.prividex.tasks.api.MbusRawTarget;
import com.prividex.tasks.api.ReceiveResult;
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
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;
import com.prividex.tasks.sontexradio.AbstractPrividexRadioDeviceTask;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMBusDeviceTask extends AbstractMBusDeviceTask
        implements MBusDeviceTask, TaskStatusProvider, MBusDataSource, MBusAddressTarget,
        MBusRawSource, MbusRawTarget {

    private static final Logger LOG = LoggerFactory.getLogger(WMBusDeviceTask.class);
    /**
     * Connection types this task can run on; the constructor fills it with only the mode T1
     * connection.
     */
    List<Class<? extends DeviceConnection>> supportedConnList;
    private TaskStatus status;
    private String name;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<>();
    private final String agent;
    /**
     * Raw frames in arrival order; addResult replaces the last entry when a telegram repeats the
     * previous access number.
     */
    private List<byte[]> rawFrameData = new ArrayList<>(2);

    public WMBusDeviceTask() {
        // Default agent identifier, the same string the factory's agent-based create accepts
        // alongside its own agent.
        this("http://www.prividex.com/WirelessMBus-read");
    }

    public WMBusDeviceTask(String agent) {
        this.agent = agent;
        supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
        supportedConnList.add(WMBusModeT1Connection.class);
    }

    /**
     * Same as the no-argument constructor, then stamps the given date as the last update.
     */
    public WMBusDeviceTask(Date date) {
        this();
        setDateOfLastUpdate(date);
    }

    public List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return supportedConnList;
    }

    /**
     * Access number of the previous telegram, or -1; a telegram without an access number also
     * yields -1.
     */
    int lastAccess = -1;

    public void addResult(ReceiveResult rx, DecodingResult result) {
        LOG.info("Found task, set mbusrecords, old cnt = {}", getMbusRecords().size());
        // Passes true so raw frames are cleared too whenever the dataset is reset, unlike the
        // later call inside setMbusRecords.
        processRxTimeStamp(rx.getRxTime(), true);
        setMbusRecords(new RecordHashSet(result.getDecoded()), rx.getRxTime());
        LOG.info("After set mbusrecords, new cnt = " + getMbusRecords().size());
        LOG.info("Updating {} bytes of encoded data and {} bytes of encrypted data", result.getEncoded().length, result.getNonDecoded().length);
        IMbusRecord accessNumberRecord = getMbusRecords().getFirst(MetadataRecord.HEADER_ACCESS_NUMBER.getKey());
        // A missing access-number record gives -1, so two such telegrams in a row count as a
        // repeat of each other.
        int accessNumber = accessNumberRecord != null ? (int) accessNumberRecord.getValueAsLong() : -1;
        // Example: telegrams with access numbers 5, 5, 6 leave two raw frames, the second 5 and
        // the 6. The emptiness check stops the first telegram after construction (-1 equals the
        // initial -1) from removing anything.
        if (accessNumber == lastAccess && !rawFrameData.isEmpty()) {
            rawFrameData.remove(rawFrameData.size() - 1);
        }
        LOG.info("Add array of {} bytes to raw data. Old length is {} ", rx.getPdu().length, rawFrameData.size());
        // Stores a copy without the PDU's first byte, so the stored frame is one byte shorter than
        // rx.getPdu().
        rawFrameData.add(Arrays.copyOfRange(rx.getPdu(), 1, rx.getPdu().length));
        lastAccess = accessNumber;

        // The decoder's non-decoded bytes go to the encrypted-block map, keyed by access number; a
        // later telegram with the same access number overwrites the entry.
        if (result.getNonDecoded().length != 0) {
            LOG.info("Telegram contains " + result.getNonDecoded().length + " bytes of encrypted data.");
            setEncryptedBlock(accessNumber, result.getNonDecoded(), rx.getRxTime());
        }
        // The decoder's encoded bytes go to the non-decoded-block map under the same access-number
        // key.
        if (result.getEncoded().length != 0) {
            LOG.info("Telegram contains " + result.getEncoded().length + " bytes of encoded data.");
            setNonDecodedBlock(accessNumber, result.getEncoded(), rx.getRxTime());
        }
        // Always DONE after a telegram; setMbusRecords raised updateStatus, so listeners are
        // notified even if already DONE.
        setStatus(TaskStatus.DONE);
    }

    

    @Override
    public String getDeviceIdentification() {
        return ((WMBusDevice)device).getDeviceIdentification();
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    /**
     * Notifies listeners only on an actual change or when updateStatus is set, and clears the flag
     * so a repeated call stays silent.
     */
    public void setStatus(TaskStatus status) {
        if (this.status != status || updateStatus) {
            this.status = status;
            updateStatus = false;
            fireStatusChange();
        }
    }

    /**
     * Each listener gets one progress count in the slot for the current status: DONE gives
     * (1,0,0), ERROR gives (0,1,0) and any other status gives (0,0,1). The status itself follows
     * with a null second argument.
     */
    private void fireStatusChange() {
        LOG.debug("Fire status change");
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

    @Override
    public void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
        // Resets or keeps the dataset and sets the last-update date, which supplies the timestamp
        // read just below.
        processRxTimeStamp(rxTime);
        long rxTimeStamp = getDateOfLastUpdate().getTime();
        // Both branches store the same value, so accesstime always ends up as the last-update time
        // in milliseconds.
        if (accesstime > 0 && rxTimeStamp > accesstime) {
            // Just if there have been a wMbus the accesstime is set
            // new rxTimestamp is set
            accesstime = rxTimeStamp;
            LOG.debug("Set access time to " + accesstime);
        } else {
            // set the timestamp by the first record
            accesstime = rxTimeStamp;
            LOG.debug("Set access time to " + accesstime);
        }

        // Records are added to whatever survived processRxTimeStamp, so telegrams inside the
        // update window accumulate.
        mbusRecords.addAll(decoded);
        // Each record may carry version, device type or address; the update helpers are applied to
        // all of them.
        for (IMbusRecord record : decoded) {
            updateVersion(record);
            updateDeviceType(record);
            updateAddress(record);
        }
        // Makes the next setStatus notify listeners even without a status change.
        updateStatus = true;
    }
    
    @Override
    protected void processRxTimeStamp(Date rxTime)
    {
        // Keeps raw frames; only addResult's direct call clears them.
        processRxTimeStamp(rxTime, false);
    }

    private void processRxTimeStamp(Date rxTime, boolean clearRawData) {
        // Receive times are honored only for one known device type and only when rxTime is
        // present. getKnownDevice never returns null, so the equals call is always made on an
        // instance.
        if ((rxTime != null) && (KnownPrividexDevice.SUPERCAL_7x9.instance.equals(getKnownDevice()))) {
            setDateOfLastUpdate(rxTime);
            long rxTimeStamp = rxTime.getTime();
            LOG.debug("set mbus records rx: {}, acc: {}, diff: {}", rxTimeStamp, accesstime, rxTimeStamp - accesstime);
            // A telegram arriving more than TASK_UPDATE_WINDOW_MS after accesstime starts a fresh
            // dataset; within the window the old records and blocks are kept.
            if (rxTimeStamp - accesstime > TASK_UPDATE_WINDOW_MS) {
                // clear the whole wmbusdataset
                LOG.info("Clear old records");
                mbusRecords.clear();
                encryptedBlocks.clear();
                nonDecodedBlocks.clear();
                if (clearRawData) {
                    rawFrameData.clear();
                } 
            }
        } else {
            // For every other device, or with no rxTime, each call wipes the dataset, so only the
            // newest telegram's data remains, stamped with the current time.
            LOG.debug("Clear old records");
            mbusRecords.clear();
            encryptedBlocks.clear();
            nonDecodedBlocks.clear();
            if (clearRawData) {
                rawFrameData.clear();
            } 
            // rx timestamp not used, set the current datetime
            setDateOfLastUpdate(new Date());
        }
    }

    @Override
    public void setEncryptedBlock(int accessNumber, byte[] encryptedBlock, Date rxTime) {
        encryptedBlocks.put(accessNumber, encryptedBlock);
    }

    @Override
    public RecordHashSet getMbusRecords() {
        return mbusRecords;
    }

    public void setDevice(WMBusDevice dev) {
        this.device = dev;
    }

    public void addTaskListener(TaskStatusListener l) {
        listeners.add(l);
    }

    public void removeTaskListener(TaskStatusListener l) {
        listeners.remove(l);
    }


    /**
     * Resets to UNDONE by direct assignment, so no listener is notified.
     */
    @Override
    public void undoWork() {
        super.undoWork();
        encryptedBlocks.clear();
        mbusRecords.clear();
        rawFrameData.clear();
        nonDecodedBlocks.clear();
        this.status = TaskStatus.UNDONE;
        setDateOfLastUpdate(new Date());
    }

    @Override
    public List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
        List<TaskWarning> res = new ArrayList<TaskWarning>();

        LOG.debug("Get M-Bus warnigs for : " + this);
        final List<? extends Rule<IMbusRecord, TaskWarning>> rulesList = getRules(MbusRecordWarningRule.class);
        // Record rules are applied to each record separately, so one rule can yield several
        // warnings.
        final RulesEngine<IMbusRecord, ? extends TaskWarning> e = new RulesEngine(rulesList);
        for(IMbusRecord r : getMbusRecords()) {
            for (Tuple<String, ? extends TaskWarning> t : e.apply(r, options)) {
                res.add(t.getRight());
            }
        }

        LOG.debug("Get Encrypted data warnigs for : " + this);
        final List<? extends Rule<Map<Integer, byte[]>, TaskWarning>> encRulesList = getRules(EncryptedBlockWarningRule.class);
        final RulesEngine<Map<Integer, byte[]>,? extends TaskWarning> encEngine = new RulesEngine(encRulesList);
        // Block rules see the whole access-number map at once rather than single blocks.
        for(Tuple<String, ? extends TaskWarning> t : encEngine.apply(getEncryptedBlocks(), options)) {
          res.add(t.getRight());
        }

        LOG.debug("Get Encoded data warnigs for : " + this);
        final List<? extends Rule<Map<Integer, byte[]>, TaskWarning>> encodeRulesList = getRules(EncodedBlockWarningRule.class);
        final RulesEngine<Map<Integer, byte[]>,? extends TaskWarning> encodeEngine = new RulesEngine(encodeRulesList);
        for(Tuple<String, ? extends TaskWarning> t : encodeEngine.apply(getNonDecodedBlocks(), options)) {
          res.add(t.getRight());
        }

        return res;
    }

    public int getSearchOrder()
    {
        return 0;
    }

    /**
     * Returns false when this task has no identification; otherwise it needs an exact string
     * match, and a null argument gives false.
     */
    public boolean isValidDeviceIdentification(String deviceIdentification)
    {
        String myId = this.getDeviceIdentification();
        if (myId == null)
        {
            return false;
        }
        return myId.equals(deviceIdentification);
    }

    @Override
    public KnownDevice getKnownDevice() {
        KnownDevice ret = null;
        if (this.getDevice() != null) {
            final DeviceId devId = new DeviceId(this.getDevice());
            ret = KnownDevice.find(devId);
        }

        if (ret == null) {
            ret = KnownDevice.UNKNOWN.instance;
        }

        return ret;
    }

    public String getAgent() {
        return this.agent;
    }

    public void setRadioAddress(long address) {
        this.getDevice().setRadioAddress(address);
    }

    public void setManufacturerId(String manufacturerId) {
        this.getDevice().setManufacturerId(manufacturerId);
    }

    public void setDeviceType(Integer deviceType) {
        this.getDevice().setDeviceType(deviceType);
    }

    public void setVersion(Integer version) {
        this.getDevice().setVersion(version);
    }

    @Override
    protected Class[] getStaticRules() {
        return AbstractPrividexRadioDeviceTask.STATIC_RULES;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this task's raw data.
     */
    public List<byte[]> getRawResults() {
        return rawFrameData;
    }

    /**
     * Unlike addResult, it stores the PDU unchanged, with no first-byte trimming and no
     * access-number replacement.
     */
    @Override
    public void addRawResults(byte[] pdu) {
        LOG.info("Add array of {} bytes to raw data. Old length is {} ", pdu.length, rawFrameData.size());
        rawFrameData.add(pdu);
    }

    @Override
    public void addRawResults(Iterable<byte[]> pdus) {
        for (byte[] pdu : pdus) {
            LOG.info("Add array of {} bytes to raw data. Old length is {} ", pdu.length, rawFrameData.size());
            rawFrameData.add(pdu);
        }
    }
}
