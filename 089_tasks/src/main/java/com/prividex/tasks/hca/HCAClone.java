/*
 * Builds an M-Bus write task that copies an old device's records onto a new device. The
 * constructor fills the shared static drop lists and rejects source sets with fewer than three
 * records. It switches the encoder into copy mode and keeps as myRecords only the old records that
 * survive filter, which removes listed, history and remainder records, matching counter unit
 * records and any record the new device already holds with an equal value. setNewDeviceRecords
 * then resets the status, runs the clone check and, while the status stays UNDONE, builds the
 * M-Bus commands. dropAccessRights adds one installer password reset record when the supplied
 * access rights contain a key from dropSet.
 */
package com.prividex.tasks.hca;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.RawVibProvider;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.mbus.AbstractMbusWriteRecords;
import com.prividex.tasks.sontexradio.SupercomPDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HCAClone extends AbstractMbusWriteRecords implements TwoWayMBusDeviceTask, MBusDataSource, HCAEncoderConstants {


    /**
     * Null when no new-device records were supplied; it is set only through setNewDeviceRecords.
     */
    private RecordHashSet myNewRecords;
    private List<TaskError> myErrors = new ArrayList<>();
    /**
     * Rebuilt by each filter call; getFilteredList hands out this same list object.
     */
    private List<IMbusRecord> filteredList;
    /**
     * Unfiltered source records, used for lookups of records such as FabricationNumber-0-0-0-0
     * that filter removes from myRecords.
     */
    private RecordHashSet myOldRecords;

    /**
     * When true, dropAccessRights returns an empty list; setNewDeviceRecords sets it back to false
     * whenever it rebuilds commands.
     */
    private boolean noDropAccessRights = false;


    private static final Logger LOG = LoggerFactory.getLogger(HCAClone.class);

    // matches history records with storage numbers 1 to 15
    private String HISTORY_FILTER = "^(Energy-[12]-[01]-([1-9]|1[0-5])-0|Volume-[12]-[01]-([1-9]|1[0-5])-0|Mass-[12]-[01]-([1-9]|1[0-5])-0)$";
    /**
     * Matches Energy, Volume or Mass keys whose first field is 1 or 2, second field 3 or 4 and
     * last two fields 0, for example Volume-2-4-0-0; Volume-2-5-0-0 does not match.
     */
    private String REMAINDER_FILTER = "^(Energy-[12]-[34]-0-0|Volume-[12]-[34]-0-0|Mass-[12]-[34]-0-0)$";


    /**
     * Without new-device records, no commands are built until setNewDeviceRecords is called with a
     * non-null collection.
     */
    public HCAClone(Collection<IMbusRecord> records) {
        this(new HCAEncoder(records), records, null, null);
    }

    public HCAClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
        this(new HCAEncoder(records, newRecords), records, newRecords, null);
    }

    public HCAClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> accessRight) {
        this(new HCAEncoder(records, newRecords), records, newRecords, accessRight);
    }

    /**
     * droprecords and dropSet are static, so each construction adds the same entries again to sets
     * shared by all instances; the sets ignore the duplicates.
     */
    private HCAClone(HCAEncoder encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> accessRight) {

        // Full key strings; filter checks both a record's key name and its full key string against
        // this set.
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
        
        droprecords.add("FabricationNumber-1-0-0-0");
        
        // dropSet holds keys, not strings; an access right record with one of these three keys
        // triggers the password reset in dropAccessRights.
        dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
        dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
        dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());

        // The size check runs after the static lists are filled; a null set or one with 0, 1 or 2
        // records throws, so two records give "Number of records: 2".
        if (records == null  || records.size() < 3)
            throw new IllegalArgumentException("Record set from old device cannot be null or empty (Number of records: " + (records == null ? 0 : records.size()) + ")");

        // AccessRights - only given for the three-argument constructor, else null
        myAccessRight = accessRight;

        // Copy mode is set before the encoder is stored for getEncoder.
        encoder.setCopyMode(true);
        myEncoder = encoder;
        myOldRecords = new RecordHashSet(records);

        // filter compares each old record with the new-device records, so records the new device
        // already holds with equal values are left out of myRecords.
        myRecords = new RecordHashSet(filter(records, newRecords));

        // Only M-Bus connections are supported.
        supportedConnList = new ArrayList<>(1);
        supportedConnList.add(MBusConnection.class);
        // Runs last, so the encoder, access rights and filtered records are already in place
        // before any commands are built.
        setNewDeviceRecords(newRecords);
    }



    /**
     * A null argument sets myNewRecords to null and returns without touching status or commands.
     * Otherwise the status goes back to UNDONE and the clone check may move it to ERROR. Only a
     * task still UNDONE re-enables dropping of access rights and rebuilds its commands.
     */
    public void setNewDeviceRecords(Collection<IMbusRecord> newRecords) {
        myNewRecords = newRecords == null ? null : new RecordHashSet(newRecords);

        // Check if main params are missing or incompatible and clone is allowed
        if (myNewRecords != null) {

            setStatus(TaskStatus.UNDONE);
            checkIsCloneAllowed();

            if (TaskStatus.UNDONE.equals(getStatus())) {

                setNoDropAccessRights(false);

                initMBusCommands();
            }

        }
    }


    /**
     * Reads FabricationNumber-0-0-0-0 from the unfiltered old records and appends its value under
     * FabricationNumber-0-0-1-0; if the source lacks that record, it logs and adds nothing.
     */
    private void addOriginalFabricationNumber(Collection<IMbusRecord> records) {

        // myOldRecords is set on construction
        if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {

            LOG.info("missingFabricationNumber\"-0-0-0-0\" record ");
            return;
        }
        LOG.info("adding Fabrication Number of cloning source: "+myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString());

        records.add(new MbusRecord(new MbusKey("FabricationNumber-0-0-1-0"), myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString()));
    }

    /**
     * Clears earlier clone errors first, so repeated calls do not pile up messages; any collected
     * error is logged by message key and moves the status to ERROR.
     */
    private void checkIsCloneAllowed() {

        List<TaskError> errors = new ArrayList<>();
        myErrors.clear();

        // No checks to be done for now

        if (! errors.isEmpty() ) {
            myErrors.addAll(errors);
            for(TaskError error : errors)
                LOG.info("Task error: "+error.getMessageKey());
            setStatus(TaskStatus.ERROR);
        }
    }



    /**
     * Merges the parent's errors with the clone errors. Calling it also sets the status to ERROR
     * whenever the result is non-empty, including when every error comes from the parent.
     */
    @Override
    public List<TaskError> getErrors() {
        List<TaskError> res = new ArrayList<>();
        res = super.getErrors();
        if (! myErrors.isEmpty() ) res.addAll(myErrors);
        if (! res.isEmpty() ) setStatus(TaskStatus.ERROR);

        LOG.debug("Returning {} errors", res.size());
        return res;
    }

    private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";
    private final String INVALID_VERSION = "key.invalidversion";

    /**
     * Reports one invalid-version error when either the old or the new set lacks
     * OtherSoftwareVersion-0-0-0-0; the two values are not compared. myNewRecords must be set
     * before this runs.
     */
    private Collection<? extends TaskError> checkInternalVersion() {

        List<TaskError> errors = new ArrayList<>();
        MbusKey recKey = new MbusKey("OtherSoftwareVersion-0-0-0-0");

        IMbusRecord oldRec = myOldRecords.getFirst(recKey);

        IMbusRecord newRec = myNewRecords.getFirst(recKey);

        if ( oldRec == null
                || newRec == null ) {

            errors.add(new CloneError(INVALID_VERSION));

        }
        return errors;
    }

        private final String INCOMPATIBLE_VALUES = "key.incompatiblevalues";

    /**
     * Yields one error when the named record is missing on either side or the two records differ
     * by IMbusRecord.equals. The record name is appended to the key, for example
     * "key.incompatiblevalues FabricationNumber-0-0-0-0".
     */
    private Collection<? extends TaskError> checkEquals(String recName) {

        List<TaskError> errors = new ArrayList<>();

            MbusKey recKey = new MbusKey(recName);

            IMbusRecord oldRec = myOldRecords.getFirst(recKey);

            IMbusRecord newRec = myNewRecords.getFirst(recKey);

            if ( oldRec == null
                    || newRec == null
                    || !oldRec.equals(newRec) ) {

                errors.add(new CloneError(INCOMPATIBLE_VALUES + " " + recName));
            }
        return errors;
    }

    /**
     * Static and shared by every HCAClone; entries added by any constructor affect filtering in
     * all instances.
     */
    static Set<String> droprecords = new HashSet<>();
    /**
     * A full key string listed here keeps a record whose key name is in droprecords, unless that
     * full key string is itself in droprecords.
     */
    static Set<String> allowrecords = new HashSet<>();

    /**
     * Rebuilds filteredList from the old records in one pass. Each record is first kept or
     * rejected by the droprecords and allowrecords test. The later regex and counter unit checks
     * then remove it again where they apply; removing a record that was never added leaves the
     * list unchanged.
     */
    private Collection<IMbusRecord> filter(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {

        filteredList = new ArrayList<>();

        MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");

        for(IMbusRecord rec : records) {

            // A record keyed Status-0-0-0-0 fails the second test because its full key string is
            // in droprecords, whatever allowrecords holds.
            if ( ( ! droprecords.contains(rec.getKey().getName()) || allowrecords.contains(rec.getKey().toString()) )
                    && ! droprecords.contains(rec.getKey().toString()) ) {
                filteredList.add(rec);

                // contains relies on record equality; the inner loop repeats the comparison so
                // that StartProcess-0-0-0-0 stays in the list even when its value is unchanged.
                if (newRecords != null && newRecords.contains(rec)) {
                    for (IMbusRecord newRec : newRecords) {
                        if (rec.equals(newRec) && ! rec.getKey().equals(startProcess)) {
                            LOG.info("same record " + rec.getKey() + " " + rec.getValueAsString() + " " + newRec.getValueAsString() + " removed");
                            filteredList.remove(rec);
                        }
                    }
                }
            }

            // Storage numbers 1 to 15 match, for example Energy-1-0-3-0 or Mass-2-1-15-0;
            // Energy-1-0-16-0 and storage 0 do not match.
            if (rec.getKey().toString().matches(HISTORY_FILTER)) {
                LOG.info("history record "+rec.getKey()+" removed");
                filteredList.remove(rec);                
            }

            if (rec.getKey().toString().matches(REMAINDER_FILTER)) {

                LOG.info("remainder record "+rec.getKey()+" removed");
                filteredList.remove(rec);
            }

            // The pattern contains no regex metacharacters, so matches acts as an exact string
            // comparison here.
            if (rec.getKey().toString().matches("OnTime-0-0-0-0")) {

                LOG.info("unwritable record "+rec.getKey()+" removed");
                filteredList.remove(rec);
            }

            // Dropped when a new-device Volume-1-0-0-0, Energy-1-0-0-0 or Mass-1-0-0-0 record that
            // provides raw VIB data has a first VIB element whose decimal text equals this
            // record's value, for example element 19 and value "19". Null entries in newRecords
            // are skipped.
            if (newRecords != null && rec.getKey().toString().matches("_APP_COUNTER_UNIT-1-0-0-0")) {
                for (IMbusRecord nr : newRecords) {
                    if (nr == null)
                        continue;
                    String nrk = nr.getKey().toString();
                    if (nr instanceof RawVibProvider
                            && (nrk.equals("Volume-1-0-0-0") || nrk.equals("Energy-1-0-0-0") || nrk.equals("Mass-1-0-0-0"))
                            && rec.getValueAsString().equals(""+((RawVibProvider)nr).getRawVib()[0])) {
                        LOG.info("Counter unit record "+rec.getKey()+" removed");
                        filteredList.remove(rec);
                        }
                    }
                }

            // Same test as the block above, using the keys ending in -2-0-0-0 on both sides.
            if (newRecords != null && rec.getKey().toString().matches("_APP_COUNTER_UNIT-2-0-0-0")) {
                for (IMbusRecord nr : newRecords) {
                    if (nr == null)
                        continue;
                    String nrk = nr.getKey().toString();
                    if (nr instanceof RawVibProvider
                            && (nrk.equals("Volume-2-0-0-0") || nrk.equals("Energy-2-0-0-0") || nrk.equals("Mass-2-0-0-0"))
                            && rec.getValueAsString().equals(""+((RawVibProvider)nr).getRawVib()[0])) {
                        LOG.info("Counter unit record "+rec.getKey()+" removed");
                        filteredList.remove(rec);
                        }
                    }
                }

            // Compares against the short that ByteUtils.getShort reads from the raw VIB array at
            // offset 0, not against a single element, using the PerInputPulseOnChannel0 keys with
            // first field 1.
            if (newRecords != null && rec.getKey().toString().matches("_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0")) {
                for (IMbusRecord nr : newRecords) {
                    if (nr == null)
                        continue;
                    String nrk = nr.getKey().toString();
                    if (nr instanceof RawVibProvider
                            && (nrk.equals("Volume_PerInputPulseOnChannel0-1-0-0-0") || nrk.equals("Energy_PerInputPulseOnChannel0-1-0-0-0") || nrk.equals("Mass_PerInputPulseOnChannel0-1-0-0-0"))
                            && rec.getValueAsString().equals(""+ByteUtils.getShort(false, ((RawVibProvider)nr).getRawVib(), 0))) {
                        LOG.info("Counter unit record "+rec.getKey()+" removed");
                        filteredList.remove(rec);
                    }
                }
            }


            // Same test as the previous block, using the keys with first field 2.
            if (newRecords != null && rec.getKey().toString().matches("_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0")) {
                for (IMbusRecord nr : newRecords) {
                    if (nr == null)
                        continue;
                    String nrk = nr.getKey().toString();
                    if (nr instanceof RawVibProvider
                            && (nrk.equals("Volume_PerInputPulseOnChannel0-2-0-0-0") || nrk.equals("Energy_PerInputPulseOnChannel0-2-0-0-0") || nrk.equals("Mass_PerInputPulseOnChannel0-2-0-0-0"))
                            && rec.getValueAsString().equals(""+ByteUtils.getShort(false, ((RawVibProvider)nr).getRawVib(), 0))) {
                        LOG.info("Counter unit record "+rec.getKey()+" removed");
                        filteredList.remove(rec);
                    }
                }
            }

        }

        for (IMbusRecord filtered : filteredList)
            LOG.info("filtered list record: "+filtered.getKey()+" "+filtered.getValueAsString()+" "+filtered.getUnit());

        LOG.info("filtered list number of records: "+filteredList.size());


        return filteredList;
    }






    @Override
    protected Encodable getEncoder() {
        return myEncoder;
    }


    /**
     * Static like droprecords; its keys decide whether dropAccessRights emits the reset record.
     */
    static Set<IMbusKey> dropSet = new HashSet<>();


    /**
     * Takes effect on the next dropAccessRights call; setNewDeviceRecords overwrites it with false
     * when it rebuilds commands.
     */
    public void setNoDropAccessRights(boolean newValue) {
        noDropAccessRights = newValue;
        LOG.debug(""+this+ (noDropAccessRights ? "No drop access" : "Drop access"));

    }


    /**
     * Returns an empty list when no access rights were given or dropping is disabled. Otherwise it
     * returns at most one record, the installer password key with value FFFFFFFF, added at the
     * first access right record whose key is in dropSet.
     */
    @Override
    protected Collection<IMbusRecord> dropAccessRights() {

        IMbusRecord r;
        Collection<IMbusRecord> ret = new ArrayList<>();

        LOG.debug("Drop access");

        if (myAccessRight != null && !noDropAccessRights) {

            // a single reset record is enough once any access right record is found
            for (Iterator<IMbusRecord> iterator = myAccessRight.iterator(); iterator.hasNext();) {
                r = iterator.next();
                if (dropSet.contains(r.getKey())) {
                    ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323.getKey(), "FFFFFFFF"));
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Returns the list object itself, not a copy; each filter call replaces it.
     */
    public List<IMbusRecord> getFilteredList() {
        return filteredList;
    }


    public String getHistoryFilter() {
        return HISTORY_FILTER;
    }

    public void setDevice(SupercomPDevice dev) {
        this.device = dev;
    }



}
