/*
 * Builds the M-Bus records that clone or copy a Supercal 5 configuration from a source record set
 * onto a target device. CLONE or COPY mode is chosen by whether a full source record set is
 * supplied. Construction filters the source records into myRecords: it drops listed keys and high
 * storage numbers, rewrites the LoRa module parameters, migrates display records and leaves out
 * records the target already holds. setNewDeviceRecords then runs mode-dependent compatibility
 * checks against the target's records and prepares the write commands only if none of them yields
 * a blocking error. myErrors, myWarnings, the task status and needRefresh carry the outcome to
 * callers, while the static drop sets are shared by every instance.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.errors.IncompatibleDevicesError;
import com.prividex.tasks.errors.IncompatibleEnergyMeterTypeError;
import com.prividex.tasks.errors.IncompatibleRadioTypeError;
import com.prividex.tasks.errors.IncompatibleValuesError;
import com.prividex.tasks.errors.IncompatibleVersionError;
import com.prividex.tasks.errors.MissingHwError;
import com.prividex.tasks.errors.MissingHwWarning;
import com.prividex.tasks.errors.NothingToCopyError;
import com.prividex.tasks.errors.SealedDeviceError;
import com.prividex.tasks.lora.api.LoRaWanConstants;
import com.prividex.tasks.mbus.AbstractMbusWriteRecords;
import com.prividex.tasks.sontexradio.Supercal5Device;
import com.prividex.tasks.util.TaskHelper;
import com.prividex.tasks.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Supercal5Clone extends AbstractMbusWriteRecords implements TwoWayMBusDeviceTask, MBusDataSource,
		Supercal5EncoderConstants {
	/**
	 * COPY is chosen whenever the constructor receives a non-null allOldRecords, and CLONE
	 * otherwise; the mode decides both which checks run and whether the source fabrication number
	 * is carried over.
	 */
	public enum CloneMode {
		CLONE, COPY
	}

	/**
	 * Both of these keys are read from the source and target sets: the first in checkVersion, the
	 * second in filter, to build the display migrator's two versions.
	 */
	public static final String VERSION_RECORD_NAME = "Version-0-0-0-0";
	public static final MbusKey VERSION_RECORD_KEY = new MbusKey(VERSION_RECORD_NAME);
	public static final MbusKey INTERNAL_VERSION_RECORD_KEY = new MbusKey("OtherSoftwareVersion-0-0-0-0");
	/**
	 * Target device records. It stays null until setNewDeviceRecords gets a non-empty collection,
	 * and every check method dereferences it, so the checks may run only after that point.
	 */
	private RecordHashSet myNewRecords;
	private List<TaskError> myErrors = new ArrayList<TaskError>();
	private List<TaskError> myWarnings = new ArrayList<TaskError>();
	/**
	 * Full source record set: allOldRecords in COPY mode, otherwise the records being cloned.
	 * Hardware, version and fabrication-number checks read it.
	 */
	private RecordHashSet myOldRecords;
	private final CloneMode mode;
	/**
	 * Names of the parameters selected for a copy. checkIsCloneAllowed skips a compatibility check
	 * when all of the parameters that check guards are present; the field is never null.
	 */
	private Collection<String> parameters;
	private List<String> inputOutputLines; // configured input and output lines

	private static final Logger LOG = LoggerFactory.getLogger(Supercal5Clone.class);

	/**
	 * Stays true only when target records were given, every check passed and initMBusCommands ran;
	 * any other path through construction clears it.
	 */
	private boolean needRefresh = true;

	/**
	 * The short constructors pass no allOldRecords, so they always produce CLONE mode, and without
	 * target records the task ends up DONE or, if nothing survives filtering, ERROR.
	 */
	public Supercal5Clone(Collection<IMbusRecord> records) {
		this(new Supercal5Encoder(records), records, null, null, null, null, null);
	}

	public Supercal5Clone(Collection<IMbusRecord> records, Collection<String> parameters) {
		this(new Supercal5Encoder(records), records, null, null, null, parameters, null);
	}

	public Supercal5Clone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords,
			Collection<String> parameters) {
		this(new Supercal5Encoder(records), records, newRecords, null, null, parameters, null);
	}

	/**
	 * The only constructor that can give COPY mode, and the only one that supplies the configured
	 * input and output lines that checkInputOutput needs.
	 */
	public Supercal5Clone(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords, Collection<IMbusRecord> accessRecords, Collection<String> parameters,
			List<String> lines) {
		// The encoder works on the complete source set when one is given, not on the subset chosen
		// for writing.
		this(new Supercal5Encoder(allOldRecords != null ? allOldRecords : records), records, newRecords, allOldRecords,
				accessRecords, parameters, lines);
	}

	/**
	 * The order here matters: filter reads mode and myOldRecords, so both must be set before
	 * myRecords is built, and the checks in setNewDeviceRecords read myRecords and
	 * inputOutputLines.
	 */
	private Supercal5Clone(final Encodable encoder, Collection<IMbusRecord> records,
			Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,
			Collection<IMbusRecord> accessRecords, Collection<String> parameters, List<String> lines) {
		// droprecords is static, so every construction adds these same entries again; a HashSet
		// ignores the duplicates. Source records whose name or full key string is listed here are
		// never written to the target.
		droprecords.add("Status-0-0-0-0");
		droprecords.add("Version-0-0-0-0");
		droprecords.add("DeviceType-0-0-0-0");
		droprecords.add("AccessNumber-0-0-0-0");
		droprecords.add("Signature-0-0-0-0");
		droprecords.add("DateAndTime-0-0-0-0");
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

		droprecords.add("DeviceWriteProtect-0-0-0-0");
		droprecords.add("Date-0-55-0-0");
		droprecords.add("HardwareVersion-0-0-0-0");
		droprecords.add("FirmwareCheckCode-0-0-0-0");

		droprecords.add("EnergyMeterType-0-0-0-0");
		droprecords.add("DeviceSpecificValue20-0-0-0-0");

		droprecords.add("InterfaceType-0-0-0-0");

		droprecords.add("FabricationNumber-1-0-0-0");
		droprecords.add("DeviceSpecificValue43-0-0-0-0");
		droprecords.add("DeviceSpecificValue49-0-0-0-0");
		droprecords.add("DeviceSpecificSignedValue1-6-0-0-0");
		droprecords.add("DeviceSpecificValue15-6-0-0-0");
		droprecords.add("DeviceSpecificSignedValue3-6-0-0-0");
		droprecords.add("DeviceSpecificResistance0-0-0-0-0");
		droprecords.add("DeviceSpecificResistance0-0-1-0-0");
		droprecords.add("DeviceSpecificValue5-0-56-0-0");
		droprecords.add("Coefficient-0-56-0-0");
		droprecords.add("Coefficient-0-56-1-0");
		droprecords.add("Coefficient-0-56-2-0");
		droprecords.add("CumulationCounter-0-46-0-0");
		droprecords.add("CumulationCounter-0-46-1-0");
		droprecords.add("CumulationCounter-0-46-2-0");
		droprecords.add("CumulationCounter-0-46-3-0");
		droprecords.add("CumulationCounter-0-46-4-0");
		droprecords.add("NumberOfTimesTheMeterWasStopped-0-0-0-0");
		droprecords.add("DeviceSpecificValue45-0-0-0-0");
		droprecords.add("DeviceSpecificValue46-0-0-0-0");
		droprecords.add("DeviceSpecificValue47-0-0-0-0");
		droprecords.add("DeviceSpecificValue18-0-0-0-0");
		droprecords.add("DeviceSpecificValue22-0-0-0-0");

		droprecords.add("DeviceSpecificValue13-0-0-1-0");
		droprecords.add("FlowmeterPosition-0-0-1-0");
		droprecords.add("Volume_PerInputPulseOnChannel0-0-0-1-0");
		droprecords.add("DeviceSpecificValue35-0-0-1-0");

		// An access record matching any of these keys makes dropAccessRights return a record that
		// overwrites the installer password.
		dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
		dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
		dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());
		mode = allOldRecords == null ? CloneMode.CLONE : CloneMode.COPY;
		myEncoder = encoder;
		myOldRecords = new RecordHashSet(allOldRecords != null ? allOldRecords : records);
		myRecords = new RecordHashSet(filter(records, newRecords));
		supportedConnList = new ArrayList<>(1);
		supportedConnList.add(MBusConnection.class);
		inputOutputLines = lines;
		if (CloneMode.COPY.equals(mode)) {
			// In CLONE mode myAccessRight is not assigned here, so dropAccessRights returns an
			// empty collection unless the field is set elsewhere.
			myAccessRight = accessRecords; // take access rights for copy only
		}
		if (parameters != null) {
			this.parameters = parameters;
		} else
			this.parameters = new ArrayList<String>();

		// Runs after myRecords is built because checkInputOutput inspects the filtered records to
		// decide on missing-hardware warnings.
		setNewDeviceRecords(newRecords);

		// This check comes after setNewDeviceRecords for two reasons: it overrides whatever status
		// that call set, and checkIsCloneAllowed clears myErrors, so an error added earlier would
		// be lost.
		if (myRecords.isEmpty()) {
			myErrors.add(new NothingToCopyError());
			setStatus(TaskStatus.ERROR);
			needRefresh = false;
		}
	}

	/**
	 * Logs every entry and reports true only for entries that are not TaskWarning instances.
	 * checkIsCloneAllowed already routes warnings into myWarnings, so in practice any entry in
	 * myErrors counts.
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
	 * Each call rebuilds myNewRecords and reruns every check, which clears and refills myErrors
	 * and myWarnings, so it may be called again when the target's records change.
	 */
	public void setNewDeviceRecords(Collection<IMbusRecord> newRecords) {
		this.myNewRecords = newRecords == null ? null : new RecordHashSet(newRecords);

		// No target records means nothing to check against: the task is marked DONE and no
		// commands are prepared.
		if (myNewRecords == null || myNewRecords.size() <= 0) {
			needRefresh = false;
			setStatus(TaskStatus.DONE);
			return;
		}

		setStatus(TaskStatus.UNDONE);
		// This may set the status to ERROR; only a status that is still UNDONE afterwards lets the
		// write commands be built.
		checkIsCloneAllowed(mode);

		if (TaskStatus.UNDONE.equals(getStatus())) {
			initMBusCommands();
		} else {
			needRefresh = false;
			return;
		}
	}

	public boolean needRefresh() {
		return needRefresh;
	}

	/**
	 * Appends the source's FabricationNumber-0-0-0-0 value under the key FabricationNumber-0-0-1-0
	 * to the caller's collection, which therefore must accept additions. The loop in filter then
	 * treats it like any other source record.
	 */
	private void addOriginalFabricationNumber(final Collection<IMbusRecord> records) {
		if (myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0")) == null) {
			LOG.info("missing \"FabricationNumber-0-0-0-0\" record ");
			return;
		} else {
			IMbusRecord fabNumbRec = myOldRecords.getFirst(new MbusKey("FabricationNumber-0-0-0-0"));
			if (fabNumbRec != null) {
				LOG.info("adding Fabrication Number of cloning source: " + fabNumbRec.getValueAsString());
				records.add(new MbusRecord(new MbusKey("FabricationNumber-0-0-1-0"), fabNumbRec.getValueAsString()));
			} else {
				LOG.info("FabNumber unavailable!");
			}
		}
	}

	/**
	 * CLONE requires the two devices to match on all listed properties. COPY always checks device
	 * type, version and LoRa slot, and skips each other check when the copied parameters include
	 * every key that check guards. Example: COPY whose parameters hold only
	 * SpecialFluidConcentration-0-0-0-0 skips the fluid-permission check but still compares
	 * EnergyMeterType and the Supercal 5 type, because the other two guard keys are missing.
	 */
	private void checkIsCloneAllowed(CloneMode m) {

		List<TaskError> errors = new ArrayList<TaskError>();

		if (CloneMode.CLONE.equals(m)) {
			errors.addAll(checkBothDevicesUnsealed());
			errors.addAll(checkDeviceType());
			errors.addAll(checkVersion());
			errors.addAll(checkSupercal5Type());
			errors.addAll(checkHomologation());
			errors.addAll(checkEnergyMeterType());
			errors.addAll(checkFluidPermissions());
			errors.addAll(checkRadioType());
		} else {
			errors.addAll(checkDeviceType());
			errors.addAll(checkVersion());
			errors.addAll(checkLoraSlot1Type());
			// Any one of the three keys being absent is enough to require a matching energy meter
			// type and a Supercal 5I target.
			if (!parameters.contains("DeviceSpecificValue0-0-0-0-0")
					|| !parameters.contains("VolumeFlow_LowerLimitOf-0-0-0-0")
					|| !parameters.contains("SpecialFluidConcentration-0-0-0-0")) {
				errors.addAll(checkEquals("EnergyMeterType-0-0-0-0"));
				errors.addAll(checkSupercal5Type());
			}
			if (!parameters.contains("SpecialFluidConcentration-0-0-0-0")) {
				errors.addAll(checkFluidPermissions());
			}
			if (!parameters.contains("EncryptionEnabled-6-0-0-0"))
				errors.addAll(checkEquals("InterfaceType-0-0-0-0"));
			// The input and output check is skipped only when all four InputType and OutputType
			// keys for slots 3 and 5 are selected.
			if (!parameters.contains("InputType-3-0-0-0") || !parameters.contains("InputType-5-0-0-0")
					|| !parameters.contains("OutputType-3-0-0-0") || !parameters.contains("OutputType-5-0-0-0"))
				errors.addAll(checkInputOutput());
		}

		// Earlier results are discarded, so the lists always reflect the latest target records;
		// only non-warning errors move the status to ERROR, and warnings alone leave it UNDONE.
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
	 * Returns the list from super.getErrors() with this task's errors appended. Warnings are held
	 * back while the status is UNDONE, so they surface only once the task is done or has failed.
	 */
	@Override
	public List<TaskError> getErrors() {
		List<TaskError> res = new ArrayList<TaskError>();
		res = super.getErrors();
		if (!myErrors.isEmpty()) {
			res.addAll(myErrors);
		}
		if (!myWarnings.isEmpty() && !TaskStatus.UNDONE.equals(getStatus())) {
			LOG.debug("Add warnings to task with status {}", getStatus());
			res.addAll(myWarnings);
		}
		return res;
	}

	private final String VERSION_FORMAT = "^([0-9]+)\\.([0-9])+$";
	/**
	 * Inclusive pairs, left bound then right bound, of target fabrication numbers for which
	 * keepSpecialFlags returns true.
	 */
	private final static List<Tuple<Integer, Integer>> validRange; // valid fab nrs for special device config bit
	private static final MbusKey fabNroKey;

	static {
		// Runs before the ranges are filled, so TaskHelper.initialize() has been called by the
		// time any instance exists.
		TaskHelper.initialize();
		validRange = new ArrayList<Tuple<Integer, Integer>>(30);
		validRange.add(new Tuple<Integer, Integer>(28500130, 28500135));
		validRange.add(new Tuple<Integer, Integer>(26377091, 26377095));
		validRange.add(new Tuple<Integer, Integer>(26471233, 26471235));
		validRange.add(new Tuple<Integer, Integer>(27431487, 27431490));
		validRange.add(new Tuple<Integer, Integer>(28497817, 28497818));
		validRange.add(new Tuple<Integer, Integer>(29037425, 29037474));
		validRange.add(new Tuple<Integer, Integer>(29046687, 29046786));
		validRange.add(new Tuple<Integer, Integer>(29092137, 29092141));
		validRange.add(new Tuple<Integer, Integer>(29103331, 29103430));
		validRange.add(new Tuple<Integer, Integer>(29134635, 29134734));
		validRange.add(new Tuple<Integer, Integer>(29233741, 29233750));
		validRange.add(new Tuple<Integer, Integer>(29233781, 29233875));
		validRange.add(new Tuple<Integer, Integer>(29234227, 29234276));
		validRange.add(new Tuple<Integer, Integer>(29272545, 29272762));
		validRange.add(new Tuple<Integer, Integer>(29314235, 29314471));
		validRange.add(new Tuple<Integer, Integer>(29320775, 29321032));
		// A range whose two bounds are equal matches exactly one fabrication number, here
		// 29361753.
		validRange.add(new Tuple<Integer, Integer>(29361753, 29361753));
		validRange.add(new Tuple<Integer, Integer>(29488899, 29488908));
		validRange.add(new Tuple<Integer, Integer>(29974883, 29974923));
		validRange.add(new Tuple<Integer, Integer>(30007622, 30007811));
		validRange.add(new Tuple<Integer, Integer>(30008451, 30008480));
		fabNroKey = new MbusKey("FabricationNumber-0-0-0-0");
	}

	/**
	 * Compared against both a record's name and its full key string in filter. Because the set is
	 * static, the DeviceSpecificValue48 entry that filter adds or removes applies to every
	 * instance until the next filter call.
	 */
	static Set<String> droprecords = new HashSet<String>();
	/**
	 * Holds full key strings that override a match on the record name in droprecords, but not a
	 * match on the full key string; nothing in this class adds to it.
	 */
	static Set<String> allowrecords = new HashSet<String>();
	static Set<IMbusKey> dropSet = new HashSet<IMbusKey>();

	/**
	 * The annotations give the default English text for each message key passed to CloneError,
	 * namely title, description and resolution, with a null second argument.
	 */
	private final class Supercal5LoraSlotError extends CloneError {
		@TranslationKey("The target device has no lora module attached on SLOT1")
		private static final String SC5_LORA_SLOT = "key.sc5lorslot";
		@TranslationKey("Only Supercal5 with Lora module attacched onn SLOT1 cann be used as target device for device clone or configuration copy")
		private static final String SC5_LORA_SLOT_DESCRIPTION = "key.sc5loraslotdescription";
		@TranslationKey("Change the target device for clone/copy to Supercal 5 with Lora mdoule attached on SLOT1")
		private static final String SC5_LORA_SLOT_RESOLUTION = "key.sc5loraslotresolution";

		public Supercal5LoraSlotError() {
			super(SC5_LORA_SLOT, null, SC5_LORA_SLOT_DESCRIPTION, SC5_LORA_SLOT_RESOLUTION);
		}
	}

	/**
	 * Raised by checkLoraSlot1Type when the source's slot-3 interface type is not a valid LoRa
	 * module ID while the target has one installed.
	 */
	private final class Supercal5LoraModuleVersionError extends CloneError {
		@TranslationKey("Different lora module type")
		private static final String SC5_LORA_VERSION = "key.sc5loraversion";
		@TranslationKey("The target device has different LoRa version than the one from the configuration file")
		private static final String SC5_LORA_VERSION_DESCRIPTION = "key.sc5loraversiondescription";
		@TranslationKey("Change the target device for clone/copy to Supercal 5 with Lora mdoule matching version")
		private static final String SC5_LORA_SLOT_RESOLUTION = "key.sc5loraversionresolution";

		public Supercal5LoraModuleVersionError(String targetId, String id) {
			super(SC5_LORA_VERSION, null, String.format(SC5_LORA_VERSION_DESCRIPTION, targetId, id),
					String.format(SC5_LORA_SLOT_RESOLUTION, id));
		}
	}

	/**
	 * Raised when the target's DeviceSpecificValue45 does not map to SUPERCAL_5I, including when
	 * that record is missing.
	 */
	private final class Supercal5STargetError extends CloneError {
		@TranslationKey("Only Supercal 5I can be a target device")
		private static final String SC5S_TARGET_DEVICE = "key.sc5target";
		@TranslationKey("Only Supercal 5I cann be used as target device for device clone or configuration copy")
		private static final String SC5S_TARGET_DEVICE_DESCRIPTION = "key.sc5targetdescription";
		@TranslationKey("Change the target device for clone/copy to Supercal 5I")
		private static final String SC5S_TARGET_DEVICE_RESOLUTION = "key.sc5targetresolution";

		public Supercal5STargetError() {
			super(SC5S_TARGET_DEVICE, null, SC5S_TARGET_DEVICE_DESCRIPTION, SC5S_TARGET_DEVICE_RESOLUTION);
		}
	}

	private final class HomologationTargetError extends CloneError {
		@TranslationKey("Target device homologation does not match")
		private static final String SC5_HOMOLOGATION_TARGET_DEVICE = "key.sc5homologation";
		@TranslationKey("Target device homologation is not compatible for device clone or configuration copy")
		private static final String SC5_HOMOLOGATION_TARGET_DEVICE_DESCRIPTION = "key.sc5homologationdescription";
		@TranslationKey("Change the target device for clone/copy to a device with matching homologation or without homologation")
		private static final String SC5_HOMOLOGATION_TARGET_DEVICE_RESOLUTION = "key.sc5homologationresolution";

		public HomologationTargetError() {
			super(SC5_HOMOLOGATION_TARGET_DEVICE, null, SC5_HOMOLOGATION_TARGET_DEVICE_DESCRIPTION,
					SC5_HOMOLOGATION_TARGET_DEVICE_RESOLUTION);
		}
	}

	private final class SpecialFluidAccessError extends CloneError {
		@TranslationKey("Special fluid access rights don't match")
		private static final String SC5_SPECIAL_FLUID_ACCESS = "key.sc5specialfluidaccess";
		@TranslationKey("Special fluid access rights are not compatible for device clone or configuration copy")
		private static final String SC5_SPECIAL_FLUID_ACCESS_DESCRIPTION = "key.sc5specialfluidaccessdescription";
		@TranslationKey("Change the target device for clone/copy to a device with matching Special fluid access rights")
		private static final String SC5_SPECIAL_FLUID_ACCESS_RESOLUTION = "key.sc5specialfluidaccessresolution";

		public SpecialFluidAccessError() {
			super(SC5_SPECIAL_FLUID_ACCESS, null, SC5_SPECIAL_FLUID_ACCESS_DESCRIPTION,
					SC5_SPECIAL_FLUID_ACCESS_RESOLUTION);
		}
	}

	private Collection<? extends TaskError> checkBothDevicesUnsealed() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("DeviceWriteProtect-0-0-0-0");
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		// Both devices must report DeviceWriteProtect equal to 0. A missing record on either side
		// counts as sealed and blocks the clone.
		if (oldRec == null || newRec == null || oldRec.getValueAsInteger() != 0 || newRec.getValueAsInteger() != 0) {
			errors.add(new SealedDeviceError());
		}
		return errors;
	}

	/**
	 * Checks only that both sets contain OtherSoftwareVersion-0-0-0-0; the values are not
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
	 * Objects.equals compares the two Integer values without dereferencing them, so two records
	 * whose values are both null pass. A missing record on either side fails.
	 */
	private Collection<? extends TaskError> checkFluidPermissions() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("DeviceSpecificValue43-0-0-0-0");
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		if (oldRec == null || newRec == null
				|| !Objects.equals(oldRec.getValueAsInteger(), newRec.getValueAsInteger())) {
			errors.add(new SpecialFluidAccessError());
		}
		return errors;
	}

	/**
	 * Returns no errors when the target has no valid LoRa module type on slot 3 or when that
	 * module is not installed. Otherwise it checks the source module type and the set-process
	 * field. InterfaceType-3-0-0-0 must exist in the target set, and once the module counts as
	 * installed, the source's InterfaceType-3-0-0-0 and the target's DeviceSpecificValue19-3-0-0-0
	 * must exist too.
	 */
	private Collection<? extends TaskError> checkLoraSlot1Type() {

		List<Integer> validIdsList = Arrays.asList(LoRaWanConstants.VALID_LORA_MODULE_IDS);
		List<TaskError> errors = new ArrayList<TaskError>();
		IMbusRecord newModuleTypeRec = myNewRecords.getFirst(new MbusKey("InterfaceType-3-0-0-0"));
		IMbusRecord oldModuleTypeRec = myOldRecords.getFirst(new MbusKey("InterfaceType-3-0-0-0"));
		IMbusRecord module1error = myNewRecords.getFirst(new MbusKey("DeviceSpecificValue17-3-0-0-0"));
		IMbusRecord oldParametersRec = myNewRecords.getFirst(new MbusKey("DeviceSpecificValue19-3-0-0-0"));

		if (!validIdsList.contains(newModuleTypeRec.getValueAsInteger())) {
			// no need to check further, no lora module, all good
			return errors;
		}

		// Bit 0 of the module error value clear means installed: a value of 6 gives 6 & 1 = 0, so
		// installed, while 7 gives 1, so not installed. A missing record counts as not installed.
		boolean module1installed = module1error != null && (module1error.getValueAsInteger() & 1) == 0;

		if (!module1installed) {
			return errors;
		}

		// check lora module versions
		if (!validIdsList.contains(oldModuleTypeRec.getValueAsInteger())) {
			// The error is built with the source type first and the target type second.
			errors.add(new Supercal5LoraModuleVersionError(oldModuleTypeRec.getValueAsInteger().toString(),
					newModuleTypeRec.getValueAsInteger().toString()));
		}

		// check LoRa sendings slot
		Tuple<Integer, Integer> BYTES_SETPROCESS = new Tuple<Integer, Integer>(78, 82);
		// The substring from index 78 up to, but not including, index 82 takes four hex
		// characters, that is two bytes, of the parameter string read from the target set. CodecC
		// decodes them, and any non-zero value yields the slot error.
		CodecC codecC = new CodecC();
		int val = codecC.decode(
				ByteUtils.fromHexString(oldParametersRec.getValueAsString().substring((int) BYTES_SETPROCESS.getLeft(),
						(int) BYTES_SETPROCESS.getRight()))).intValue();
		if (val != 0) {
			errors.add(new Supercal5LoraSlotError());
		}
		return errors;
	}

	/**
	 * Requires an equal InterfaceType-0-0-0-0 value on both devices; a missing record on either
	 * side is an error.
	 */
	private Collection<? extends TaskError> checkRadioType() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("InterfaceType-0-0-0-0");
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		if (oldRec == null || newRec == null
				|| !Objects.equals(oldRec.getValueAsInteger(), newRec.getValueAsInteger())) {
			errors.add(new IncompatibleRadioTypeError());
		}
		return errors;
	}

	/**
	 * Same pattern as checkRadioType, applied to EnergyMeterType-0-0-0-0.
	 */
	private Collection<? extends TaskError> checkEnergyMeterType() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("EnergyMeterType-0-0-0-0");
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		if (oldRec == null || newRec == null
				|| !Objects.equals(oldRec.getValueAsInteger(), newRec.getValueAsInteger())) {
			errors.add(new IncompatibleEnergyMeterTypeError());
		}
		return errors;
	}

	/**
	 * Compares whole records with equals rather than their integer values, and logs both sides on
	 * failure. The error carries the record name so the message can show which value differs.
	 */
	private Collection<? extends TaskError> checkEquals(String recName) {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey(recName);
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		if (oldRec == null || newRec == null || !(oldRec.equals(newRec))) {
			LOG.info("checkEquals fail, old : {}, new : {} ", oldRec, newRec);
			errors.add(new IncompatibleValuesError(recName));
		}
		return errors;
	}

	private Collection<? extends TaskError> checkVersion() {
		List<TaskError> errors = new ArrayList<TaskError>();
		IMbusRecord oldRec = myOldRecords.getFirst(VERSION_RECORD_KEY);
		IMbusRecord newRec = myNewRecords.getFirst(VERSION_RECORD_KEY);
		// Source version greater than target version fails: 3 against 5 passes, 5 against 3 fails,
		// and equal versions pass.
		if (oldRec == null || newRec == null || oldRec.getValueAsInteger() > newRec.getValueAsInteger()) {
			LOG.info("checkVersion fail, old : {}, new : {} ", oldRec, newRec);
			errors.add(new IncompatibleVersionError());
		}
		return errors;
	}

	/**
	 * The DeviceId objects built first are used only in the debug log; the comparison uses the
	 * KnownDevice each record set resolves to.
	 */
	private Collection<? extends TaskError> checkDeviceType() {
		List<TaskError> errors = new ArrayList<TaskError>();
		DeviceId oldId = new DeviceId(myOldRecords, ConnectionType.UNKNOWN);
		DeviceId newId = new DeviceId(myNewRecords, ConnectionType.UNKNOWN);
		KnownDevice oldDevice = KnownDevice.find(new DeviceId(myOldRecords, ConnectionType.UNKNOWN));
		KnownDevice newDevice = KnownDevice.find(new DeviceId(myNewRecords, ConnectionType.UNKNOWN));
		LOG.debug("Call checkDeviceType, old : {}, {}, new : {}, {} ", oldId.toString(), oldDevice, newId.toString(),
				newDevice);
		// oldDevice is dereferenced, so KnownDevice.find must return a value for the source set.
		if (!oldDevice.equals(newDevice)) {
			LOG.info("checkDeviceType fail, old : {}, new : {} ", oldDevice, newDevice);
			errors.add(new IncompatibleDevicesError(oldDevice, newDevice));
		}
		return errors;
	}

	/**
	 * Hardware facts come from the source set, myOldRecords: module 1 is interface slot 3 and
	 * serves channels 3 and 4, and module 2 is slot 5 and serves channels 5 and 6. Configured
	 * lines with no matching installed module produce blocking MissingHwError entries;
	 * inputOutputLines must be non-null.
	 */
	private Collection<? extends TaskError> checkInputOutput() {
		List<TaskError> errors = new ArrayList<TaskError>();
		IMbusRecord module1type = myOldRecords.getFirst(new MbusKey("InterfaceType-3-0-0-0"));
		IMbusRecord module2type = myOldRecords.getFirst(new MbusKey("InterfaceType-5-0-0-0"));
		IMbusRecord module1error = myOldRecords.getFirst(new MbusKey("DeviceSpecificValue17-3-0-0-0"));
		// Installed means bit 0 of the module's DeviceSpecificValue17 is clear, with a missing
		// record counting as not installed, the same rule as in checkLoraSlot1Type.
		boolean module1installed = module1error != null && (module1error.getValueAsInteger() & 1) == 0;
		IMbusRecord module2error = myOldRecords.getFirst(new MbusKey("DeviceSpecificValue17-5-0-0-0"));
		boolean module2installed = module2error != null && (module2error.getValueAsInteger() & 1) == 0;
		// select input from lines
		if (inputOutputLines.contains("IN3") && (module1type == null || !Supercal5Module.INPUT
				.equals(Supercal5Module.fromIntegerValue(module1type.getValueAsInteger())) || !module1installed)) {
			// An input line needs its module to map to INPUT and be installed; the OUT checks
			// below need RELAY instead.
			LOG.info("checkInputOutput fail with error, missing Input IN3");
			errors.add(new MissingHwError("Input IN3"));
		}
		if (inputOutputLines.contains("IN4") && (module1type == null || !Supercal5Module.INPUT
				.equals(Supercal5Module.fromIntegerValue(module1type.getValueAsInteger())) || !module1installed)) {
			LOG.info("checkInputOutput fail with error, missing Input IN4");
			errors.add(new MissingHwError("Input IN4"));
		}
		if (inputOutputLines.contains("IN5") && (module2type == null || !Supercal5Module.INPUT
				.equals(Supercal5Module.fromIntegerValue(module2type.getValueAsInteger())) || !module2installed)) {
			LOG.info("checkInputOutput fail with error, missing Input IN5");
			errors.add(new MissingHwError("Input IN5"));
		}
		if (inputOutputLines.contains("IN6") && (module2type == null || !Supercal5Module.INPUT
				.equals(Supercal5Module.fromIntegerValue(module2type.getValueAsInteger())) || !module2installed)) {
			LOG.info("checkInputOutput fail with error, missing Input IN6");
			errors.add(new MissingHwError("Input IN6"));
		}
		if (inputOutputLines.contains("OUT3") && (module1type == null || !Supercal5Module.RELAY
				.equals(Supercal5Module.fromIntegerValue(module1type.getValueAsInteger())) || !module1installed)) {
			LOG.info("checkInputOutput fail with error, missing Output OUT3");
			errors.add(new MissingHwError("Output OUT3"));
		}
		if (inputOutputLines.contains("OUT4") && (module1type == null || !Supercal5Module.RELAY
				.equals(Supercal5Module.fromIntegerValue(module1type.getValueAsInteger())) || !module1installed)) {
			LOG.info("checkInputOutput fail with error, missing Output OUT4");
			errors.add(new MissingHwError("Output OUT4"));
		}
		if (inputOutputLines.contains("OUT5") && (module2type == null || !Supercal5Module.RELAY
				.equals(Supercal5Module.fromIntegerValue(module2type.getValueAsInteger())) || !module2installed)) {
			LOG.info("checkInputOutput fail with error, missing Output OUT5");
			errors.add(new MissingHwError("Output OUT5"));
		}
		if (inputOutputLines.contains("OUT6") && (module2type == null || !Supercal5Module.RELAY
				.equals(Supercal5Module.fromIntegerValue(module2type.getValueAsInteger())) || !module2installed)) {
			LOG.info("checkInputOutput fail with error, missing Output OUT6");
			errors.add(new MissingHwError("Output OUT6"));
		}
		// check if existing input output used
		if (module1type != null
				&& Supercal5Module.INPUT.equals(Supercal5Module.fromIntegerValue(module1type.getValueAsInteger()))
				&& module1installed) {
			// The reverse case: a module is installed and the filtered records hold settings for
			// one of its channels, yet that line is not configured. This gives only a
			// MissingHwWarning, which does not set the status to ERROR.
			if (hasInputRecords("-3-0-0-0", myRecords) && !inputOutputLines.contains("IN3")) {
				LOG.info("checkInputOutput fail, missing Input IN3");
				errors.add(new MissingHwWarning("Input IN3"));
			}
			if (hasInputRecords("-4-0-0-0", myRecords) && !inputOutputLines.contains("IN4")) {
				LOG.info("checkInputOutput fail, missing Input IN4");
				errors.add(new MissingHwWarning("Input IN4"));
			}
		}
		if (module2type != null
				&& Supercal5Module.INPUT.equals(Supercal5Module.fromIntegerValue(module2type.getValueAsInteger()))
				&& module2installed) {
			if (hasInputRecords("-5-0-0-0", myRecords) && !inputOutputLines.contains("IN5")) {
				LOG.info("checkInputOutput fail, missing Input IN5");
				errors.add(new MissingHwWarning("Input IN5"));
			}
			if (hasInputRecords("-6-0-0-0", myRecords) && !inputOutputLines.contains("IN6")) {
				LOG.info("checkInputOutput fail, missing Input IN6");
				errors.add(new MissingHwWarning("Input IN6"));
			}
		}
		if (module1type != null
				&& Supercal5Module.RELAY.equals(Supercal5Module.fromIntegerValue(module1type.getValueAsInteger()))
				&& module1installed) {
			if (hasOutputRecords("-3-0-0-0", myRecords) && !inputOutputLines.contains("OUT3")) {
				LOG.info("checkInputOutput fail, missing Output OUT3");
				errors.add(new MissingHwWarning("Output OUT3"));
			}
			if (hasOutputRecords("-4-0-0-0", myRecords) && !inputOutputLines.contains("OUT4")) {
				LOG.info("checkInputOutput fail, missing Output OUT4");
				errors.add(new MissingHwWarning("Output OUT4"));
			}
		}
		if (module2type != null
				&& Supercal5Module.RELAY.equals(Supercal5Module.fromIntegerValue(module2type.getValueAsInteger()))
				&& module2installed) {
			if (hasOutputRecords("-5-0-0-0", myRecords) && !inputOutputLines.contains("OUT5")) {
				LOG.info("checkInputOutput fail, missing Output OUT5");
				errors.add(new MissingHwWarning("Output OUT5"));
			}
			if (hasOutputRecords("-6-0-0-0", myRecords) && !inputOutputLines.contains("OUT6")) {
				LOG.info("checkInputOutput fail, missing Output OUT6");
				errors.add(new MissingHwWarning("Output OUT6"));
			}
		}
		return errors;
	}

	/**
	 * Returns true as soon as any of these eight input-related keys exists with the given suffix;
	 * with suffix "-4-0-0-0" it looks up, for example, InputType-4-0-0-0.
	 */
	private boolean hasInputRecords(String keySuffix, RecordHashSet records) {
		List<MbusKey> keys = new ArrayList<>();
		keys.add(new MbusKey("IdentificationNumber" + keySuffix));
		keys.add(new MbusKey("DeviceType" + keySuffix));
		keys.add(new MbusKey("DeviceSpecificValue0" + keySuffix));
		keys.add(new MbusKey("InputType" + keySuffix));
		keys.add(new MbusKey("DeviceSpecificValue36" + keySuffix));
		keys.add(new MbusKey("Energy_PerInputPulseOnChannel0" + keySuffix));
		keys.add(new MbusKey("Volume_PerInputPulseOnChannel0" + keySuffix));
		keys.add(new MbusKey("Dimensionless_PerInputPulseOnChannel0" + keySuffix));
		for (MbusKey recKey : keys) {
			if (records.getFirst(recKey) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same lookup as hasInputRecords over the three output-related keys.
	 */
	private boolean hasOutputRecords(String keySuffix, RecordHashSet records) {
		List<MbusKey> keys = new ArrayList<>();
		keys.add(new MbusKey("DeviceSpecificValue6" + keySuffix));
		keys.add(new MbusKey("OutputType" + keySuffix));
		keys.add(new MbusKey("TotalizationOutputSource" + keySuffix));
		for (MbusKey recKey : keys) {
			if (records.getFirst(recKey) != null) {
				return true;
			}
		}
		return false;
	}

	private Collection<? extends TaskError> checkSupercal5Type() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("DeviceSpecificValue45-0-0-0-0");
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		// A missing record or a null value maps to UNKNOWN, which always fails the check.
		Supercal5Type sc5type = newRec != null && newRec.getValueAsInteger() != null
				? Supercal5Type.fromIntegerValue(newRec.getValueAsInteger()) : Supercal5Type.UNKNOWN;
		LOG.debug("Call checkSupercal5Type, type is : {} ", sc5type);
		if (!Supercal5Type.SUPERCAL_5I.equals(sc5type)) {
			LOG.info("checkSupercal5Type fail, target type is {}", sc5type);
			errors.add(new Supercal5STargetError());
		}
		return errors;
	}

	/**
	 * Missing or null values on either side map to UNKNOWN. So if both are missing the approvals
	 * are equal and pass, while if only the target's is missing, UNKNOWN differs and fails.
	 */
	private Collection<? extends TaskError> checkHomologation() {
		List<TaskError> errors = new ArrayList<TaskError>();
		MbusKey recKey = new MbusKey("DeviceSpecificValue46-0-0-0-0");
		IMbusRecord newRec = myNewRecords.getFirst(recKey);
		IMbusRecord oldRec = myOldRecords.getFirst(recKey);
		Supercal5ApprovalType newApproval = (newRec != null && newRec.getValueAsInteger() != null)
				? Supercal5ApprovalType.fromIntegerValue(newRec.getValueAsInteger()) : Supercal5ApprovalType.UNKNOWN;
		Supercal5ApprovalType oldApproval = (oldRec != null && oldRec.getValueAsInteger() != null)
				? Supercal5ApprovalType.fromIntegerValue(oldRec.getValueAsInteger()) : Supercal5ApprovalType.UNKNOWN;
		LOG.debug("Call checkHomologation, homologation is : {} ", newApproval.name());
		// A target of type WITHOUT is accepted whatever the source approval; any other target must
		// equal the source.
		if (!newApproval.equals(oldApproval) && !Supercal5ApprovalType.WITHOUT.equals(newApproval)) {
			LOG.info("checkHomologation fail, target homologation is {}", newApproval.name());
			errors.add(new HomologationTargetError());
		}
		return errors;
	}

	/**
	 * @param records
	 *            record collection of the clone destination device
	 * @return true if special flags should be enabled for this device, false
	 *         otherwise
	 */
	protected boolean keepSpecialFlags(RecordHashSet records) {
		if (records != null) {
			IMbusRecord fabRec = records.getFirst(fabNroKey);
			if (fabRec != null) {
				// Unboxed to int, so a record whose value is null throws here. Example: 29037450
				// falls within 29037425 to 29037474 and returns true at the first matching pair.
				int fabNr = fabRec.getValueAsInteger();
				for (Tuple<Integer, Integer> t : validRange) {
					if (fabNr >= t.getLeft() && fabNr <= t.getRight()) {
						LOG.debug("Fabrication Number {} in valid range {} - {}", fabNr, t.getLeft(), t.getRight());
						return true;
					}
				}
			}
			LOG.debug("Fabrication Number {} not in valid range",
					fabRec != null ? fabRec.getValueAsInteger() : "null");
		}
		return false;
	}

	// analyze configuration and modify working value to send to device if
	// needed
	private String modifyloRaModuleParams(String value, String deviceValue) {
		// The value returned always sets the set-process field: 0x02 by default, or 0x00 when the
		// target's join EUI equals the configured one. In both cases the device EUI is the
		// target's own when the target value is given.
		LOG.debug("Configure file value : {}", value);
		Supercal5ModuleLoRa newConfig = new Supercal5ModuleLoRa(value);
		newConfig.setSetProcess(0x02);
		if (deviceValue != null) {
			Supercal5ModuleLoRa deviceConfig = new Supercal5ModuleLoRa(deviceValue);
			// keep the target device's own EUI
			newConfig.setDeviceEUI(deviceConfig.getDeviceEUI());
			if (newConfig.getJoinEUI().equals(deviceConfig.getJoinEUI())) {
				newConfig.setSetProcess(0x00);
			}
		}
		LOG.debug("Final value to write : {}", newConfig.getConfiguration());
		return newConfig.getConfiguration();
	}

	/**
	 * Returns the source records to be written. In CLONE mode it first appends the source
	 * fabrication number, then updates the DeviceSpecificValue48 drop entry for the target's
	 * fabrication number. It then keeps each record that passes the drop and storage checks: the
	 * LoRa parameter record is rewritten, every other record is migrated and then removed again if
	 * the target holds an equal record.
	 */
	private Collection<IMbusRecord> filter(final Collection<IMbusRecord> records,
			final Collection<IMbusRecord> newRecords) {

		List<IMbusRecord> filteredList = new ArrayList<IMbusRecord>();
		// Returns before any shared drop entry is changed and before the version records are read.
		if (records == null) {
			return filteredList;
		}
		RecordHashSet newHashSet = null;
		if (newRecords != null) {
			newHashSet = new RecordHashSet(newRecords);
		}
		if (CloneMode.CLONE.equals(mode)) {
			addOriginalFabricationNumber(records);
		}
		// keep DeviceSpecificValue48 only if the new fab-number is within the
		// special range
		if (keepSpecialFlags(newHashSet)) {
			// The static droprecords is changed before the loop reads it, so this instance's
			// target decides whether DeviceSpecificValue48 is copied.
			droprecords.remove("DeviceSpecificValue48-0-0-0-0");
		} else {
			droprecords.add("DeviceSpecificValue48-0-0-0-0");
		}
		// Needs OtherSoftwareVersion-0-0-0-0 in the source set, and in the target set when one is
		// given. Without a target set, the source version is used for both sides.
		Supercal5CloneDisplayMigrator displayRecordsMigrator = new Supercal5CloneDisplayMigrator(
				new Version(myOldRecords.getFirst(INTERNAL_VERSION_RECORD_KEY).getValueAsString()),
				new Version((newHashSet != null ? newHashSet : myOldRecords).getFirst(INTERNAL_VERSION_RECORD_KEY)
						.getValueAsString()));

		// A missing target set or InterfaceType-3-0-0-0 record counts as no LoRa module.
		IMbusRecord module1type = newHashSet == null ? null : newHashSet.getFirst(new MbusKey("InterfaceType-3-0-0-0"));
		// VALID_LORA_MODULE_IDS converts to a List<Integer>, so contains compares the record's
		// Integer value against the valid IDs.
		boolean hasLoRa = module1type != null && Arrays.asList(LoRaWanConstants.VALID_LORA_MODULE_IDS)
				.contains(module1type.getValueAsInteger()); // target device has a LoRa module on slot 1
		for (IMbusRecord rec : records) {
			// A record is kept only if its full key string is not in droprecords, its name is
			// either not listed or its key string is in allowrecords, and its storage number is
			// below 1000; for example, storage 1000 or more is always dropped.
			if ((!droprecords.contains(rec.getKey().getName()) || allowrecords.contains(rec.getKey().toString()))
					&& !droprecords.contains(rec.getKey().toString()) && (rec.getKey().getStorage() < 1000)) {
				// copy Lora Module parameters
				if (hasLoRa && "DeviceSpecificValue19-3-0-0-0".equals(rec.getKey().toString())) {
					// hasLoRa being true implies newHashSet is non-null, but the target must also
					// hold DeviceSpecificValue19-3-0-0-0, because its value is read directly.
					filteredList.add(new MbusRecord(new MbusKey("DeviceSpecificValue19-3-0-0-0"),
							modifyloRaModuleParams(rec.getValueAsString(),
									newHashSet == null ? null : newHashSet.getFirst(new MbusKey("DeviceSpecificValue19-3-0-0-0"))
											.getValueAsString())));

				} else {
					/* diff check */
					filteredList.add(displayRecordsMigrator.migrate(rec));

					// Every target record is compared, not only the one with the same key;
					// List.remove uses equals, so removal succeeds only when the stored migrated
					// entry equals rec.
					if (newHashSet != null && newHashSet.containsKey(rec.getKey())) {
						for (IMbusRecord newRec : newRecords) {

							if (isEqualRecord(rec, newRec)) {
								LOG.info("same record " + rec.getKey() + " " + rec.getValueAsString() + " "
										+ newRec.getValueAsString());
								filteredList.remove(rec);
							}
						}
					}
				}
			}
		}
		for (IMbusRecord filtered : filteredList) {
			LOG.info("filtered list record: " + filtered.getKey() + " " + filtered.getValueAsString());
		}
		LOG.info("filtered list number of records: {}", filteredList.size());
		return filteredList;
	}

	/**
	 * DeviceSpecificValue16 counts as equal when both keys match and the source value ends with
	 * the target value minus its first 8 characters. For example, target "AAAAAAAA1234" gives
	 * "1234", and source "BBBBBBBB1234" ends with it, so the two are equal. A target value shorter
	 * than 8 characters makes substring throw.
	 */
	private boolean isEqualRecord(IMbusRecord rec, IMbusRecord newRec) {

		MbusKey startProcess = new MbusKey("StartProcess-0-0-0-0");

		if ("DeviceSpecificValue16".equals(rec.getKey().getName())
				&& (rec.getKey().toString().equals(newRec.getKey().toString()))) {
			if (rec.getValueAsString().endsWith(newRec.getValueAsString().substring(8))) {
				return true;
			} else {
				return false;
			}
		} else {
			// StartProcess-0-0-0-0 is never reported equal, so it stays in the write list even
			// when the target already holds the same value.
			if (rec.equals(newRec) && !rec.getKey().equals(startProcess)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the encoder the constructor built from the full source set, or from the cloned
	 * records when no source set is given.
	 */
	@Override
	protected Encodable getEncoder() {
		return myEncoder;
	}

	/**
	 * Returns at most one record: as soon as any access record's key is in dropSet, it adds a
	 * write of "FFFFFFFF" to the installer password key and stops scanning. With no access records
	 * it returns an empty list.
	 */
	@Override
	protected Collection<IMbusRecord> dropAccessRights() {
		Collection<IMbusRecord> ret = new ArrayList<>();

		if (myAccessRight != null) {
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
	 * Assigns the inherited device field, the Supercal5Device used with this task.
	 */
	public void setDevice(Supercal5Device dev) {
		device = dev;
	}

}
