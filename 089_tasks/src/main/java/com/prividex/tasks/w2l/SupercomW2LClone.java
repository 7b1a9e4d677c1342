/*
 * Builds a task that copies configuration records from a source device onto a target device over
 * an M-Bus connection. The constructor fills the static drop lists and keeps the source records.
 * It then filters the records to write against what the target already holds, and passes the
 * target records to setNewDeviceRecords. That method runs the device-type, counter-frame and
 * software-version checks and splits the results into blocking errors and warnings. It sets the
 * task status and builds the M-Bus commands only while the status stays UNDONE. The drop sets are
 * static, so all instances share them.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.translate.Translator;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.InfoProvider;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.errors.IncompatibleDevicesError;
import com.prividex.tasks.errors.IncompatibleVersionError;
import com.prividex.tasks.errors.NothingToCopyError;
import com.prividex.tasks.mbus.AbstractMbusWriteRecords;
import com.prividex.tasks.sontexradio.SupercomW2LDevice;
import com.prividex.tasks.supercomw1.W2MbusRecordId;
import com.prividex.tasks.util.TaskHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupercomW2LClone extends AbstractMbusWriteRecords implements TwoWayMBusDeviceTask, MBusDataSource,
        SupercomW2LEncoderConstants {

    /**
     * Records read from the target device; null when none were supplied, in which case no
     * compatibility check runs.
     */
    private RecordHashSet myNewRecords;
    /**
     * Blocking errors from the latest compatibility check, plus NothingToCopyError when the write
     * set is empty.
     */
    private List<TaskError> myErrors = new ArrayList<TaskError>();
    /**
     * Results that implement TaskWarning are kept here, apart from errors, so getErrors can hold
     * them back while the task is UNDONE.
     */
    private List<TaskError> myWarnings = new ArrayList<TaskError>();
    /**
     * Holds the list the latest filter call returned, from which myRecords is built.
     */
    private List<IMbusRecord> filteredList;
    /**
     * Source-device records used by the device-type and version checks: allOldRecords when given,
     * otherwise the records to clone.
     */
    private RecordHashSet myOldRecords;
    /**
     * When true, dropAccessRights returns nothing; setNewDeviceRecords resets it to false each
     * time the checks pass.
     */
    private boolean noDropAccessRights = false;
    private static final Logger LOG = LoggerFactory.getLogger(SupercomW2LClone.class);
    /**
     * Matches Energy, Volume and Mass keys whose second field is 1 or 2, third 0 or 1 and fourth 1
     * to 15, e.g. "Volume-1-0-3-0"; filter removes such records.
     */
    private String HISTORY_FILTER = "^(Energy-[12]-[01]-([1-9]|1[0-5])-0|Volume-[12]-[01]-([1-9]|1[0-5])-0|Mass-[12]-[01]-([1-9]|1[0-5])-0)$";
    /**
     * Matches Energy, Volume and Mass keys with second field 1 or 2 and third field 3 or 4, e.g.
     * "Energy-2-3-0-0"; filter removes these as well.
     */
    private String REMAINDER_FILTER = "^(Energy-[12]-[34]-0-0|Volume-[12]-[34]-0-0|Mass-[12]-[34]-0-0)$";
    /**
     * Never null after construction, because a null argument is replaced by an empty list.
     */
    private Collection<String> parameters;
    /**
     * Starts true and is cleared when no target records are given, when the clone check ends in
     * ERROR, or when the write set is empty.
     */
    private boolean needRefresh = true;

    /**
     * @param records     the records to encode
     */
    public SupercomW2LClone(Collection<IMbusRecord> records) {
        this(records, null, null);
    }

    /**
     * Without access-right records; the records to clone also act as the source records for the
     * checks.
     */
    public SupercomW2LClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
        this(records, newRecords, null);
    }

    public SupercomW2LClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords,
            Collection<IMbusRecord> accessRight) {
        this(records, newRecords, null, accessRight, null);
    }

    /**
     * allOldRecords lets the checks see the full source record set while records supplies what
     * should be written.
     */
    public SupercomW2LClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords,
            Collection<IMbusRecord> allOldRecords, Collection<IMbusRecord> accessRight, Collection<String> parameters) {
        this(new SupercomW2LEncoder(), records, newRecords, allOldRecords, accessRight, parameters);

    }

    private SupercomW2LClone(SupercomW2LEncoder encoder, Collection<IMbusRecord> records,
            Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,
            Collection<IMbusRecord> accessRight, Collection<String> parameters) {
        // records that are never copied to the new device
        droprecords.add("Status-0-0-0-0");
        droprecords.add("Version-0-0-0-0");
        droprecords.add("DeviceType-0-0-0-0");
        droprecords.add("AccessNumber-0-0-0-0");
        droprecords.add("Signature-0-0-0-0");
        droprecords.add("IdentificationNumber-0-0-0-0");
        droprecords.add("ErrorFlags-0-0-0-0");
        droprecords.add("LoraDevEUI-0-0-0-0");
        droprecords.add("AccessCodeOperator-0-0-0-0");
        droprecords.add("FlowTemperature-0-0-0-0");
        droprecords.add("ReturnTemperature-0-0-0-0");
        droprecords.add("VolumeFlow-0-0-0-0");
        droprecords.add("Power-0-0-0-0");
        droprecords.add("DeviceAccessRightLevel-0-0-0-0");
        droprecords.add("ManufacturerErrorFlags-0-0-0-0");
        droprecords.add("FabricationNumber-0-0-0-0");
        droprecords.add("OtherSoftwareVersion-0-0-0-0");
        droprecords.add("OtherSoftwareVersion-0-0-1-0");
        droprecords.add("OnTime-0-0-0-0");
        droprecords.add("Date-0-55-0-0");
        droprecords.add("Date-1-2-0-0");
        droprecords.add("DurationOfTariff-1-2-0-0");
        droprecords.add("Date-2-2-0-0");
        droprecords.add("DurationOfTariff-2-2-0-0");
        droprecords.add("HardwareVersion-0-0-0-0");
        droprecords.add("FirmwareCheckCode-0-0-0-0");
        droprecords.add("FabricationNumber-1-0-0-0");

        // An access-right record carrying one of these keys makes dropAccessRights emit an
        // installer-password write.
        dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
        dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));

        dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());

        myAccessRight = accessRight;
        myEncoder = encoder;
        // Falls back to the records to clone when no full source set is given.
        myOldRecords = new RecordHashSet(allOldRecords != null ? allOldRecords : records);
        // Must run after droprecords is filled, since filter tests each key against it, and before
        // setNewDeviceRecords, since checkFrames reads myRecords.
        myRecords = new RecordHashSet(filter(records, newRecords));
        supportedConnList = new ArrayList<>(1);
        supportedConnList.add(MBusConnection.class);
        if (parameters == null) {
            this.parameters = new ArrayList<String>();
        } else {
            this.parameters = parameters;
        }

        // The checks started here clear myErrors, so the nothing-to-copy error is added
        // afterwards; that way it survives and forces ERROR.
        setNewDeviceRecords(newRecords);
        if (myRecords.isEmpty()) {
            myErrors.add(new NothingToCopyError());
            setStatus(TaskStatus.ERROR);
            needRefresh = false;
        }
    }

    /**
     * Null or empty target records set status DONE and skip all checks. Otherwise the status is
     * set to UNDONE, the checks run, and only if no blocking error moved it to ERROR are
     * access-right drops re-enabled and the M-Bus commands built.
     */
    public void setNewDeviceRecords(Collection<IMbusRecord> newRecords) {
        myNewRecords = newRecords == null ? null : new RecordHashSet(newRecords);
        if (myNewRecords != null && myNewRecords.size() > 0) {
            setStatus(TaskStatus.UNDONE);
            checkIsCloneAllowed();
            // Warnings alone leave the status at UNDONE, so the commands are still built.
            if (TaskStatus.UNDONE.equals(getStatus())) {
                setNoDropAccessRights(false);
                initMBusCommands();
            } else {
                needRefresh = false;
            }
        } else {
            needRefresh = false;
            setStatus(TaskStatus.DONE);
        }
    }

    /**
     * Indicates wheteher you need or have fetched the device
     */
    public boolean needRefresh() {
        return needRefresh;
    }

    private void addOriginalFabricationNumber(Collection<IMbusRecord> records) {
        if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {
            LOG.info("missingFabricationNumber" + "\"-0-0-0-0\" record ");
            return;
        }
        LOG.info("adding Fabrication Number of cloning source: "
                + myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString());
        records.add(new MbusRecord(new MbusKey("FabricationNumber-0-0-1-0"), myOldRecords
                .getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString()));
    }

    /**
     * Each run replaces the previous errors and warnings: entries implementing TaskWarning go to
     * myWarnings, the rest to myErrors, and only the latter switch the status to ERROR.
     */
    private void checkIsCloneAllowed() {
        List<TaskError> errors = new ArrayList<TaskError>();
        errors.addAll(checkDeviceType());
        errors.addAll(checkFrames());
        errors.addAll(checkInternalVersion());
        myErrors.clear();
        myWarnings.clear();
        if (!errors.isEmpty()) {
            for (TaskError err : errors) {
                if (err instanceof TaskWarning) {
                    myWarnings.add(err);
                } else {
                    myErrors.add(err);
                }
            }
            if (hasErrors()) {
                setStatus(TaskStatus.ERROR);
            }

        }
    }

    @Override
    public List<TaskError> getErrors() {
        List<TaskError> res = new ArrayList<TaskError>();
        res = super.getErrors();
        if (!myErrors.isEmpty()) {
            res.addAll(myErrors);
        }
        // warnings are only returned once the task has left the UNDONE state
        if (!myWarnings.isEmpty() && !TaskStatus.UNDONE.equals(getStatus())) {
            LOG.debug("Add warnings to task with status {}", getStatus());
            res.addAll(myWarnings);
        }

        return res;
    }

    /**
     * Logs the message key of each entry and returns true if any is not a TaskWarning; an empty
     * list gives false.
     */
    public boolean hasErrors() {
        boolean hasErrors = false;
        for (TaskError error : myErrors) {
            LOG.info("Task error: " + error.getMessageKey());
            if (!(error instanceof TaskWarning)) {
                hasErrors = true;
            }
        }

        return hasErrors;
    }

    /**
     * Identifies both devices from their records with an unknown connection type and reports
     * IncompatibleDevicesError when the matched known devices differ.
     */
    private Collection<? extends TaskError> checkDeviceType() {
        List<TaskError> errors = new ArrayList<TaskError>();

        DeviceId oldId = new DeviceId(myOldRecords, ConnectionType.UNKNOWN);
        DeviceId newId = new DeviceId(myNewRecords, ConnectionType.UNKNOWN);

        KnownDevice oldDevice = KnownDevice.find(oldId);
        KnownDevice newDevice = KnownDevice.find(newId);

        LOG.debug("Call checkDeviceType, old : {}, {}, new : {}, {} ", oldId.toString(), oldDevice, newId.toString(),
                newDevice);

        if (!oldDevice.equals(newDevice)) {
            LOG.info("checkDeviceType fail, old : {}, new : {} ", oldDevice, newDevice);
            errors.add(new IncompatibleDevicesError(oldDevice, newDevice));
        }

        return errors;
    }

    private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";

    private Collection<? extends TaskError> checkIsCompatibleHw() {
        List<TaskError> errors = new ArrayList<TaskError>();

        MbusKey recKey = new MbusKey("HardwareVersion-0-0-0-0");
        IMbusRecord oldRec = myOldRecords.getFirst(recKey);
        IMbusRecord newRec = myNewRecords.getFirst(recKey);

        if (oldRec == null || newRec == null || !oldRec.getValueAsString().matches(VERSION_FORMAT)
                || !newRec.getValueAsString().matches(VERSION_FORMAT)) {
            errors.add(new IncompatibleVersionError());
        }

        return errors;
    }

    private static final String COUNTER_FRAMES = "key.counterframes";

    /**
     * Warning raised when a check lacks the data it needs; failedCondition holds a translation key
     * naming that check.
     */
    private final class FailedToCheck extends CloneError implements TaskWarning, InfoProvider {

        private final static String FAILED_TO_CHECK = "key.failedtocheck";
        private final static String FAILED_TO_CHECK_DESCRIPTION = "key.failedtocheckdescription";
        private final static String FAILED_TO_CHECK_RESOLUTION = "key.failedtocheckresolution";
        private final static String FAILED_TO_CHECK_INFO = "key.failedtocheckinfo";
        private String failedCondition;

        public FailedToCheck(String failedCheck) {
            super(FAILED_TO_CHECK, null, FAILED_TO_CHECK_DESCRIPTION, FAILED_TO_CHECK_RESOLUTION);
            failedCondition = failedCheck;

        }

        public TaskWarning.Severity getSeverity() {
            return TaskWarning.Severity.WARNING;
        }

        /**
         * Fills the translated info template with the translated condition padded by spaces, or
         * with an empty string when no condition was given.
         */
        public String formatInfo(Translator translator) {
            return String.format(translator.getString(FAILED_TO_CHECK_INFO), failedCondition != null ? " "
                    + translator.getString(failedCondition) + " " : "");
        }

    }

    /**
     * The short frame is DeviceSpecificValue4-0-1-0-0 and the long frame
     * DeviceSpecificValue4-0-2-0-0. If neither the write set nor the target holds one of them, it
     * returns a FailedToCheck warning for the counter frames; otherwise it returns no error.
     */
    private Collection<? extends TaskError> checkFrames() {
        List<TaskError> errors = new ArrayList<TaskError>();
        IMbusRecord writeShortFrame = myRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
        IMbusRecord writeLongFrame = myRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-2-0-0"));
        IMbusRecord newShortFrame = myNewRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
        IMbusRecord newLongFrame = myNewRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-2-0-0"));
        boolean framesDefined = true;
        if ((newShortFrame == null && writeShortFrame == null) || (newLongFrame == null && writeLongFrame == null)) {
            LOG.debug("Could not read frames");
            errors.add(new FailedToCheck(COUNTER_FRAMES));
        } else {
            // A value about to be written takes precedence over the target's current value, since
            // the target will hold it after the copy.
            IMbusRecord shortFrame = writeShortFrame != null ? writeShortFrame : newShortFrame;
            IMbusRecord longFrame = writeLongFrame != null ? writeLongFrame : newLongFrame;

            // True when at least one of the two frames holds a value other than the record-list
            // terminator.
            framesDefined = shortFrame.getValueAsInteger().intValue() != W2MbusRecordId.RECORD_LIST_TERMINATOR
                    .getIntegerValue().intValue()
                    || longFrame.getValueAsInteger().intValue() != W2MbusRecordId.RECORD_LIST_TERMINATOR
                            .getIntegerValue().intValue();
            LOG.debug("frames are{}defined", framesDefined ? " " : " NOT ");
        }
        return errors;

    }

    /**
     * Tries the keys in array order and returns the first record found, or null when none match or
     * the array is empty.
     */
    protected IMbusRecord findExistingRecord(RecordHashSet myOldRecords, String[] recKeys) {
        IMbusRecord ret = null;
        for (String s : recKeys) {
            ret = myOldRecords.getFirst(new MbusKey(s));
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Only requires that both devices report OtherSoftwareVersion-0-0-0-0; the two values are not
     * compared.
     */
    private Collection<? extends TaskError> checkInternalVersion() {
        List<TaskError> errors = new ArrayList<TaskError>();
        MbusKey recKey = new MbusKey("OtherSoftwareVersion-0-0-0-0");
        IMbusRecord oldRec = myOldRecords.getFirst(recKey);
        IMbusRecord newRec = myNewRecords.getFirst(recKey);

        if (oldRec == null || newRec == null) {
            errors.add(new IncompatibleVersionError());
        }
        return errors;
    }

    /**
     * Per source record, filter applies these steps. It skips drop-listed keys. It takes out a
     * record equal to one already on the target, except StartProcess-0-0-0-0. It removes history
     * and remainder keys. It turns StateOfParameterActivation into separate set-bit and clear-bit
     * writes against the target's value.
     */
    private Collection<IMbusRecord> filter(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
        filteredList = new ArrayList<IMbusRecord>();
        MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");

        for (IMbusRecord rec : records) {
            // Passes when the key name is not on the drop list or the full key string is
            // explicitly allowed; the next test still rejects any full key string that is on the
            // drop list.
            if (!droprecords.contains(rec.getKey().getName()) || allowrecords.contains(rec.getKey().toString())) {
                if (!droprecords.contains(rec.getKey().toString())) {
                    filteredList.add(rec);
                    // A record equal to one on the target is removed again, while
                    // StartProcess-0-0-0-0 stays in the list even when equal.
                    if (newRecords != null && newRecords.contains(rec)) {
                        for (IMbusRecord newRec : newRecords) {
                            if (rec.equals(newRec)) {
                                if (!rec.getKey().equals(startProcess)) {
                                    LOG.info("same record " + rec.getKey() + " " + rec.getValueAsString() + " "
                                            + newRec.getValueAsString() + " removed");
                                    filteredList.remove(rec);
                                }
                            }
                        }
                    }
                }
            }

            // These removals apply whether or not the record was added above; removing an absent
            // record changes nothing.
            if (rec.getKey().toString().matches(HISTORY_FILTER)) {
                LOG.info("history record " + rec.getKey() + " removed");
                filteredList.remove(rec);
            }

            if (rec.getKey().toString().matches(REMAINDER_FILTER)) {
                LOG.info("remainder record " + rec.getKey() + " removed");
                filteredList.remove(rec);
            }

            // Only a target record with the same key supplies the original value; a missing value
            // on either side adds nothing.
            if (newRecords != null && rec.getKey().toString().matches("StateOfParameterActivation-0-0-0-0")) {
                for (IMbusRecord nr : newRecords) {
                    if (nr == null) {
                        continue;
                    }
                    String nrk = nr.getKey().toString();
                    if (nrk.equals("StateOfParameterActivation-0-0-0-0")) {
                        IMbusRecord originalRec = nr;
                        Integer newValue = rec.getValueAsInteger();
                        if (originalRec != null && newValue != null && originalRec.getValueAsInteger() != null) {
                            int original = originalRec.getValueAsInteger();
                            // Example: target 6 (0110) and source 3 (0011) give XOR 5 (0101), so
                            // setBits is 5 & ~6 = 1 and clearBits is 5 & 6 = 4.
                            int setBits = (original ^ newValue) & ~original; // set only new bits, do not clear others
                            int clearBits = (original ^ newValue) & original; // clear only cleared bits, do not set
                                                                              // others
                            LOG.debug("original: {}, new: {}, set: {}, clear: {}", original, newValue, setBits,
                                    clearBits);
                            List<IMbusRecord> writeList = new ArrayList<IMbusRecord>();
                            // A zero mask is skipped, so equal values give both masks zero and
                            // append no record.
                            if (setBits != 0) {
                                writeList.add(new MbusRecord(new MbusKey("StateOfParameterActivation-0-0-0-0"),
                                        new Integer(setBits)));
                            }
                            if (clearBits != 0) {
                                writeList.add(new MbusRecord(new MbusKey("StateOfParameterActivation-0-0-0-0"),
                                        new Integer(clearBits)));
                            }
                            if (!writeList.isEmpty()) {
                                filteredList.addAll(writeList);
                            }
                        }
                    }
                }
            }
        }
        for (IMbusRecord filtered : filteredList) {
            LOG.info("filtered list record: " + filtered.getKey() + " " + filtered.getValueAsString() + " "
                    + filtered.getUnit());
        }
        LOG.info("filtered list number of records: " + filteredList.size());
        return filteredList;
    }

    @Override
    protected Encodable getEncoder() {
        // Returns the encoder the constructor created.
        return myEncoder;
    }

    static {
        TaskHelper.initialize();
    }

    /**
     * Static and shared by all instances. Each constructor call re-adds the same entries, which
     * the HashSet ignores.
     */
    static Set<String> droprecords = new HashSet<String>();
    static Set<String> allowrecords = new HashSet<String>();
    static Set<IMbusKey> dropSet = new HashSet<IMbusKey>();

    public void setNoDropAccessRights(boolean newValue) {
        noDropAccessRights = newValue;
        LOG.debug("" + this + (noDropAccessRights ? "No drop access" : "Drop access"));
    }

    @Override
    protected Collection<IMbusRecord> dropAccessRights() {
        Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>();
        LOG.debug("Drop access");
        if (myAccessRight != null && !noDropAccessRights) {
            Iterator iterator = myAccessRight.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                IMbusRecord r = (IMbusRecord) iterator.next();
                if (dropSet.contains(r.getKey())) {
                    ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323.getKey(), "FFFFFFFF"));
                    break;
                }
            } while (true);
        }
        return ret;
    }

    public List<IMbusRecord> getFilteredList() {
        // Returns the live list from the latest filter run, not a copy.
        return filteredList;
    }

    public String getHistoryFilter() {
        return HISTORY_FILTER;
    }

    public void setDevice(SupercomW2LDevice dev) {
        // Stores the device in the inherited device field.
        this.device = dev;
    }
}
