/*
 * Builds a task that copies a source device's configuration records onto a target device over an
 * M-Bus connection. The constructor filters the source records into the write set (myRecords). It
 * drops fixed identity and measurement keys, history and remainder totals, and values already
 * equal on the target, and it turns StateOfParameterActivation into separate set-bit and clear-bit
 * writes. setNewDeviceRecords then compares source and target by device type, counter frames and
 * internal version, sorts the findings into errors and warnings and picks the status. Only when
 * the status stays UNDONE are the inherited M-Bus commands initialised, and dropAccessRights can
 * return an installer password reset record.
 */
package com.prividex.tasks.supercomw1;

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
import com.prividex.tasks.sontexradio.SupercomW1Device;
import com.prividex.tasks.util.TaskHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupercomW1Clone extends AbstractMbusWriteRecords
		implements TwoWayMBusDeviceTask, MBusDataSource, W1EncoderConstants {

	/**
	 * Current records of the target device; null when no target records were given, in which case
	 * the checks never run.
	 */
	private RecordHashSet myNewRecords;
	/**
	 * Non-warning findings of the last compatibility check, plus NothingToCopyError when the
	 * constructor finds nothing to write.
	 */
	private List<TaskError> myErrors = new ArrayList<>();
	/**
	 * Warnings of the last check; getErrors reports them only once the status has left UNDONE.
	 */
	private List<TaskError> myWarnings = new ArrayList<>();

	private List<IMbusRecord> filteredList;

	/**
	 * Source-side records used by every check: allOldRecords when given, otherwise the source
	 * records themselves.
	 */
	private RecordHashSet myOldRecords;

	/**
	 * When true, dropAccessRights returns nothing; each setNewDeviceRecords call that passes the
	 * checks resets it to false.
	 */
	private boolean noDropAccessRights = false;

	private static final Logger LOG = LoggerFactory.getLogger(SupercomW1Clone.class);

	/**
	 * Matches Energy, Volume or Mass keys whose second field is 1 or 2, third 0 or 1, fourth 1 to
	 * 15 and fifth 0; Energy-1-0-3-0 matches, while Energy-1-0-16-0 and Energy-1-0-0-0 do not.
	 */
	private String HISTORY_FILTER = "^(Energy-[12]-[01]-([1-9]|1[0-5])-0|Volume-[12]-[01]-([1-9]|1[0-5])-0|Mass-[12]-[01]-([1-9]|1[0-5])-0)$";
	/**
	 * Matches the same three quantities with a third field of 3 or 4 and zeros after it, such as
	 * Volume-2-4-0-0.
	 */
	private String REMAINDER_FILTER = "^(Energy-[12]-[34]-0-0|Volume-[12]-[34]-0-0|Mass-[12]-[34]-0-0)$";

	private Collection<String> parameters;
	/**
	 * Starts true and is cleared when there are no target records, when the checks leave a status
	 * other than UNDONE, or when nothing is left to write.
	 */
	private boolean needRefresh = true;

	/**
	 * Constructs a SupercomW1 task with the source records
	 *
	 * @param records
	 *            The records read from the source device
	 */
	public SupercomW1Clone(final Collection<IMbusRecord> records) {
		this(records, null, null);
	}

	/**
	 * Constructs a SupercomW1 task with the source records and the imported records
	 *
	 * @param records
	 *            The records read from the source device
	 *
	 * @param newRecords
	 *            The records of the device which will be overwritten
	 *
	 */
	public SupercomW1Clone(final Collection<IMbusRecord> records, final Collection<IMbusRecord> newRecords) {
		this(records, newRecords, null);
	}

	/**
	 * Constructs a SupercomW1 task with the source records and the imported records
	 *
	 * @param records
	 *            The records read from the source device
	 *
	 * @param newRecords
	 *            The records of the device which will be overwritten
	 *
	 * @param accessRight
	 *            The access right records
	 */
	public SupercomW1Clone(final Collection<IMbusRecord> records, final Collection<IMbusRecord> newRecords,
			final Collection<IMbusRecord> accessRight) {
		this(records, newRecords, null, accessRight, null);
	}

	/**
	 * Constructs a SupercomW1 task with the source records and the imported records
	 * The old records includes all previous record from other connection types
	 *
	 * @param records
	 *            The records read from the source device
	 *
	 * @param newRecords
	 *            The records of the device which will be overwritten
	 *
	 * @param allOldRecords
	 *            If set, used instead of records as the source device records for the checks
	 *
	 * @param accessRight
	 *            The access right records
	 *
	 * @param parameters
	 *            The task parameters
	 */
	public SupercomW1Clone(final Collection<IMbusRecord> records, final Collection<IMbusRecord> newRecords,
			final Collection<IMbusRecord> allOldRecords, final Collection<IMbusRecord> accessRight,
			final Collection<String> parameters) {
		// Each public constructor ends here with a new W1Encoder, so every task gets its own
		// encoder.
		this(new W1Encoder(), records, newRecords, allOldRecords, accessRight, parameters);
	}

	private SupercomW1Clone(final W1Encoder encoder, final Collection<IMbusRecord> records,
			final Collection<IMbusRecord> newRecords, final Collection<IMbusRecord> allOldRecords,
			final Collection<IMbusRecord> accessRight, final Collection<String> parameters) {

		// droprecords and dropSet are static, so these adds fill sets shared by all instances;
		// because they are HashSets, building more tasks leaves their contents the same. filter
		// matches droprecords against both the key name and the full key string.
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

		// Keys in the access right records that make dropAccessRights return the installer
		// password reset.
		dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
		dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
		dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());

		myAccessRight = accessRight;

		myEncoder = encoder;
		// myOldRecords must exist before setNewDeviceRecords runs, because every check reads it.
		myOldRecords = new RecordHashSet(allOldRecords != null ? allOldRecords : records);

		// filter needs the target records to skip values already equal there; myRecords must also
		// be set before setNewDeviceRecords, because checkFrames reads it.
		myRecords = new RecordHashSet(filter(records, newRecords));
		supportedConnList = new ArrayList<>(1);
		supportedConnList.add(MBusConnection.class);
		if (parameters == null) {
			this.parameters = new ArrayList<>();
		} else {
			this.parameters = parameters;
		}

		setNewDeviceRecords(newRecords);

		// This runs after setNewDeviceRecords, so an empty write set overrides any status chosen
		// there with ERROR.
		if (myRecords.isEmpty()) {
			myErrors.add(new NothingToCopyError());
			setStatus(TaskStatus.ERROR);
			needRefresh = false;
		}
	}

	/**
	 * Null or empty input leaves nothing to compare, so the status becomes DONE without any check.
	 * Otherwise the status is set to UNDONE first, so checkIsCloneAllowed only has to lower it to
	 * ERROR. Each call replaces earlier findings, because the check clears myErrors and
	 * myWarnings, including a NothingToCopyError added by the constructor.
	 */
	public void setNewDeviceRecords(final Collection<IMbusRecord> newRecords) {
		myNewRecords = newRecords == null ? null : new RecordHashSet(newRecords);

		if (myNewRecords != null && myNewRecords.size() > 0) {

			setStatus(TaskStatus.UNDONE);
			checkIsCloneAllowed();

			// Warnings alone leave the status UNDONE, so only a real error stops command setup
			// here.
			if (!TaskStatus.UNDONE.equals(getStatus())) {
				needRefresh = false;
			} else {
				// A new target turns the access right reset back on before the commands are built.
				setNoDropAccessRights(false);
				initMBusCommands();
			}
		} else {
			needRefresh = false;
			setStatus(TaskStatus.DONE);
		}
	}

	public boolean needRefresh() {
		return needRefresh;
	}

	/**
	 * Copies the source's FabricationNumber-0-0-0-0 value into a new FabricationNumber-0-0-1-0
	 * record appended to records; when the source has no such record, it only logs and leaves
	 * records unchanged.
	 */
	private void addOriginalFabricationNumber(final Collection<IMbusRecord> records) {
		if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {
			LOG.info("missingFabricationNumber\"-0-0-0-0\" record ");
			return;
		}

		LOG.info("adding Fabrication Number of cloning source: "
				+ myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString());
		records.add(new MbusRecord(new MbusKey("FabricationNumber-0-0-1-0"),
				myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")).getValueAsString()));
	}

	// Checks whether the target device is compatible with the source device
	private void checkIsCloneAllowed() {
		// The order of the three checks sets the order of reported findings: device type, then
		// frames, then version.
		final List<TaskError> errors = new ArrayList<>();

		errors.addAll(checkDeviceType());
		errors.addAll(checkFrames());

		errors.addAll(checkInternalVersion());
		// Findings from an earlier call are discarded even when this call finds nothing.
		myErrors.clear();
		myWarnings.clear();

		if (!errors.isEmpty()) {
			for (final TaskError err : errors) {
				// FailedToCheck is a TaskWarning, so a frame check that could not run lands here
				// and never causes ERROR.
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

		res = super.getErrors();

		if (!myErrors.isEmpty()) {
			res.addAll(myErrors);
		}

		// Warnings stay hidden while the task is UNDONE and are added for any other status, such
		// as DONE or ERROR.
		if (!myWarnings.isEmpty() && !TaskStatus.UNDONE.equals(getStatus())) {
			LOG.debug("Add warnings to task with status {}", getStatus());
			res.addAll(myWarnings);
		}

		return res;
	}

	/**
	 * True when myErrors holds at least one entry that is not a TaskWarning; every entry's message
	 * key is logged along the way.
	 */
	public boolean hasErrors() {
		boolean hasErrors = false;
		for (final TaskError error : myErrors) {
			LOG.info("Task error: " + error.getMessageKey());
			if (!(error instanceof TaskWarning)) {
				hasErrors = true;
			}
		}
		return hasErrors;
	}

	/**
	 * Both sides are identified from their records with ConnectionType.UNKNOWN, and the resolved
	 * KnownDevice values must be equal; a mismatch yields one IncompatibleDevicesError.
	 */
	private Collection<? extends TaskError> checkDeviceType() {
		final List<TaskError> errors = new ArrayList<>();
		final DeviceId oldId = new DeviceId(myOldRecords, ConnectionType.UNKNOWN);
		final DeviceId newId = new DeviceId(myNewRecords, ConnectionType.UNKNOWN);

		final KnownDevice oldDevice = KnownDevice.find(oldId);
		final KnownDevice newDevice = KnownDevice.find(newId);

		LOG.debug("Call checkDeviceType, old : {}, {}, new : {}, {} ", oldId.toString(), oldDevice, newId.toString(),
				newDevice);

		if (!oldDevice.equals(newDevice)) {
			LOG.info("checkDeviceType fail, old : {}, new : {} ", oldDevice, newDevice);
			errors.add(new IncompatibleDevicesError(oldDevice, newDevice));
		}

		return errors;
	}

	/**
	 * Digits, a dot, then digits: 1.2 and 10.15 match, while 1 and 1.a do not.
	 */
	private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";

	@SuppressWarnings("unused")
	private Collection<? extends TaskError> checkIsCompatibleHw() {
		final List<TaskError> errors = new ArrayList<>();
		final MbusKey recKey = new MbusKey("HardwareVersion-0-0-0-0");
		final IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		final IMbusRecord newRec = myNewRecords.getFirst(recKey);

		if (oldRec == null || newRec == null || !oldRec.getValueAsString().matches(VERSION_FORMAT)
				|| !newRec.getValueAsString().matches(VERSION_FORMAT)) {
			errors.add(new IncompatibleVersionError());
		}

		return errors;
	}

	/**
	 * Translation key passed to FailedToCheck to name the counter frame check.
	 */
	private static final String COUNTER_FRAMES = "key.counterframes";

	/**
	 * Warning used when a check lacks the data to run; it carries the translation key of the check
	 * that could not be done.
	 */
	private final class FailedToCheck extends CloneError implements TaskWarning, InfoProvider {
		private static final String FAILED_TO_CHECK = "key.failedtocheck";
		private static final String FAILED_TO_CHECK_DESCRIPTION = "key.failedtocheckdescription";
		private static final String FAILED_TO_CHECK_RESOLUTION = "key.failedtocheckresolution";
		private static final String FAILED_TO_CHECK_INFO = "key.failedtocheckinfo";
		private String failedCondition;

		/**
		 * @param failedCheck
		 *            what check failed
		 */
		public FailedToCheck(final String failedCheck) {
			super(FAILED_TO_CHECK, null, FAILED_TO_CHECK_DESCRIPTION, FAILED_TO_CHECK_RESOLUTION);
			this.failedCondition = failedCheck;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.prividex.tasks.api.TaskWarning#getSeverity()
		 *
		 */
		public Severity getSeverity() {
			return Severity.WARNING;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.prividex.tasks.api.InfoProvider#formatInfo(com.prividex.i18n.translate.Translator)
		 *
		 */
		public String formatInfo(final Translator translator) {
			// The translated condition is padded with a space on each side before it is formatted
			// into the info text; with no condition, an empty string is inserted.
			return String.format(translator.getString(FAILED_TO_CHECK_INFO),
					failedCondition != null ? " " + translator.getString(failedCondition) + " " : "");
		}
	}

	/**
	 * For both the short and the long frame, the value about to be written is preferred and the
	 * target's current value is the fallback. If either frame is missing on both sides, one
	 * FailedToCheck warning is returned.
	 */
	private Collection<? extends TaskError> checkFrames() {
		final List<TaskError> errors = new ArrayList<>();
		final IMbusRecord writeShortFrame =
				myRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
		final IMbusRecord writeLongFrame =
				myRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-2-0-0"));
		final IMbusRecord newShortFrame =
				myNewRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
		final IMbusRecord newLongFrame =
				myNewRecords.getFirst(new MbusKey("DeviceSpecificValue4-0-2-0-0"));
		boolean framesDefined = true;
		if ((newShortFrame == null && writeShortFrame == null)
				|| (newLongFrame == null && writeLongFrame == null)) {
			LOG.debug("Could not read frames");
			errors.add(new FailedToCheck(COUNTER_FRAMES));
		} else {
			final IMbusRecord shortFrame = writeShortFrame != null ? writeShortFrame : newShortFrame;
			final IMbusRecord longFrame = writeLongFrame != null ? writeLongFrame : newLongFrame;
			// True when at least one frame differs from the record list terminator; the result is
			// only logged, so this branch adds no finding.
			framesDefined =
					(shortFrame.getValueAsInteger().intValue() != W1MbusRecordId.RECORD_LIST_TERMINATOR
							.getIntegerValue().intValue())
							|| (longFrame.getValueAsInteger().intValue() != W1MbusRecordId.RECORD_LIST_TERMINATOR
									.getIntegerValue().intValue());
			LOG.debug("frames are{}defined", framesDefined ? " " : " NOT ");
		}

		return errors;
	}

	/**
	 * Tries each key in array order and returns the first record found, or null when none is
	 * present or the array is empty.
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
	 * Only checks that OtherSoftwareVersion-0-0-0-0 exists on both sides; the two values are never
	 * compared.
	 */
	private Collection<? extends TaskError> checkInternalVersion() {
		final List<TaskError> errors = new ArrayList<>();
		// check internal software version
		final MbusKey recKey = new MbusKey("OtherSoftwareVersion-0-0-0-0");
		final IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		final IMbusRecord newRec = myNewRecords.getFirst(recKey);

		if (oldRec == null || newRec == null) {
			errors.add(new IncompatibleVersionError());
		}

		return errors;
	}

	// Filter list of Mbus Records:
	// - removes dropped records and records already equal on the target device
	// - removes history and remainder records
	// - adds StateOfParameterActivation writes for the bits to set and to clear
	private Collection<IMbusRecord> filter(final Collection<IMbusRecord> records,
			final Collection<IMbusRecord> newRecords) {
		// Replaced on every call, so getFilteredList returns the list from the latest filter run.
		filteredList = new ArrayList<>();
		final MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");
		for (final IMbusRecord rec : records) {

			// A record passes when its full key is not in droprecords and either its key name is
			// not there or its full key is in allowrecords.
			if ((!droprecords.contains(rec.getKey().getName()) || allowrecords.contains(rec.getKey().toString()))
					&& !droprecords.contains(rec.getKey().toString())) {

				filteredList.add(rec);

				// A record equal to one already on the target is removed, except
				// StartProcess-0-0-0-0, which stays in the list even when equal.
				if (newRecords != null && newRecords.contains(rec)) {
					for (final IMbusRecord newRec : newRecords) {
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

			// These two checks run for every record, whether or not it passed the drop test, so
			// history and remainder keys never reach the write set.
			if (rec.getKey().toString().matches(HISTORY_FILTER)) {
				LOG.info("history record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}
			if (rec.getKey().toString().matches(REMAINDER_FILTER)) {
				LOG.info("remainder record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}

			// The target's value is compared with the source's bit by bit: setBits holds bits only
			// the source has, clearBits bits only the target has. For target 6 (0110) and source 3
			// (0011), the XOR is 5, setBits is 1 and clearBits is 4, so two records with values 1
			// and 4 are appended after whatever the first block kept. Equal values add nothing.
			if (newRecords != null && rec.getKey().toString().matches("StateOfParameterActivation-0-0-0-0")) {
				for (final IMbusRecord nr : newRecords) {
					if (nr == null) {
						continue;
					}
					final String nrk = nr.getKey().toString();
					if (nrk.equals("StateOfParameterActivation-0-0-0-0")) {
						final IMbusRecord originalRec = nr;
						final Integer newValue = rec.getValueAsInteger();
						if (originalRec != null && newValue != null) {
							final int original = originalRec.getValueAsInteger();
							final int setBits = (original ^ newValue) & ~original;
							final int clearBits = (original ^ newValue) & original;
							LOG.debug("original: {}, new: {}, set: {}, clear: {}", original,
									newValue, setBits, clearBits);
							final List<IMbusRecord> writeList = new ArrayList<>();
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

		// Logs the final write set with values and units for tracing.
		for (final IMbusRecord filtered : filteredList) {
			LOG.info("filtered list record: " + filtered.getKey() + " " + filtered.getValueAsString() + " "
					+ filtered.getUnit());
		}

		LOG.info("filtered list number of records: " + filteredList.size());
		return filteredList;
	}

	static Set<String> droprecords;
	static Set<String> allowrecords;

	static {
		// Runs once when the class loads, before any instance is built.
		TaskHelper.initialize();
	}

	static {
		// Both sets start empty here; the constructor fills droprecords.
		droprecords = new HashSet<>();
		allowrecords = new HashSet<>();

	}

	static Set<IMbusKey> dropSet;

	static {
		dropSet = new HashSet<>();
	}

	/**
	 * Returns the W1Encoder chosen in the constructor.
	 */
	@Override
	protected Encodable getEncoder() {
		return myEncoder;
	}


	/**
	 * Set to true to keep dropAccessRights from returning the password reset.
	 */
	public void setNoDropAccessRights(final boolean newValue) {
		noDropAccessRights = newValue;
		LOG.debug("" + this + (noDropAccessRights ? "No drop access" : "Drop access"));
	}

	// Resets the installer password once if any access right record is to be dropped
	@Override
	protected Collection<IMbusRecord> dropAccessRights() {
		Collection<IMbusRecord> ret = new ArrayList<>();

		LOG.debug("Drop access");
		// Returns an empty list when no access right records were given or the drop is turned off.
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
	 * Returns the list built by filter itself, not a copy.
	 */
	public List<IMbusRecord> getFilteredList() {
		return filteredList;
	}

	public String getHistoryFilter() {
		return HISTORY_FILTER;
	}

	/**
	 * Stores the device in the inherited device field.
	 */
	public void setDevice(SupercomW1Device dev) {
		device = dev;
	}
}
