/*
 * Builds and vets a configuration copy from a source device's records onto a target device over an
 * M-Bus connection. Construction runs the source records through static drop sets and a series of
 * per-key rules into filteredList, which becomes the write set myRecords. setNewDeviceRecords then
 * checks source, write set and target records for device type, frames, version and units, and
 * sorts the findings into errors and warnings. M-Bus commands are built only when no error is
 * found and the task is still UNDONE, with the encoder in copy mode. The drop sets are static and
 * shared by every instance, and filtering must come before the checks because they read
 * filteredList and myRecords.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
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
import com.prividex.tasks.errors.IncompatibleValuesError;
import com.prividex.tasks.errors.IncompatibleVersionError;
import com.prividex.tasks.errors.NothingToCopyError;
import com.prividex.tasks.mbus.AbstractMbusWriteRecords;
import com.prividex.tasks.sontexradio.SupercomPDevice;
import com.prividex.tasks.util.TaskHelper;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.VolumePulseFactor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only MBusConnection is listed as a supported connection; myRecords, myEncoder, myAccessRight,
 * device and supportedConnList are inherited fields that this class fills in.
 */
public class SupercomPClone extends AbstractMbusWriteRecords implements
		TwoWayMBusDeviceTask, MBusDataSource, SupercomPEncoderConstants {

	/**
	 * Target-device records given to setNewDeviceRecords; null or empty means nothing is checked
	 * and the task is marked DONE. Every check reads this set, and filter compares the write list
	 * against the same collection.
	 */
	private RecordHashSet myNewRecords;
	/**
	 * Non-warning findings of the last check run, plus NothingToCopyError when the write set is
	 * empty; cleared at the start of every check run.
	 */
	private List<TaskError> myErrors = new ArrayList<TaskError>();
	/**
	 * TaskWarning findings of the last check run; getErrors exposes them only when the status is
	 * not UNDONE.
	 */
	private List<TaskError> myWarnings = new ArrayList<TaskError>();
	/**
	 * Write list produced by filter; it backs myRecords and is also searched directly by
	 * checkUnits, so it must exist before the checks run.
	 */
	private List<IMbusRecord> filteredList;
	/**
	 * Source records: allOldRecords when given, otherwise the records to copy; the device-type and
	 * version checks compare it with myNewRecords.
	 */
	private RecordHashSet myOldRecords;
	/**
	 * When true, dropAccessRights yields nothing; setNewDeviceRecords resets it to false before
	 * building commands.
	 */
	private boolean noDropAccessRights = false;
	private static final Logger LOG = LoggerFactory
			.getLogger(SupercomPClone.class);
	/**
	 * Matches full key strings of Energy, Volume or Mass with second field 1 or 2, third 0 or 1
	 * and fourth 1 to 15; e.g. Energy-1-0-3-0 matches while Energy-1-0-0-0 and Energy-1-0-16-0 do
	 * not. filter removes matches from the write list.
	 */
	private String HISTORY_FILTER = "^(Energy-[12]-[01]-([1-9]|1[0-5])-0|Volume-[12]-[01]-([1-9]|1[0-5])-0|Mass-[12]-[01]-([1-9]|1[0-5])-0)$";
	/**
	 * Matches the same three names with second field 1 or 2, third 3 or 4 and zeros after, e.g.
	 * Volume-2-3-0-0; filter removes these as well.
	 */
	private String REMAINDER_FILTER = "^(Energy-[12]-[34]-0-0|Volume-[12]-[34]-0-0|Mass-[12]-[34]-0-0)$";

	
	@SuppressWarnings("unused")
	private Collection<String> parameters;
	/**
	 * Starts true and is set false when there are no target records, when the checks fail, or when
	 * nothing is left to copy.
	 */
	private boolean needRefresh = true;
	
	/**
	 * Without target records, setNewDeviceRecords marks the task DONE and clears needRefresh; an
	 * empty write set still turns the status to ERROR.
	 */
	public SupercomPClone(Collection<IMbusRecord> records) {
		this(records, null, null);
	}

	public SupercomPClone(Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords) {
		this(records, newRecords, null);
	}

	/**
	 * Passes null for allOldRecords, so records serve both as encoder input and as the source for
	 * the checks.
	 */
	public SupercomPClone(Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> accessRight) {
		this(records, newRecords, null, accessRight, null);
	}

	/**
	 * The encoder is built from allOldRecords when non-null, otherwise from records, the same
	 * choice made for myOldRecords.
	 */
	public SupercomPClone(Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords,
			Collection<IMbusRecord> accessRight, Collection<String> parameters) {
		this(new SupercomPEncoder(allOldRecords != null ? allOldRecords
				: records), records, newRecords, allOldRecords, accessRight,
				parameters);
	}

	/**
	 * Constructor with an explicit SupercomPEncoder.
	 */
	private SupercomPClone(SupercomPEncoder encoder,
			Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords,
			Collection<IMbusRecord> accessRight, Collection<String> parameters) {
		// drop records that are not to be written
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

		// --- access codes that cannot be written
		dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
		// If myAccessRight holds any key in dropSet, dropAccessRights emits the installer-password
		// reset. Both static sets are filled on every construction; as hash sets, repeated entries
		// add nothing, and their contents apply to all instances.
		dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
		dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());

		myAccessRight = accessRight;
		// Copy mode is set before setNewDeviceRecords below can call initMBusCommands.
		encoder.setCopyMode(true);
		myEncoder = encoder;
		myOldRecords = new RecordHashSet(allOldRecords != null ? allOldRecords : records);
		// filter must run before setNewDeviceRecords, because checkFrames reads myRecords and
		// checkUnits reads filteredList, and both would still be null otherwise.
		myRecords = new RecordHashSet(filter(records, newRecords));
		supportedConnList = new ArrayList<>(1);
		supportedConnList.add(MBusConnection.class);
		if (parameters == null) {
			this.parameters = new ArrayList<String>();
		} else {
			this.parameters = parameters;
		}
		// Runs the checks and, when they pass, builds the commands; the status set here can still
		// be overridden to ERROR below.
		setNewDeviceRecords(newRecords);
		// This comes after setNewDeviceRecords because checkIsCloneAllowed clears myErrors, so
		// adding NothingToCopyError earlier would lose it. It overrides even a DONE status.
		if (myRecords.isEmpty()) {
			myErrors.add(new NothingToCopyError());
			setStatus(TaskStatus.ERROR);
			needRefresh = false;;
		}
		
	}
	
	/**
	 * Replaces the target records and reruns the whole check cycle. Non-empty input sets UNDONE,
	 * and checkIsCloneAllowed may then turn it into ERROR. Only a task still UNDONE gets
	 * access-right dropping re-enabled and its M-Bus commands built. Null or empty input sets DONE
	 * with nothing checked, and every branch that builds no commands clears needRefresh.
	 */
	public void setNewDeviceRecords(Collection<IMbusRecord> newRecords) {
		myNewRecords = (newRecords == null) ? null : new RecordHashSet(
				newRecords);
		if (myNewRecords != null && myNewRecords.size() > 0) {
			setStatus(TaskStatus.UNDONE);
			checkIsCloneAllowed();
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
	 * Reports whether the task still expects fresh target records; false once the checks failed or
	 * no copy is needed.
	 */
	public boolean needRefresh() {
		return needRefresh;
	}

	private void addOriginalFabricationNumber(Collection<IMbusRecord> records) {
		if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {
			LOG.info("missingFabricationNumber\"-0-0-0-0\" record ");
			return;
		}
		LOG.info("adding Fabrication Number of cloning source: "
				+ myOldRecords.getFirst(
						new MbusKey("FabricationNumber-0-0-0-0"))
						.getValueAsString());
		records.add(new MbusRecord(new MbusKey(
				"FabricationNumber-0-0-1-0"), myOldRecords.getFirst(
				new MbusKey("FabricationNumber-0-0-0-0"))
				.getValueAsString()));
	}

	/**
	 * Runs the four checks in order and sorts their findings: TaskWarning instances go to
	 * myWarnings, everything else to myErrors. Both lists are cleared first, so findings never
	 * pile up across repeated calls to setNewDeviceRecords. The status turns to ERROR only when a
	 * non-warning is found; warnings alone leave it UNDONE.
	 */
	private void checkIsCloneAllowed() {
		List<TaskError> errors = new ArrayList<TaskError>();
		errors.addAll(checkDeviceType());
		errors.addAll(checkFrames());
		errors.addAll(checkInternalVersion());
		errors.addAll(checkUnits());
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

	/**
	 * Combines the inherited errors with myErrors, then adds warnings only for tasks that are not
	 * UNDONE. For example, an ERROR task shows its warnings next to its errors, while an UNDONE
	 * task hides them.
	 */
	@Override
	public List<TaskError> getErrors() {
		List<TaskError> res = new ArrayList<TaskError>();
		res = super.getErrors();
		if (!myErrors.isEmpty()) {
			res.addAll(myErrors);
		}
		// only UNDONE tasks can be run and displayed warnings can be ommitted
		if (!myWarnings.isEmpty()
				&& !TaskStatus.UNDONE.equals(getStatus())) {
			LOG.debug("Add warnings to task with status {}", getStatus());
			res.addAll(myWarnings);
		}
		return res;
	}

	/**
	 * True when any entry in myErrors is not a TaskWarning; every entry is logged while scanning,
	 * and the loop does not stop at the first hit.
	 */
	public boolean hasErrors() {
		boolean hasErrors = false;
		for (TaskError error : this.myErrors) {
			LOG.info("Task error: " + error.getMessageKey());
			if (!(error instanceof TaskWarning)) {
				hasErrors = true;
			}
		}
		return hasErrors;
	}
	
	/**
	 * Checks that source and target are the same known device type.
	 * 
	 * @return errors found
	 */
	private Collection<? extends TaskError> checkDeviceType() {
		List<TaskError> errors = new ArrayList<TaskError>();
		// Both ids use the same ConnectionType.UNKNOWN, so any difference between the two devices
		// that are found comes from the record sets.
		DeviceId oldId = new DeviceId(myOldRecords,	ConnectionType.UNKNOWN);
		DeviceId newId = new DeviceId(myNewRecords,	ConnectionType.UNKNOWN);
		KnownDevice oldDevice = KnownDevice.find(oldId);
		KnownDevice newDevice = KnownDevice.find(newId);

		LOG.debug("Call checkDeviceType, old : {}, {}, new : {}, {} ",
				oldId.toString(), oldDevice, newId.toString(), newDevice);
		// A mismatch adds one IncompatibleDevicesError naming both devices.
		if (!oldDevice.equals(newDevice)) {
			LOG.info("checkDeviceType fail, old : {}, new : {} ",
							oldDevice, newDevice);
			errors.add(new IncompatibleDevicesError(oldDevice, newDevice));
		}

		return errors;
	}
	
	private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";
	
	/**
	 * Same string as the key literal that checkFrames passes to FailedToCheck, whose formatInfo
	 * translates it.
	 */
	@TranslationKey(value = "counter frames")
	private static final String COUNTER_FRAMES = "key.counterframes";

	/**
	 * Same string as the key literal checkFrames passes to FailedToCheck when a counter id is
	 * missing.
	 */
	@TranslationKey(value = "counter enabled")
	private static final String COUNTER_ENABLED = "key.counterenabled";

	/**
	 * check that HW versions of both devices are present and well formed
	 * @return errors found
	 */
	private Collection<? extends TaskError> checkIsCompatibleHw() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("HardwareVersion-0-0-0-0");
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		// validate format of HW version
		if (oldRec == null || newRec == null ||
			!oldRec.getValueAsString().matches(VERSION_FORMAT) || !newRec.getValueAsString().matches(VERSION_FORMAT)) {
			errors.add(new IncompatibleVersionError());
		}
		return errors;
	}

	/**
	 * Error for a counter whose pulse factor unit and total unit are not
	 * compatible.
	 */
	private final class IncompatibleUnitsError extends CloneError implements InfoProvider{
		@TranslationKey(value = "Units are not compatible")
		private static final String INCOMPATIBLE_UNITS = "key.incompatibleunits";
		
		@TranslationKey(value = "Write would result to incompatible unit configuration")
		private static final String INCOMPATIBLE_UNITS_DESCRIPTION = "key.incompatibleunitsdescription";
		
		@TranslationKey(value = "Use different configuration file or copy both values and counter configuration at once")
		private static final String INCOMPATIBLE_UNITS_RESOLUTION = "key.incompatibleunitsresolution";
		
		@TranslationKey(value = "Counter %s units %s and %s are not compatible")
		private static final String INCOMPATIBLE_UNITS_INFO = "key.incompatibleunitsinfo";

		/**
		 * Counter number as text, taken from the counter suffix by checkUnits; unitOne is the
		 * totalizer unit and unitTwo the pulse factor unit.
		 */
		private String target;
		private PhysicalQuantity unitOne;
		private PhysicalQuantity unitTwo;
		
		/**
		 * Sets the target to a fixed label and both units to null, so formatInfo shows --- for
		 * both.
		 */
		public IncompatibleUnitsError() {
			this("SupercomP", null, null);
		}

		public IncompatibleUnitsError(String target, PhysicalQuantity unit1,
				PhysicalQuantity unit2) {
			super(INCOMPATIBLE_UNITS, null, INCOMPATIBLE_UNITS_DESCRIPTION,
					INCOMPATIBLE_UNITS_RESOLUTION);
			this.target = target;
			this.unitOne = unit1;
			this.unitTwo = unit2;
		}

		/**
		 * Fills the translated pattern with the target ("null" if missing) and each unit's text
		 * ("---" if missing); e.g. a counter with no pulse factor unit prints its total unit
		 * followed by ---.
		 */
		@Override
		public String formatInfo(Translator translator) {
			return String.format(translator.getString(INCOMPATIBLE_UNITS_INFO),
					(this.target == null ? "null" : this.target),
					(this.unitOne == null ? "---" : unitOne.getUnit()),
					(this.unitTwo == null ? "---" : unitTwo.getUnit()));
		}
	}

	/**
	 * Checks compatibility of measurement units of both counters - if not
	 * compatible fail the task
	 * 
	 * @return errors found
	 */
	private Collection<? extends TaskError> checkUnits() {
		List<TaskError> errors = new ArrayList<TaskError>();
		// Counter suffixes are full key tails that checkUnits(String) appends to record names,
		// e.g. Energy plus -1-0-0-0 gives Energy-1-0-0-0.
		errors.addAll(checkUnits("-1-0-0-0"));
		errors.addAll(checkUnits("-2-0-0-0"));
		return errors;
	}

	/**
	 * Works out one counter's totalizer and pulse factor units and checks that they measure the
	 * same quantity. Each unit comes from three sources in falling priority: the _APP unit records
	 * in the write list, decoded from their integer value; the value records in the write list;
	 * then the target device's value records. An IncompatibleUnitsError results when the kinds
	 * differ or when either unit cannot be found.
	 */
	private Collection<? extends TaskError> checkUnits(String counter) {
		List<TaskError> errors = new ArrayList<TaskError>();

		/*
		 * Old values are the records read from the connected device
		 */
		
		IMbusRecord oldTot = findExistingRecord(myNewRecords,
				new String[] { "Energy" + counter, "Volume" + counter,
						"Mass" + counter });
		// findExistingRecord follows key order, so for the device records Energy wins over Volume
		// and Mass when several exist.
		IMbusRecord oldPf = findExistingRecord(
				myNewRecords,
				new String[] {
						"Energy_PerInputPulseOnChannel0" + counter,
						"Volume_PerInputPulseOnChannel0" + counter,
						"Mass_PerInputPulseOnChannel0" + counter });

		LOG.debug("IN{} Set oldTtot unit : {} based on oldTot : {}",
				(counter != null ? counter : "null"),
				(oldTot != null ? oldTot.getUnit() : "null"), oldTot);
		
		LOG.debug("IN{} Set oldPf unit : {} based on oldPf : {}",
				(counter != null ? counter : "null"),
				(oldPf != null ? oldPf.getUnit() : "null"), oldPf);

		// findKey returns the first match in list order rather than key order, so in the write
		// list the earliest Energy, Volume or Mass record wins.
		IMbusRecord newTot = findKey(filteredList, new String[] {
				"Energy" + counter, "Volume" + counter, "Mass" + counter });

		IMbusRecord newPf = findKey(filteredList, new String[] {
				"Energy_PerInputPulseOnChannel0" + counter,
				"Volume_PerInputPulseOnChannel0" + counter,
				"Mass_PerInputPulseOnChannel0" + counter });

		LOG.debug("IN{} Set newTot unit : {} based on newTot : {}",
				(counter != null ? counter : "null"),
				(newTot != null ? newTot.getUnit() : "null"), newTot);

		LOG.debug("IN{} Set newPf unit : {} based on newPf : {}",
				(counter != null ? counter : "null"),
				(newPf != null ? newPf.getUnit() : "null"), newPf);

		// These _APP records carry an encoded unit number rather than a quantity; they are decoded
		// below.
		IMbusRecord writeTot = findKey(filteredList, new String[] { "_APP_COUNTER_UNIT"
						+ counter });
		IMbusRecord writePf = findKey(filteredList, new String[] { "_APP_COUNTER_PULSE_FACTOR_UNIT"
						+ counter });

		LOG.debug("IN{} Set writeTot unit : {} based on writeTot : {}",
				(counter != null ? counter : "null"),
				(writeTot != null ? writeTot.getUnit() : "null"), writeTot);

		LOG.debug("IN{} Set writePf unit : {} based on writePf : {}", (counter != null ? counter
				: "null"), (writePf != null ? writePf.getUnit() : "null"),
				writePf);

		PhysicalQuantity totUnit = null;
		PhysicalQuantity pfUnit = null;

		// unit records to be written take precedence over new values,
		// which take precedence over the device values

		if (writeTot != null) {
			// A written unit record outranks every value record and is decoded through
			// SupercomPInputUnit.
			totUnit = SupercomPInputUnit.fromIntegerValue(
					writeTot.getValueAsInteger()).get();
			LOG.debug("IN{} Set tot unit : {} based on writeTot : {}",
					(counter != null ? counter : "null"), (totUnit != null ? totUnit
							: "null"), writeTot.getValueAsInteger());
		} else if (newTot != null && newTot instanceof PhysicalQuantity) {
			// A value record counts as a unit source only if the record itself implements
			// PhysicalQuantity; otherwise the next source is tried.
			totUnit = (PhysicalQuantity) newTot;
			LOG.debug("IN{} Set tot unit : {} based on newTot : {}",
					(counter != null ? counter : "null"), (totUnit != null ? totUnit
							: "null"), newTot);
		} else if (oldTot != null && oldTot instanceof PhysicalQuantity) {
			totUnit = (PhysicalQuantity) oldTot;
			LOG.debug("IN{} Set tot unit : {} based on oldTot : {}",
					(counter != null ? counter : "null"), (totUnit != null ? totUnit
							: "null"), oldTot);
		}

		if (writePf != null) {
			// Pulse factor unit records decode through the display-unit enum instead, with the
			// same order: write record, then write value, then device value.
			pfUnit = SupercomPInputPulseFactorDisplayUnit.fromIntegerValue(writePf.getValueAsInteger()).get();
			LOG.debug("IN{} Set Pulse factor : {} based on write pf: {}",
					(counter != null ? counter : "null"), (pfUnit != null ? pfUnit
							: "null"), writePf.getValueAsInteger());

		} else if (newPf != null && newPf instanceof PhysicalQuantity) {
			pfUnit = (PhysicalQuantity) newPf;
			LOG.debug("IN{} Set Pulse factor : {} based on new pf : {}",
					(counter != null ? counter : "null"), (pfUnit != null ? pfUnit
							: "null"), newPf);
		} else if (oldPf != null && oldPf instanceof PhysicalQuantity) {
			pfUnit = (PhysicalQuantity) oldPf;
			LOG.debug("IN{} Set Pulse factor : {} based on old pf : {}",
					(counter != null ? counter : "null"), (pfUnit != null ? pfUnit
							: "null"), oldPf);
		}

		LOG.debug("IN{} Pulse factor : {} tot : {}",
				(counter != null ? counter : "null"), (pfUnit != null ? pfUnit
						: "null"), (totUnit != null ? totUnit.getUnit()
						: "null"));

		// Only a pulse factor kind paired with the wrong totalizer kind fails: VolumePulseFactor
		// with an Energy total gives an error, while VolumePulseFactor with Volume passes. Pulse
		// factor units of any other class are not tested against the total.
		if (pfUnit != null && totUnit != null) {
			if ((pfUnit instanceof EnergyPulseFactor && !(totUnit instanceof Energy))
					|| (pfUnit instanceof VolumePulseFactor && !(totUnit instanceof Volume))
					|| (pfUnit instanceof MassPulseFactor && !(totUnit instanceof Mass))) {
				// counter.substring(1, 2) takes the digit after the leading dash, e.g. -2-0-0-0
				// gives 2.
				errors.add(new IncompatibleUnitsError(
						counter.substring(1, 2), totUnit, pfUnit));
			}
		} else {
			// if either of the units is missing, compatibility cannot be confirmed
			errors.add(new IncompatibleUnitsError(
					counter.substring(1, 2), totUnit, pfUnit));
		}
		return errors;
	}

	/**
	 * Returns the first record in {@code recList} whose key is one of
	 * {@code mbusKeyNames}.
	 * 
	 * @param recList
	 * @param mbusKeyNames
	 * @return found record, null if none is matching
	 */
	private IMbusRecord findKey(Iterable<IMbusRecord> recList,
			String[] mbusKeyNames) {
		// Keys are built once up front. Because records form the outer loop, list order decides
		// between several matches, and an empty key array always gives null.
		List<IMbusKey> mbusKeys = new ArrayList<IMbusKey>(mbusKeyNames.length);
		for (String name : mbusKeyNames) {
			mbusKeys.add(new MbusKey(name));
		}

		for (IMbusRecord rec : recList) {
			for (IMbusKey mbusKey : mbusKeys) {
				if (mbusKey.equals(rec.getKey())) {
					return rec;
				}
			}
		}
		return null;
	}

	/**
	 * Warning  - frames defined and counters disabled
	 */
	private final class FramesDefinedWarning extends CloneError implements TaskWarning {
		@TranslationKey(value = "Frames defined")
		private static final String FRAMES_DEFINED = "key.framesdefined";
		
		@TranslationKey(value = "LoRaWAN frames are defined for counters although counters are disabled")
		private static final String FRAMES_DEFINED_DESCRIPTION = "key.framesdefineddescription";
		
		@TranslationKey(value = "Enable counters or clear counter frames manually")
		private static final String FRAMES_DEFINED_RESOLUTION = "key.framesdefinedresolution";

		public FramesDefinedWarning() {
			super(FRAMES_DEFINED, null, FRAMES_DEFINED_DESCRIPTION,
					FRAMES_DEFINED_RESOLUTION);
		}

		/**
		 * As a TaskWarning it is filed under myWarnings, so on its own it never turns the task to
		 * ERROR.
		 */
		@Override
		public Severity getSeverity() {
			return Severity.WARNING;
		}
	}
	
	/**
	 * Warning that a pre-check could not be performed
	 */
	private final class FailedToCheck extends CloneError implements TaskWarning,
			InfoProvider {
		@TranslationKey(value = "Failed to perform check for warnings")
		private static final String FAILED_TO_CHECK = "key.failedtocheck";

		@TranslationKey(value = "One or more pre-checks for configuration copy failed")
		private static final String FAILED_TO_CHECK_DESCRIPTION = "key.failedtocheckdescription";

		@TranslationKey(value = "The checks woudl result only to warning, no action is required.")
		private static final String FAILED_TO_CHECK_RESOLUTION = "key.failedtocheckresolution";

		@TranslationKey(value = "Failed to perform check for%s")
		private static final String FAILED_TO_CHECK_INFO = "key.failedtocheckinfo";

		/**
		 * Translation key naming the check that could not be performed; formatInfo translates it.
		 */
		private String failedCondition;

		public FailedToCheck(String failedCheck) {
			super(FAILED_TO_CHECK, null, FAILED_TO_CHECK_DESCRIPTION,
					FAILED_TO_CHECK_RESOLUTION);
			this.failedCondition = failedCheck;
		}

		@Override
		public Severity getSeverity() {
			return Severity.WARNING;
		}

		/**
		 * The pattern has no space before %s, so the translated condition is padded with spaces on
		 * both sides; a null condition inserts nothing.
		 */
		@Override
		public String formatInfo(Translator translator) {
			return String.format(translator.getString(FAILED_TO_CHECK_INFO),
					(failedCondition != null ? " "
							+ translator.getString(failedCondition) + " "
							: ""));
		}

	}

	
	/**
	 * Checks if LoRaWAN frames for counters are defined while counters are
	 * disabled
	 * 
	 * @return errors found
	 */
	private Collection<? extends TaskError> checkFrames() {
		List<TaskError> errors = new ArrayList<TaskError>();

		// Write values come from myRecords and target values from myNewRecords; for both frames
		// and counter ids a write value outranks the device's.
		IMbusRecord writeId1 = myRecords
				.getFirst(new MbusKey("IdentificationNumber-1-0-0-0"));
		IMbusRecord writeId2 = myRecords
				.getFirst(new MbusKey("IdentificationNumber-2-0-0-0"));
		IMbusRecord newId1 = myNewRecords
				.getFirst(new MbusKey("IdentificationNumber-1-0-0-0"));
		IMbusRecord newId2 = myNewRecords
				.getFirst(new MbusKey("IdentificationNumber-2-0-0-0"));
		IMbusRecord writeShortFrame = myRecords
				.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
		IMbusRecord writeLongFrame = myRecords
				.getFirst(new MbusKey("DeviceSpecificValue4-0-4-0-0"));
		IMbusRecord newShortFrame = myNewRecords
				.getFirst(new MbusKey("DeviceSpecificValue4-0-1-0-0"));
		IMbusRecord newLongFrame = myNewRecords
				.getFirst(new MbusKey("DeviceSpecificValue4-0-4-0-0"));

		// Starts true, so when the frames cannot be read the zero-id test below still treats them
		// as defined.
		boolean framesDefined = true;

		/*
		 * A frame holding only the record list terminator is not defined.
		 */
		if ((newShortFrame == null && writeShortFrame == null)
				|| (newLongFrame == null && writeLongFrame == null)) {
			// returns warning only
			LOG.debug("Could not read frames");
			// Only a warning: at least one frame is missing from both the write set and the
			// device.
			errors.add(new FailedToCheck("key.counterframes"));
		} else {
			// prefer write records over old shadows
			IMbusRecord shortFrame = writeShortFrame != null ? writeShortFrame
					: newShortFrame;
			IMbusRecord longFrame = writeLongFrame != null ? writeLongFrame
					: newLongFrame;
			// Either frame differing from the terminator counts as defined; framesDefined is false
			// only when both equal it.
			framesDefined = (shortFrame.getValueAsInteger().intValue() != SupercomPMbusRecordId.RECORD_LIST_TERMINATOR
					.getIntegerValue().intValue())
					|| (longFrame.getValueAsInteger().intValue() != SupercomPMbusRecordId.RECORD_LIST_TERMINATOR
							.getIntegerValue().intValue());

			LOG.debug("frames are{}defined", (framesDefined ? " " : " NOT "));
		}

		Integer id1 = null;
		Integer id2 = null;

		// prefer write records over old shadows
		if (writeId1 != null) {
			id1 = writeId1.getValueAsInteger();
		} else if (newId1 != null) {
			id1 = newId1.getValueAsInteger();
		}

		// prefer write records over old shadows
		if (writeId2 != null) {
			id2 = writeId2.getValueAsInteger();
		} else if (newId2 != null) {
			id2 = newId2.getValueAsInteger();
		}

		LOG.debug("Cnt 1 id : {} Cnt 2 id : {}", (id1 != null ? id1 : "null"),
				(id2 != null ? id2 : "null"));

		// otherwise we cannot check if frames are defined
		// for disabled counts due to unavailable data
		if (id1 != null && id2 != null) {
			// Both counter ids zero with frames defined gives FramesDefinedWarning. For example,
			// ids 0 and 0 with unreadable frames yield both the FailedToCheck warning above and
			// this warning, while ids 0 and 5 yield neither.
			if (id1 == 0 && id2 == 0) {
				// check if we need to reset frames and possibly warn
				if (framesDefined) {
					LOG.debug("frames are{}defined eventhough no counters are defined");
					errors.add(new FramesDefinedWarning());
				}
			}
		} else {
			// otherwise warn already here saying something failed
			LOG.debug("cannot read counter IDs");
			// A missing id for either counter skips the zero-id test and adds a warning instead.
			errors.add(new FailedToCheck("key.counterenabled"));
		}
		return errors;
	}

	/*
	 * Returns the first record found for the given keys, in order
	 */
	protected IMbusRecord findExistingRecord(RecordHashSet records,
											 String[] recKeys) {
		// Key order is priority order: the first key that has a record wins, e.g. for Energy,
		// Volume, Mass a set holding only Volume and Mass returns Volume. An empty key array
		// returns null.
		IMbusRecord ret = null;
		for (String s : recKeys) {
			ret = records.getFirst(new MbusKey(s));
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

	/**
	 * check based on auxillary drop records; fails if
	 * OtherSoftwareVersion-0-0-0-0 records are missing
	 * 
	 * @return errors found
	 */
	private Collection<? extends TaskError> checkInternalVersion() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("OtherSoftwareVersion-0-0-0-0");
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		// Only presence is tested; different version values in the old and new records still pass.
		if (oldRec == null || newRec == null) {
			errors.add(new IncompatibleVersionError());
		}
		return errors;
	}

	private final String INCOMPATIBLE_VALUES = "key.incompatiblevalues";

	/**
	 * Shared by all instances and filled by each constructor. filter drops a record whose full key
	 * string is listed here, or whose key name is listed unless its full key is in allowrecords.
	 */
	static Set<String> droprecords;
	static Set<String> allowrecords;
	static Set<IMbusKey> dropSet;

	static {
		// Runs once when the class is loaded, before any constructor fills the sets.
		TaskHelper.initialize();
		droprecords = new HashSet<String>();
		allowrecords = new HashSet<String>();
		dropSet = new HashSet<IMbusKey>();
	}

	/**
	 * Checks that the given record is present and equal in both old and new
	 * records
	 * 
	 * @return errors found
	 */
	private Collection<? extends TaskError> checkEquals(String recName) {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey(recName);
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		// compares only whole records without metadata
		// (based on IMbusRecord equals)
		if (oldRec == null || newRec == null || !oldRec.equals(newRec)) {
			errors.add(new IncompatibleValuesError(INCOMPATIBLE_VALUES + " "
					+ recName));
		}
		return errors;
	}

	/**
	 * Builds filteredList from records in one pass. For each record it applies the drop sets,
	 * removes values the device already holds, removes history, remainder and battery-time keys,
	 * removes unit and pulse factor records, and turns parameter activation into bitwise records.
	 * Removals use List.remove, which drops the first equal element. The list is stored in the
	 * field and also returned.
	 */
	@SuppressWarnings("unchecked")
	private Collection<IMbusRecord> filter(Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords) {
		// Recreated on every call, so the field always holds the latest filtering.
		filteredList = new ArrayList<IMbusRecord>();
		if (newRecords == null) {
			// An empty list here lets the later loops over newRecords run without null checks.
			newRecords = new ArrayList<IMbusRecord>();
		}
		MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");

		// --- set up the list for writing
		for (IMbusRecord rec : records) {

			/*
			 * drop records listed by name or by full key, unless allowed by
			 * full key
			 */
			boolean dropCheck = droprecords.contains(rec.getKey().getName());
			boolean allowCheck = allowrecords.contains(rec.getKey().toString());
			// A full-key entry in droprecords cannot be overridden by allowrecords; only a name
			// match can.
			if ((!dropCheck || allowCheck)
					&& !droprecords.contains(rec.getKey().toString())) {
				filteredList.add(rec);
				// remove same records from the writing list
				if ((newRecords != null) && (newRecords.contains(rec))) {
					// StartProcess is exempt, so it stays in the write list even when the device
					// already holds an equal record.
					Iterator record = newRecords.iterator();
					for (record = newRecords.iterator(); record.hasNext();) {
						IMbusRecord newRec = (IMbusRecord) record.next();
						if (rec.equals(newRec)
								&& (!rec.getKey().equals(startProcess))) {
							LOG.info("same record " + rec.getKey() + " "
									+ rec.getValueAsString() + " "
									+ newRec.getValueAsString() + " removed");
							filteredList.remove(rec);
						}
					}
				}
			}

			// remove all history and remainder records from writing list
			if (rec.getKey().toString().matches(HISTORY_FILTER)) {
				LOG.info("history record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}
			if (rec.getKey().toString().matches(REMAINDER_FILTER)) {
				LOG.info("remainder record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}
			// String.matches needs a whole-string match, so only this exact key is removed.
			if (rec.getKey().toString()
					.matches("OperatingTimeBattery-0-0-0-0")) {
				LOG.info("unwritable record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}

			// decide to remove totalizer unit record
			if ((rec.getKey().toString()).matches("_APP_COUNTER_UNIT-1-0-0-0")
					&& removeTotalizerUnit(rec, "-1-0-0-0", records, newRecords)) {
				LOG.info("Counter unit record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}

			// decide to remove totalizer unit record
			if ((rec.getKey().toString()).matches("_APP_COUNTER_UNIT-2-0-0-0")
					&& removeTotalizerUnit(rec, "-2-0-0-0", records, newRecords)) {
				LOG.info("Counter unit record " + rec.getKey() + " removed");
				filteredList.remove(rec);
			}
			//  remove pulse factor unit record if values are identical
			if ((rec.getKey().toString())
					.matches("_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0")) {
				// Iterates newRecords without a null check. A null newRecords is replaced by an
				// empty list at the start of this method.
				for(IMbusRecord nr: newRecords){
					if (nr == null) {
						continue;
					}
					String nrk = nr.getKey().toString();
					// Removed when a device pulse-factor record of any of the three quantities for
					// this counter has raw VIB bytes whose short, read by ByteUtils.getShort at
					// offset 0, equals the unit value to write in decimal, e.g. write value 5 and
					// a short of 5.
					if ((nr instanceof RawVibProvider)
							&& (nrk
									.equals("Volume_PerInputPulseOnChannel0-1-0-0-0")
									|| nrk
											.equals("Energy_PerInputPulseOnChannel0-1-0-0-0")
									|| nrk
											.equals("Mass_PerInputPulseOnChannel0-1-0-0-0"))
							&& (rec.getValueAsString()
									.equals(""
											+ ByteUtils.getShort(false,
													((RawVibProvider) nr).getRawVib(), 0)))) {
						LOG.info("Counter pf unit record " + rec.getKey()
								+ " removed");
						filteredList.remove(rec);
					}
				}
			}
			if ((rec.getKey().toString())
					.matches("_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0")) {
				for(IMbusRecord nr: newRecords){
					if (nr == null) {
						continue;
					}
					String nrk = nr.getKey().toString();
					// Same rule for counter 2.
					if ((nr instanceof RawVibProvider)
							&& (nrk
									.equals("Volume_PerInputPulseOnChannel0-2-0-0-0")
									|| nrk
											.equals("Energy_PerInputPulseOnChannel0-2-0-0-0")
									|| nrk
											.equals("Mass_PerInputPulseOnChannel0-2-0-0-0"))
							&& (rec.getValueAsString()
									.equals(""
											+ ByteUtils.getShort(false,
													((RawVibProvider) nr).getRawVib(), 0)))) {
						LOG.info("Counter pf unit record " + rec.getKey()
								+ " removed");
						filteredList.remove(rec);
					}
				}
			}
			//  remove pf value records if unit is l/pulse and the device holds the same value
			if ((rec.getKey().toString().matches("Volume_PerInputPulseOnChannel0-1-0-0-0"))
					|| (rec.getKey().toString().matches("Volume_PerInputPulseOnChannel0-2-0-0-0"))) {
				String keyStr = rec.getKey().toString();
				for(IMbusRecord nr: newRecords){	
					if (nr == null) {
						continue;
					}
					String nrk = nr.getKey().toString();
					// Removed only when all conditions hold: same key; the device record has at
					// least two VIB bytes whose short equals the litre-per-pulse code; the write
					// record's unit is that unit; and the write value is exactly 1000 times the
					// device value, e.g. device 0.5 and write 500.0.
					if ((nrk.equals(keyStr))
							&& nr instanceof RawVibProvider
							&& (SupercomPInputPulseFactorDisplayUnit.PF_1_0_LITRE_PER_PULSE.getUnit()
									.equals(rec.getUnit()))
							&& ((RawVibProvider) nr).getRawVib() != null
							&& ((RawVibProvider) nr).getRawVib().length > 1
							&&  (ByteUtils.getShort(false,
									((RawVibProvider) nr).getRawVib(), 0) == SupercomPInputPulseFactorDisplayUnit.PF_1_0_LITRE_PER_PULSE
									.getIntegerValue())
							&&	(rec.getValueAsDouble()  == ( nr.getValueAsDouble() * 1000.0))
									){
						LOG.info("Counter pf value record {} removed, device rec has vib {}",
								rec.getKey(), ByteUtils.toHexString(((RawVibProvider) nr).getRawVib()));
						filteredList.remove(rec);
					} else if (nrk.equals(keyStr)) {
						if (nr instanceof RawVibProvider) {
							byte rawVib[] = ((RawVibProvider) nr).getRawVib();
							LOG.info("Counter pf value record {} not removed, device rec has vib {}",
									rec.getKey(), ByteUtils.toHexString(((RawVibProvider) nr).getRawVib()));
							LOG.info("New Rec has unit {}, value {}, device value is {}",
									rec.getUnit(), rec.getValueAsDouble(), (nr.getValueAsDouble() * 1000.0));
							LOG.info("Device vib[1] is {}, len {}",
									rawVib[0], rawVib.length);
						} else {
							LOG.info("Counter pf value record {} not removed, device rec has no vib",
									rec.getKey());
						}
					}
				}
			}
			//  modify parameter activation if already set/cleared
			if ((rec.getKey().toString())
					.matches("StateOfParameterActivation-0-0-0-0")) {
				for(IMbusRecord nr: newRecords){
					if (nr == null) {
						continue;
					}
					String nrk = nr.getKey().toString();
					if (nrk.equals("StateOfParameterActivation-0-0-0-0")){
						IMbusRecord originalRec = nr;
						Integer newValue = rec.getValueAsInteger();
						// Turns the wanted state into set and clear masks against the device
						// state. For example, device 6 (0110) and new 3 (0011) give xor 0101, set
						// = 0101 & ~0110 = 0001 (1) and clear = 0101 & 0110 = 0100 (4), so the
						// result is an _OR record of 1 and an _AND_NOT record of 4.
						if(originalRec != null && newValue != null && originalRec.getValueAsInteger() != null){
							int original = originalRec.getValueAsInteger();
							int setBits = (original ^ newValue) & ~original;
							int clearBits = (original ^ newValue) & original;
							LOG.debug("original: {}, new: {}, set: {}, clear: {}",
									original, newValue, setBits, clearBits);
							List<IMbusRecord> writeList = new ArrayList<IMbusRecord>();
							if (setBits != 0) {
								writeList.add(new MbusRecord(new MbusKey(
										"StateOfParameterActivation_OR-0-0-0-0"),
										new Integer(setBits)));
							}
							if (clearBits != 0) {
								writeList
										.add(new MbusRecord(
												new MbusKey(
														"StateOfParameterActivation_AND_NOT-0-0-0-0"),
												new Integer(clearBits)));
							}
							// These records are appended in addition to any
							// StateOfParameterActivation record already in the list; equal states
							// produce no masks and add nothing.
							if (!writeList.isEmpty()) {
								// add the new record to the list of records to save
								filteredList.addAll(writeList);
							}
						}
					}
				}
			}
		}
		for (IMbusRecord filtered : filteredList) {
			LOG.info("filtered list record: " + filtered.getKey() + " "
					+ filtered.getValueAsString() + " " + filtered.getUnit());
		}
		LOG.info("filtered list number of records: " + filteredList.size());
		return filteredList;
	}

	/**
	 * Decides whether the totalizer unit record of a counter is removed from
	 * the writing list.
	 * 
	 * @return true if the record is to be removed
	 */

	private boolean removeTotalizerUnit(IMbusRecord rec, String counter,
										Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
		// decide to remove totalizer unit record
		boolean keep = false;
		for(IMbusRecord r: records){    // is there a totalizer record for this counter?
			if (r == null) {
				continue;
			}
			String rk = r.getKey().toString();
			if (r instanceof RawVibProvider) {
				if (((RawVibProvider) r).getRawVib() != null
							&& ((rk.equals("Volume" + counter)
									|| rk.equals("Energy" + counter) || rk
									.equals("Mass" + counter)))){
					keep = true;
				}
			} else if (rk.equals("Volume" + counter)
							|| rk.equals("Energy" + counter)
							|| rk.equals("Mass"
									+ counter)) {
				keep = true;
			}
		}
		// The unit record is removed when the records to copy hold no Energy, Volume or Mass total
		// for this counter; e.g. a list with Volume-1-0-0-0 keeps _APP_COUNTER_UNIT-1-0-0-0 for
		// now. A raw-VIB record counts only when its VIB is non-null.
		if (!keep) {
			LOG.info("Counter unit record " + rec.getKey() + " removed");
			return true;
		}
		for(IMbusRecord nr: newRecords){
			if (nr == null) {
				continue;
			}
			String nrk = nr.getKey().toString();
			// With a total present, the unit record is still removed if a device total for the
			// counter has a first VIB byte whose signed decimal text equals the unit value, e.g.
			// value 3 and byte 0x03; byte values above 127 print as negative numbers.
			if ((nr instanceof RawVibProvider)
					&& ((RawVibProvider) nr).getRawVib() != null
					&& (nrk.equals("Volume"
							+ counter)
							|| nrk.equals("Energy" + counter) || nrk
								.equals("Mass"
										+ counter))
					&& (rec.getValueAsString()
							.equals("" + ((RawVibProvider) nr).getRawVib()[0]))) {
				LOG.info("Counter unit record {} removed", rec.getKey());
				return true;
			} else if ((nr instanceof RawVibProvider)
						&& ((RawVibProvider) nr).getRawVib() != null
						&& (nrk.equals("Volume"
								+ counter)
								|| nrk.equals("Energy" + counter) || nrk
									.equals("Mass"
											+ counter))) {
					LOG.debug("Counter unit record {} NOT removed, {} != {}",
						rec.getKey(),
						rec.getValueAsString(),
						((RawVibProvider) nr).getRawVib()[0]);
			}
		}
		// No matching device total means the unit record is kept.
		return false;
	}

	@Override
	protected Encodable getEncoder() {
		// Returns the copy-mode encoder stored by the constructor.
		return myEncoder;
	}

	/**
	 * @param newValue
	 *            the noDropAccessRight to set
	 */
	public void setNoDropAccessRights(boolean newValue) {
		noDropAccessRights = newValue;
		LOG.debug("" + this
				+ (noDropAccessRights ? "No drop access" : "Drop access"));
	}

	/**
	 * Resets the installer password once if the access rights contain a code
	 * that cannot be written.
	 */
	@Override
	protected Collection<IMbusRecord> dropAccessRights() {
		Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>();
		LOG.debug("Drop access");
		// Returns an empty list when there are no access rights or dropping is disabled; the break
		// ensures the reset record appears at most once, however many droppable codes are present.
		if (myAccessRight != null && !noDropAccessRights) {
			for (IMbusRecord r : myAccessRight) {
				if (dropSet.contains(r.getKey())) {
					ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323
							.getKey(), "FFFFFFFF"));
					break;
				}
			}
		}
		return ret;
	}

	/** 
	 * @return filtered records
	 */
		public List<IMbusRecord> getFilteredList(){
			// Returns the list itself, not a copy, so a caller's changes also affect what
			// checkUnits sees on a later setNewDeviceRecords call.
			return this.filteredList;
		}

	public String getHistoryFilter() {
		// Exposes the history key pattern; for example Mass-2-1-15-0 matches it.
		return this.HISTORY_FILTER;
	}

	public void setDevice(SupercomPDevice dev) {
		// Stores the device in the inherited device field.
		this.device = dev;
	}

}
