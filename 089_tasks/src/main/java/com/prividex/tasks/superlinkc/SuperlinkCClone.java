/*
 * Builds a task that copies configuration records from a source device to a replacement device
 * over an M-Bus connection. The constructor filters the user-selected records against the new
 * device's records. It drops identity and status keys, values the new device already holds and
 * remainder counters, and merges DeviceSpecificValue4 segment by segment. setNewDeviceRecords then
 * requires the same known device type and an OtherSoftwareVersion on both sides before
 * initMBusCommands runs. Errors and warnings are kept apart and merged in getErrors, and
 * needRefresh turns false once the task is settled as ERROR or DONE.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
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
import com.prividex.tasks.util.TaskHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperlinkCClone extends AbstractMbusWriteRecords implements TwoWayMBusDeviceTask, MBusDataSource,
		SuperlinkCEncoderConstants {
	/**
	 * Records read from the target device; when null or empty, no checks run and the task is DONE.
	 */
	private RecordHashSet myNewRecords;
	private List<TaskError> myErrors = new ArrayList<TaskError>();
	private List<TaskError> myWarnings = new ArrayList<TaskError>();
	private List<IMbusRecord> filteredList;
	/**
	 * Full source record set, used for the device, version and fabrication-number lookups; falls
	 * back to the selected records when allOldRecords is null.
	 */
	private RecordHashSet myOldRecords;
	private boolean noDropAccessRights = false;
	private static final Logger LOG = LoggerFactory.getLogger(SuperlinkCClone.class);

	/**
	 * Keys that are removed after all other filtering, for example "Energy-2-3-0-0" or
	 * "Mass-1-4-0-0"; "Energy-1-2-0-0" does not match.
	 */
	private String REMAINDER_FILTER = "^(Energy-[12]-[34]-0-0|Volume-[12]-[34]-0-0|Mass-[12]-[34]-0-0)$";

	private Collection<String> parameters;
	
	private boolean needRefresh = true;
	
	public SuperlinkCClone(Collection<IMbusRecord> records) {
		this(records, null, null);
	}

	public SuperlinkCClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
		this(records, newRecords, null);
	}

	public SuperlinkCClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> accessRight) {
		this(records, newRecords, null, accessRight, null);
	}
	
	public SuperlinkCClone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords, Collection<IMbusRecord> accessRight, Collection<String> parameters) {
		this(new SuperlinkCEncoder(), records, newRecords, allOldRecords, accessRight, parameters);
	}

	private SuperlinkCClone(SuperlinkCEncoder encoder, Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,
			Collection<IMbusRecord> accessRight, Collection<String> parameters) {

		// The drop sets are static and shared by all instances, so adding the same entries on each
		// construction leaves them unchanged. filter matches these strings against a key's name or
		// its full string.
		droprecords.add("Status-0-0-0-0");
		droprecords.add("Version-0-0-0-0");
		droprecords.add("DeviceType-0-0-0-0");
		droprecords.add("AccessNumber-0-0-0-0");
		droprecords.add("Signature-0-0-0-0");
		droprecords.add("IdentificationNumber-0-0-0-0");
		droprecords.add("ErrorFlags-0-0-0-0");
		droprecords.add("AccessCodeOperator-0-0-0-0");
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
		
		dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
		dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
		dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());
		
		myAccessRight = accessRight;
		myEncoder = encoder;
		// Must be set before setNewDeviceRecords below, whose device and version checks read it.
		myOldRecords = new RecordHashSet(allOldRecords != null ? allOldRecords : records);
		myRecords = new RecordHashSet(filter(records, newRecords));
		supportedConnList = new ArrayList<>(1);
		supportedConnList.add(MBusConnection.class);
		if(parameters == null){
			this.parameters = new ArrayList<String>();
		}else{
			this.parameters = parameters;
		}
		setNewDeviceRecords(newRecords);
		// Runs after setNewDeviceRecords, so an empty copy set overrides whatever status that call
		// set, including DONE or UNDONE.
		if (myRecords.isEmpty()) {
			myErrors.add(new NothingToCopyError());
			setStatus(TaskStatus.ERROR);
			needRefresh = false;
		}
	}


	/**
	 * Rebuilds the target set and re-runs the compatibility checks; if the status stays UNDONE,
	 * access rights are dropped again and commands are built, otherwise the task is settled.
	 */
	public void setNewDeviceRecords(Collection<IMbusRecord> newRecords) {
		myNewRecords = newRecords == null ? null : new RecordHashSet(newRecords);
		if (myNewRecords != null && myNewRecords.size() > 0) {
			setStatus(TaskStatus.UNDONE);
			checkIsCloneAllowed();
			// Only a non-warning error sets ERROR, so warnings alone still let commands be built.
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
	
	public boolean needRefresh(){
		return needRefresh;
	}

	/**
	 * Copies the source's FabricationNumber-0-0-0-0 value into a new FabricationNumber-0-0-1-0
	 * record; adds nothing when the source lacks that key.
	 */
	private void addOriginalFabricationNumber(Collection<IMbusRecord> records) {
		if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {
			LOG.info("missingFabricationNumber" + "\"-0-0-0-0\" record ");
			return; //no number
		}

		LOG.info("adding Fabrication Number of cloning source: "
				+ myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString());

		records.add(new MbusRecord(new MbusKey("FabricationNumber-0-0-1-0"),
				myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString()));
		
		return;
	}

	private void checkIsCloneAllowed() {
		List<TaskError> errors = new ArrayList<TaskError>();
		errors.addAll(checkDeviceType());
		errors.addAll(checkInternalVersion());

		// Cleared so that repeated calls from setNewDeviceRecords do not pile up old results.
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
		List<TaskError> res = new ArrayList<>();
		// The new list is replaced by the superclass result, and local errors and warnings are
		// then added to that list.
		res = super.getErrors();
		if (!myErrors.isEmpty()) {
			res.addAll(myErrors);
		}
		// Warnings stay hidden while the task is still UNDONE and show once it ends in DONE or
		// ERROR.
		if (!myWarnings.isEmpty() && !TaskStatus.UNDONE.equals(getStatus())) {
			LOG.debug("Add warnings to task with status {}", getStatus());
			res.addAll(myWarnings);
		}
		return res;
	}

	/**
	 * True if myErrors holds any entry that is not a TaskWarning. Each message key is logged on
	 * the way.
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

	private Collection<? extends TaskError> checkDeviceType() {
		List<TaskError> errors = new ArrayList<>();
		DeviceId oldId = new DeviceId(myOldRecords, ConnectionType.UNKNOWN);
		DeviceId newId = new DeviceId(myNewRecords, ConnectionType.UNKNOWN);
		KnownDevice oldDevice = KnownDevice.find(oldId);
		KnownDevice newDevice = KnownDevice.find(newId);
		LOG.debug("Call checkDeviceType, old : {}, {}, new : {}, {} ", oldId.toString(), oldDevice, newId.toString(),
				newDevice);

		// Any mismatch, including between two unrecognised devices that find maps differently,
		// blocks the clone.
		if (!oldDevice.equals(newDevice)) {
			LOG.info("checkDeviceType fail, old : {}, new : {} ", oldDevice, newDevice);
			errors.add(new IncompatibleDevicesError(oldDevice, newDevice));
		}
		return errors;
	}

	/**
	 * Digits, a dot, then digits: "2.10" matches, while "2" and "2.a" do not.
	 */
	private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";

	static Set<String> droprecords;
	static Set<String> allowrecords;
	static Set<IMbusKey> dropSet;
	static {
		// Runs once at class load, before the shared sets exist.
		TaskHelper.initialize();
		droprecords = new HashSet<String>();
		// Nothing in this class adds to allowrecords, so a name on droprecords drops every key
		// with that name unless another class fills this set.
		allowrecords = new HashSet<String>();
		dropSet = new HashSet<IMbusKey>();
	}

	/**
	 * Yields an error when either HardwareVersion record is missing or either value fails
	 * VERSION_FORMAT.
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
	 * Tries the keys in order and returns the first record found, or null if none exist.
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
	 * Only checks that both devices report the key; the two values are not compared.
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
	 * Builds a new filteredList on each call, keeping the user's order. Each selected record goes
	 * through one of three branches, and the remainder filter is applied to it last.
	 */
	private Collection<IMbusRecord> filter(Collection<IMbusRecord> userSelectedRecords, Collection<IMbusRecord> newRecords) {
		filteredList = new ArrayList<IMbusRecord>();
		MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");
		RecordHashSet newHashSet = null;

		if (newRecords != null) {
			newHashSet = new RecordHashSet(newRecords);
		}
		
		for (IMbusRecord userRec : userSelectedRecords) {
			String userRecKeyString = userRec.getKey().toString();

			// The pattern has no regex metacharacters, so this is an exact key match.
			if (userRecKeyString.matches("DeviceSpecificValue4-1-0-0-0")) {
				String userRecString = userRec.getValueAsString();

				// Without a matching new-device record, the user value is the base, and the merged
				// result equals the user value.
				IMbusRecord rec = newHashSet == null ? null : newHashSet.getFirst(userRec.getKey());
				String modifiedRecord = rec == null ? userRecString : rec.getValueAsString();
				
				// Copy the selected segments of the user value over the new device value
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 0, 64);
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 64, 66);
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 66, 68);
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 68, 69);
				// Characters 69 and 70 lie in no segment, so they keep the base value. If the user
				// has "12" there and the new device "34", the result keeps "34". Both strings need
				// at least 138 characters.
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 71, 72);
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 72, 136);
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 136, 137);
				modifiedRecord = extractAndReplaceHexSubstring(userRecString, modifiedRecord, 137, 138);
				
				// Always added, even when the result equals the new device's value.
				filteredList.add(new MbusRecord(new MbusKey("DeviceSpecificValue4-1-0-0-0"), modifiedRecord));
			} else if ((droprecords.contains(userRec.getKey().getName()) && !allowrecords.contains(userRec.getKey().toString()))
					|| droprecords.contains(userRec.getKey().toString())) {
				// Records on the drop lists never enter filteredList. This loop only logs an equal
				// value already on the new device.
				if (newHashSet != null && newHashSet.containsKey(userRec.getKey())) {
					for (IMbusRecord newRec : newRecords) {
						if (isEqualRecord(userRec, newRec)) {
							LOG.info("same record " + userRec.getKey() + " " + userRec.getValueAsString() + " "
									+ newRec.getValueAsString());
							filteredList.remove(userRec);
						}
					}
				}
			} else {
				// Added first, then removed when the new device already holds an equal record;
				// StartProcess-0-0-0-0 is exempt, so it is written even when unchanged.
				filteredList.add(userRec);
				if (newRecords != null && newRecords.contains(userRec)) {
					for (IMbusRecord newRec : newRecords) {
						if (userRec.equals(newRec) && !userRec.getKey().equals(startProcess)) {
							LOG.info("same record " + userRec.getKey() + " " + userRec.getValueAsString() + " "
									+ newRec.getValueAsString() + " removed");
							filteredList.remove(userRec);
						}
					}
				}

			}
			if (userRecKeyString.matches(REMAINDER_FILTER)) {
				LOG.info("remainder record " + userRec.getKey() + " removed");
				filteredList.remove(userRec);
			}
		}
		for (IMbusRecord filtered : filteredList) {
			LOG.info("filtered list record: " + filtered.getKey() + " " + filtered.getValueAsString() + " "
					+ filtered.getUnit());
		}
		LOG.info("filtered list number of records: " + filteredList.size());
		return filteredList;
	}

	/**
	 * Equal records count as different when the key is StartProcess-0-0-0-0, so that key is never
	 * treated as already present.
	 */
	private boolean isEqualRecord(IMbusRecord rec, IMbusRecord newRec) {
		MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");
		return rec.equals(newRec) && !rec.getKey().equals(startProcess);
	}

	/**
	 * Copies hexString's characters at [start, end) over the same positions in original. For
	 * hexString "ABCDEF", original "012345", start 2 and end 4, the result is "01" + "CD" + "45" =
	 * "01CD45". It throws IllegalArgumentException for a null or empty hexString, and both strings
	 * need at least end characters.
	 */
	public static String extractAndReplaceHexSubstring(String hexString, String original, int start, int end) {
		if (hexString == null || hexString.length() == 0) {
			throw new IllegalArgumentException("Length invalid");
		}

		int length = end - start;

		String before = original.substring(0, start); // Keep the part before
														// the
														// substring to replace
		String after = original.substring(start + length); // Keep the part
															// after the
															// substring to
															// replace

		// Extract the substring from hexString at the same position
		String hexSubstring = hexString.substring(start, start + length);
		
		// Replace the substring in 'original' with the substring from 'hexString'
		return before + hexSubstring + after;
	}	
	@Override
	protected Encodable getEncoder() {
		return myEncoder;
	}

	/**
	 * setNewDeviceRecords resets this to false before building commands.
	 */
	public void setNoDropAccessRights(boolean newValue) {
		noDropAccessRights = newValue;
		LOG.debug("" + this + (noDropAccessRights ? "No drop access" : "Drop access"));
	}

	/**
	 * Returns at most one record: the installer password key with a fixed value, sent when any
	 * access-right record has a key in dropSet and dropping is not suppressed; otherwise the
	 * result is empty.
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
	 * Returns the list built by the constructor's filter call, not a copy.
	 */
	public List<IMbusRecord> getFilteredList() {
		return filteredList;
	}
	
	
    /**
     * Replaces the inherited device field with the given SuperlinkC device.
     */
    public void setDevice(SuperlinkCDevice dev) {
        device = dev;
    }
}
