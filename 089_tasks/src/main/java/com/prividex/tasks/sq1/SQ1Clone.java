/*
 * Prepares an M-Bus clone from records read from a source device to a target device, and hands the
 * writing to the inherited write-records machinery. The private constructor fills the shared drop
 * lists and builds `myOldRecords`. It then filters the source records against the target's records
 * into `myRecords`. Last, `setNewDeviceRecords` decides the status: UNDONE with commands
 * initialised when the compatibility checks pass, ERROR when they fail, DONE when no target
 * records exist. An empty filtered set always ends in ERROR. Check results are split into
 * `myErrors` and `myWarnings`, and `getErrors` reports the warnings only once the status is no
 * longer UNDONE.
 */
package com.prividex.tasks.sq1;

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
import com.prividex.tasks.sontexradio.Superaqua1Device;
import com.prividex.tasks.util.TaskHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQ1Clone extends AbstractMbusWriteRecords implements TwoWayMBusDeviceTask, MBusDataSource, SQ1EncoderConstants {

    /**
     * Records read from the target device, or null when none were supplied; the compatibility
     * checks read from this set.
     */
    private RecordHashSet myNewRecords;

    /** errors and warnings found */
    private List<TaskError> myErrors = new ArrayList<TaskError>();

    /**
     * TaskWarning results of `checkIsCloneAllowed`; they are kept apart so they neither set ERROR
     * nor show while the task is still UNDONE.
     */
    private List<TaskError> myWarnings = new ArrayList<TaskError>();

    /**
     * Output of the last `filter` call; `myRecords` is built from it and `getFilteredList` returns
     * it.
     */
    private List<IMbusRecord> filteredList;

    /**
     * Full source record set used by the checks; falls back to the records being cloned when no
     * separate full set is passed.
     */
    private RecordHashSet myOldRecords;

    /**
     * When true, `dropAccessRights` returns an empty list; `setNewDeviceRecords` resets it to
     * false whenever the checks pass.
     */
    private boolean noDropAccessRights = false;

    private static final Logger LOG = LoggerFactory.getLogger(SQ1Clone.class);

    /**
     * Matches keys such as "Volume-1-0-3-0": the first field is 1 or 2, the second is 0 or 1 and
     * the third is 1 to 15, so "Volume-1-0-0-0" and "Volume-1-0-16-0" do not match.
     */
    private String HISTORY_FILTER = "^(Energy-[12]-[01]-([1-9]|1[0-5])-0|Volume-[12]-[01]-([1-9]|1[0-5])-0|Mass-[12]-[01]-([1-9]|1[0-5])-0)$";

    /**
     * Matches only the third and fourth numbers being 0 with a second field of 3 or 4, e.g.
     * "Mass-2-4-0-0".
     */
    private String REMAINDER_FILTER = "^(Energy-[12]-[34]-0-0|Volume-[12]-[34]-0-0|Mass-[12]-[34]-0-0)$";

    /**
     * Never null after construction, because a null argument is replaced by an empty list.
     */
    private Collection<String> parameters;

    /**
     * Stays true only while the task is UNDONE with commands initialised; every ERROR or DONE path
     * clears it.
     */
    private boolean needRefresh = true;

    /**
     * @param records
     *            records for source device
     */
    public SQ1Clone(Collection<IMbusRecord> records) {
        // Without target records, `setNewDeviceRecords` sets DONE, or ERROR if nothing survives
        // the filtering.
        this(records, null, null);
    }

    public SQ1Clone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
        this(records, newRecords, null);
    }

    public SQ1Clone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> accessRight) {
        // With no separate full source set, `myOldRecords` falls back to `records`.
        this(records, newRecords, null, accessRight, null);
    }

    public SQ1Clone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,
            Collection<IMbusRecord> accessRight, Collection<String> parameters) {
        // Each instance gets its own encoder, which `getEncoder` returns.
        this(new SQ1Encoder(), records, newRecords, allOldRecords, accessRight, parameters);
    }

    private SQ1Clone(SQ1Encoder encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,
            Collection<IMbusRecord> accessRight, Collection<String> parameters) {
        // records that are never copied to the target device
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
        // `dropAccessRights` looks up access-right record keys in `dropSet`; the sets are static,
        // so these additions are shared by all instances and repeated adds are ignored by HashSet.
        dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
        dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
        dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());

        // Read by `dropAccessRights`; may be null, in which case no access-right record is
        // produced.
        myAccessRight = accessRight;
        myEncoder = encoder;
        myOldRecords = new RecordHashSet(allOldRecords != null ? allOldRecords : records);
        myRecords = new RecordHashSet(filter(records, newRecords)); // before param assignment, records here are old
                                                                    // device records
        supportedConnList = new ArrayList<>(1);
        supportedConnList.add(MBusConnection.class);
        if (parameters == null) {
            this.parameters = new ArrayList<String>();
        } else {
            this.parameters = parameters;
        }
        // Must run after `myOldRecords` and `myRecords` exist, since the compatibility checks read
        // both.
        setNewDeviceRecords(newRecords);
        // This check comes after `setNewDeviceRecords` because `checkIsCloneAllowed` clears
        // `myErrors`; it overrides a DONE or UNDONE status with ERROR.
        if (myRecords.isEmpty()) {
            myErrors.add(new NothingToCopyError());
            setStatus(TaskStatus.ERROR);
            needRefresh = false;
        }
    }

    /**
     * Public so target records read later can be supplied; `myRecords` is not re-filtered here, so
     * it keeps the filtering done at construction.
     */
    public void setNewDeviceRecords(Collection<IMbusRecord> newRecords) {
        myNewRecords = newRecords == null ? null : new RecordHashSet(newRecords);// records for new device
        if (myNewRecords != null && myNewRecords.size() > 0) {
            setStatus(TaskStatus.UNDONE);
            checkIsCloneAllowed(); /* check if devices are compatible */
            if (TaskStatus.UNDONE.equals(getStatus())) { // in case of checkIsCloneAllowed error does not proseed
                // A passing check restores access-right dropping before commands are built.
                setNoDropAccessRights(false);
                initMBusCommands();
            } else {
                needRefresh = false;
            }
        } else {
            // Null or empty target records mean nothing to compare against, so the task is marked
            // DONE.
            needRefresh = false;
            setStatus(TaskStatus.DONE);
        }
    }

    public boolean needRefresh() {
        return needRefresh;
    }

    /**
     * Appends a record under key "FabricationNumber-0-0-1-0" holding the source's
     * "FabricationNumber-0-0-0-0" value; when the source has none it only logs and adds nothing.
     */
    private void addOriginalFabricationNumber(Collection<IMbusRecord> records) {
        if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {
            LOG.info("missingFabricationNumber\"-0-0-0-0\" record ");
            return;
        }
        LOG.info("adding Fabrication Number of cloning source: "
                + myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString());
        records.add(new MbusRecord(new MbusKey("FabricationNumber-0-0-1-0"), myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString()));
    }

    /**
     * checks if clone is allowed; sets the status to error if it is not
     */
    private void checkIsCloneAllowed() {
        // Runs the device-type, frame and internal-version checks against the current target
        // records.
        List<TaskError> errors = new ArrayList<TaskError>();
        errors.addAll(checkDeviceType());
        errors.addAll(checkFrames());
        errors.addAll(checkInternalVersion());

        // Results of any earlier call are discarded, so repeated calls through
        // `setNewDeviceRecords` do not pile up.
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
            // Warnings alone leave the status unchanged; only a non-warning error sets ERROR.
            if (hasErrors()) {
                // in case of error warning is made visible
                setStatus(TaskStatus.ERROR);
            }
        }
    }

    /**
     * Combines the superclass's errors with this task's errors, and with its warnings once the
     * status is final.
     */
    @Override
    public List<TaskError> getErrors() {
        List<TaskError> res = new ArrayList<TaskError>();

        // super task errors in the same order as sub tasks processed
        res = super.getErrors();

        // errors of this task
        if (!myErrors.isEmpty()) {
            res.addAll(myErrors);
        }

        // only when task hast the final status
        if (!myWarnings.isEmpty() && !TaskStatus.UNDONE.equals(getStatus())) {
            LOG.debug("Add warnings to task with status {}", getStatus());
            res.addAll(myWarnings);
        }

        return res;
    }

    /**
     * @return whether having any errors that are not warnings
     */
    public boolean hasErrors() {
        // Logs every stored message key and returns true if at least one entry is not a
        // TaskWarning.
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
     * Derives a DeviceId for each side with an unknown connection type and resolves it to a
     * KnownDevice; differing results give an IncompatibleDevicesError.
     */
    private Collection<? extends TaskError> checkDeviceType() {
        List<TaskError> errors = new ArrayList<TaskError>();
        DeviceId oldId = new DeviceId(myOldRecords, ConnectionType.UNKNOWN);
        DeviceId newId = new DeviceId(myNewRecords, ConnectionType.UNKNOWN);
        KnownDevice oldDevice = KnownDevice.find(oldId);
        KnownDevice newDevice = KnownDevice.find(newId);
        LOG.debug("Call checkDeviceType, old : {}, {}, new : {}, {} ", oldId.toString(), oldDevice, newId.toString(), newDevice);
        if (!oldDevice.equals(newDevice)) {
            LOG.info("checkDeviceType fail, old : {}, new : {} ", oldDevice, newDevice);
            errors.add(new IncompatibleDevicesError(oldDevice, newDevice));
        }

        return errors;
    }

    /**
     * One or more digits, a dot, then one or more digits: "1.23" matches, "1" and "1.2.3" do not.
     */
    private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";

    /**
     * Translation key of the condition reported by the frame check's warning.
     */
    private static final String COUNTER_FRAMES = "key.counterframes";

    /**
     * Checked in `filter` against both a key's name and its full key string.
     */
    static Set<String> droprecords;

    /**
     * Full key strings in this set are exempt from name-based dropping, but not from a full-string
     * match in `droprecords`.
     */
    static Set<String> allowrecords;

    static Set<IMbusKey> dropSet;

    static {
        // Runs once when the class loads, before the shared sets are created.
        TaskHelper.initialize();
        droprecords = new HashSet<String>();
        allowrecords = new HashSet<String>();
        dropSet = new HashSet<IMbusKey>();
    }

    /**
     * Fails when either side lacks "HardwareVersion-0-0-0-0" or its value does not match
     * `VERSION_FORMAT`; the values are not compared with each other.
     */
    private Collection<? extends TaskError> checkIsCompatibleHw() {
        List<TaskError> errors = new ArrayList<TaskError>();
        MbusKey recKey = new MbusKey("HardwareVersion-0-0-0-0");
        IMbusRecord oldRec = myOldRecords.getFirst(recKey);
        IMbusRecord newRec = myNewRecords.getFirst(recKey);
        if (oldRec == null || newRec == null || !oldRec.getValueAsString().matches(VERSION_FORMAT) || !newRec.getValueAsString().matches(VERSION_FORMAT)) {
            errors.add(new IncompatibleVersionError());
        }

        return errors;
    }

    /**
     * A TaskWarning, so `checkIsCloneAllowed` routes it to `myWarnings` instead of setting ERROR.
     */
    private final class FailedToCheck extends CloneError implements TaskWarning, InfoProvider {
        private static final String FAILED_TO_CHECK = "key.failedtocheck";

        private static final String FAILED_TO_CHECK_DESCRIPTION = "key.failedtocheckdescription";

        private static final String FAILED_TO_CHECK_RESOLUTION = "key.failedtocheckresolution";

        private static final String FAILED_TO_CHECK_INFO = "key.failedtocheckinfo";

        // The string resource of what cannot be checked
        private String failedCondition;

        public FailedToCheck(String failedCheck) {
            super(FAILED_TO_CHECK, null, FAILED_TO_CHECK_DESCRIPTION, FAILED_TO_CHECK_RESOLUTION);
            failedCondition = failedCheck;
        }

        public Severity getSeverity() {
            return Severity.WARNING;
        }

        /**
         * Uses the translated info text as a format string and inserts the translated condition
         * padded by one space on each side, or an empty string when no condition was given.
         */
        public String formatInfo(Translator translator) {
            return String.format(translator.getString(FAILED_TO_CHECK_INFO), failedCondition != null ? " " + translator.getString(failedCondition) + " " : "");
        }
    }

    /**
     * Only the FailedToCheck warning can be returned; the frame values are compared with the list
     * terminator just for the log.
     */
    private Collection<? extends TaskError> checkFrames() {
        List<TaskError> errors = new ArrayList<TaskError>();
        IMbusRecord writeShortFrame = myRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
        IMbusRecord writeLongFrame = myRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-2-0-0"));
        IMbusRecord newShortFrame = myNewRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
        IMbusRecord newLongFrame = myNewRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-2-0-0"));
        boolean framesDefined = true;
        // Warns when the short frame is absent from both sides, or when the long frame is absent
        // from both sides.
        if ((newShortFrame == null && writeShortFrame == null) || ((newLongFrame == null && writeLongFrame == null))) {
            LOG.debug("Could not read frames");
            errors.add(new FailedToCheck(COUNTER_FRAMES));
        } else {
            // A value about to be written takes precedence over the value already on the target.
            IMbusRecord shortFrame = writeShortFrame != null ? writeShortFrame : newShortFrame;
            IMbusRecord longFrame = writeLongFrame != null ? writeLongFrame : newLongFrame;
            framesDefined = shortFrame.getValueAsInteger().intValue() != SQ1MbusRecordId.RECORD_LIST_TERMINATOR.getIntegerValue().intValue()
                    || longFrame.getValueAsInteger().intValue() != SQ1MbusRecordId.RECORD_LIST_TERMINATOR.getIntegerValue().intValue();
            LOG.debug("frames are{}defined", (framesDefined ? " " : " NOT "));
        }
        return errors;
    }

    /**
     * Tries the keys in order and returns the first record found in the given set, or null when
     * none match or the array is empty.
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
     * Only checks that both sides report "OtherSoftwareVersion-0-0-0-0"; the versions themselves
     * are not compared.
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
     * Builds the records to write, in source order, with extra parameter-activation records
     * appended.
     */
    private Collection<IMbusRecord> filter(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
        filteredList = new ArrayList<IMbusRecord>();
        MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");
        for (IMbusRecord rec : records) {
            // filter droprecords
            if (((!droprecords.contains(rec.getKey().getName()) || allowrecords.contains(rec.getKey().toString())) && !droprecords.contains(rec.getKey().toString()))) {
                filteredList.add(rec);
                // A record equal to one already on the target is removed, except StartProcess,
                // which is written even when unchanged.
                if (newRecords != null && (newRecords.contains(rec))) {
                    for (IMbusRecord newRec : newRecords) {
                        // filter same old records
                        if (rec.equals(newRec) && !rec.getKey().equals(startProcess)) {
                            LOG.info("same record " + rec.getKey() + " " + rec.getValueAsString() + " " + newRec.getValueAsString() + " removed");
                            filteredList.remove(rec);
                        }
                    }
                }

            }

            // filter history records
            if (rec.getKey().toString().matches(HISTORY_FILTER)) {
                LOG.info("history record " + rec.getKey() + " removed");
                filteredList.remove(rec);
            }

            // filter remainder records
            if (rec.getKey().toString().matches(REMAINDER_FILTER)) {

                LOG.info("remainder record " + rec.getKey() + " removed");
                filteredList.remove(rec);
            }

            // add records setting and clearing the changed bits of StateOfParameterActivation-0-0-0-0 against the new device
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
                            int setBits = (original ^ newValue.intValue()) & (~original);
                            int clearBits = (original ^ newValue.intValue()) & original;
                            LOG.debug("original: {}, new: {}, set: {}, clear: {}", original, newValue.intValue(), setBits, clearBits);
                            List<IMbusRecord> writeList = new ArrayList<IMbusRecord>();
                            if (setBits != 0) {
                                writeList.add(new MbusRecord(new MbusKey("StateOfParameterActivation-0-0-0-0"), new Integer(setBits)));
                            }
                            if (clearBits != 0) {
                                writeList.add(new MbusRecord(new MbusKey("StateOfParameterActivation-0-0-0-0"), new Integer(clearBits)));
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
            LOG.info("filtered list record: " + filtered.getKey() + " " + filtered.getValueAsString() + " " + filtered.getUnit());

        }

        LOG.info("filtered list number of records: " + filteredList.size());

        return filteredList;
    }

    @Override
    protected Encodable getEncoder() {
        return myEncoder;
    }

    public void setNoDropAccessRights(boolean newValue) {
        noDropAccessRights = newValue;
        LOG.debug("" + this + (noDropAccessRights ? "No drop access" : "Drop access"));
    }

    /**
     * Returns one record writing a fixed value under the installer-password key if any
     * access-right record has a key in `dropSet`; otherwise it returns an empty list.
     */
    @Override
    protected Collection<IMbusRecord> dropAccessRights() {
        Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>();
        LOG.debug("Drop access");
        if (myAccessRight != null && !noDropAccessRights) {
            for (IMbusRecord r : myAccessRight) {
                if (dropSet.contains(r.getKey())) {
                    ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323.getKey(), "FFFFFFFF"));
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The same list `myRecords` was built from, as produced at construction.
     */
    public List<IMbusRecord> getFilteredList() {
        return filteredList;

    }

    public String getHistoryFilter() {
        return HISTORY_FILTER;
    }

    /**
     * Sets the inherited `device` field.
     */
    public void setDevice(Superaqua1Device dev) {
        device = dev;
    }

}
