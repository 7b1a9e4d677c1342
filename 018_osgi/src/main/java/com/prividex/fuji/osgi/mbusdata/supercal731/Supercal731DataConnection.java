/*
 * Supercal 731 device connection, run as an OSGi component, that keeps buffered record values on
 * top of the shared M-Bus connection supplied by MBusDataService. Activation wires the translator,
 * the encoder and the access rights, then reads the device on a background thread by running
 * refreshWithMax over three application-reset/frame-limit pairs. A read that does not finish DONE
 * posts a notification and disconnects. Writes first trim the visible-data record to the
 * configured mask, then run a Supercal5WriteRecords task and re-read the device; clones use a
 * Supercal5Clone task in the same way. Failures are stored in lastErrors rather than thrown, and
 * end commands depend on the device version and the modules installed.
 */
package com.prividex.fuji.osgi.mbusdata.supercal731;

import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.DeviceReadException;
import com.prividex.fuji.osgi.mbusdata.api.EncodableConsumer;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.mbus.SendApplicationReset;
import com.prividex.tasks.mbus.SendUserData;
import com.prividex.tasks.sontexradio.Supercal5Device;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;
import com.prividex.tasks.supercal5.Supercal5Clone;
import com.prividex.tasks.supercal5.Supercal5Encoder;
import com.prividex.tasks.supercal5.Supercal5Helper;
import com.prividex.tasks.supercal5.Supercal5InputPulseFactorDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5Module;
import com.prividex.tasks.supercal5.Supercal5Slot;
import com.prividex.tasks.supercal5.Supercal5UnitEnum;
import com.prividex.tasks.supercal5.Supercal5WriteRecords;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.VolumePulseFactor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.beans.property.Property;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Device Supercal 731 M-Bus data connection extends BufferedMBusDataConnection. 
 *
 */
@Component(service = { Supercal731DataConnection.class, BufferedMBusDataConnection.class,
		StdInstallerPasswordConnection.class }, immediate = true, enabled = false, name = "Supercal731DataConnection")
public class Supercal731DataConnection extends BufferedMBusDataConnection
		implements MBusDataConnection, ParametrizedSupplier<IMbusRecord, String>, StdInstallerPasswordConnection {

	// Equals 10240. Used as the frame limit for the configuration and module resets, and as the
	// default for the configured numberOfFrames.
	private static final int CONST_10K = 10*1024;
	private final Logger LOG = LoggerFactory.getLogger(Supercal731DataConnection.class);

	// Bound before activate runs; gives the translator in activate and a fresh one in
	// getWriteOptions.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	@TranslationKey("Nothing to write to the device")
	private static final String KEY_NOTHING_TO_WRITE = "key.nothing_to_write";
	// Supplies the shared connection wrapped by this buffered layer, and is disconnected when the
	// initial read fails.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;
	// Read only in activate, for the optional numberOfFrames property.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	@TranslationKey("Seal device after write")
	private static final String SEAL_AFTER = "key.sealafter";
	
	// Shows the progress of the initial background read as a main task.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ProgressService progressService;
	// Null while no AccessLevelService is bound; set and cleared by the dynamic reference methods
	// below.
	private AccessLevelService accessLevelSrv;
	// Assigned in activate, so translated status texts are available only after activation.
	private Translator translator;

	public Supercal731DataConnection() {
	}

	// The order matters: setDataConnection must run before the encoder lookup and before any
	// record access. Access rights are applied before the background read starts.
	@Activate
	public void activate(ComponentContext context) {
		translator = translatorFactory.getTranslator(this.getClass());
		setDataConnection(dataSrv.getMBusDataConnection());

		// Only a connection that implements EncodableConsumer gets the Supercal5Encoder. The
		// encoder receives this connection so it can look up records through get(String).
		if (dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
			((EncodableConsumer) dataSrv.getMBusDataConnection()).setEncodable(new Supercal5Encoder(this));
		}
		// Uses the bound access-level service's records, or clears the rights when no service is
		// bound.
		fixAccessRight();

		// read the device data in the background
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Created before the try so the finally-like unregister at the end always has a
				// task to remove.
				DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
				TaskStatus status = TaskStatus.UNDONE;
				// Default when the configuration or its numberOfFrames property is absent.
				int cfgNumberOfFrames = CONST_10K;

				try {
					// Reads the numberOfFrames property from the connection configuration PID;
					// only an IOException from this lookup is caught.
					Configuration config = configAdmin.getConfiguration(
							"com.prividex.fuji.osgi.ui.info.ConnectionConfiguration", "?");
					if (config.getProperties() != null && config.getProperties().get("numberOfFrames") != null) {
						cfgNumberOfFrames = (Integer) config.getProperties().get("numberOfFrames");
						// A negative setting is clamped, so the full read then gets a limit of 4 +
						// 0 = 4 frames.
						if (cfgNumberOfFrames < 0) {
							cfgNumberOfFrames = 0;
						}
					}
				} catch (IOException e) {
					// On an IOException the default of 10240 frames stays in force.
					e.printStackTrace();
				}
				String failureMessage = "Reading the device data failed";
				try {
					// The three resets run in this order: configuration and modules with 10240
					// frames each, then ALL with 4 + configured frames. For example,
					// numberOfFrames 20 gives 24. The list size gives the estimate of three tasks.
					List<Tuple<Integer, Integer>> appResets = Arrays.asList(
							new Tuple<Integer, Integer>(Supercal5ApplicationReset.CONFIGURAATION.getValue(),
									CONST_10K),
							new Tuple<Integer, Integer>(Supercal5ApplicationReset.MODULES.getValue(), CONST_10K),
							new Tuple<Integer, Integer>(Supercal5ApplicationReset.ALL.getValue(),
									4 + cfgNumberOfFrames));
					mainTask.setEstimatedTasksNumber(appResets.size());
					progressService.registerMainTask(mainTask);
					// status starts as UNDONE, so an exception thrown here leaves it non-DONE and
					// leads to the failure branch below.
					status = refreshWithMax(appResets);
					// Each recorded error adds its exception and its message key on new lines to
					// the notification text.
					if (getLastErrors() != null && !getLastErrors().isEmpty()) {
						for (TaskError err : getLastErrors()) {
							failureMessage = failureMessage.concat("\n" + err.getException()).concat("\n\t"
									+ err.getMessageKey());
						}
					}
				} catch (Exception e) {
					// Builds text such as "... with exception class java.io.IOException :
					// message"; the message part is omitted when it is null.
					failureMessage = failureMessage.concat(" with exception ").concat(e.getClass().toString());
					if (e.getMessage() != null) {
						failureMessage = failureMessage.concat(" : ").concat(e.getMessage());
					}
					LOG.debug("Exception is ", e);
				}
				// Any status other than DONE, whether from a failed refresh or from an exception,
				// notifies the user and drops the shared connection.
				if (!TaskStatus.DONE.equals(status)) {
					LOG.debug(failureMessage);
					statusService.setNotification(failureMessage);
					dataSrv.disconnect();
				}
				// Reached on every path through run, so the main task never stays registered.
				progressService.unregisterTask(mainTask);
			}
		});
		thread.start();
	}

	// Cache of names built for lastVisibleValue; it is rebuilt only when the visibility value
	// changes.
	Collection<String> writeWithoutPreviousValue = null;

	// Added at the head of every list returned by getWriteWithoutPrevious(int), whatever the
	// visibility.
	final static String[] writeAlways = { "AccessCodeOperator-0-0-1-0", "SecurityKey-0-0-0-0" };

	// Starts at -1 and, together with the null cache, forces a build on the first call.
	int lastVisibleValue = -1;
	// Set only by setVisibleDataMask and 0 until then. With a mask of 0, fixVisibleData would
	// write a visibility value with every bit cleared.
	private int myVisibleDataMask;

	// Row ix is included when bit ix of the visibility value is set. Rows 0 and 1 hold tariff
	// energy/volume names; rows 2 to 7 hold the per-input names for subunits 1 to 6. For example,
	// visibility 0b101 selects rows 0 and 2.
	static String[][] visibleRecNames = { { "Energy-0-1-0-0", "Volume-0-1-0-0" },
			{ "Energy-0-2-0-0", "Volume-0-2-0-0" },
			{ "DeviceType-1-0-0-0", "IdentificationNumber-1-0-0-0", "Dimensionless-1-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-1-0-0-0" },
			{ "DeviceType-2-0-0-0", "IdentificationNumber-2-0-0-0", "Dimensionless-2-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-2-0-0-0" },
			{ "DeviceType-3-0-0-0", "IdentificationNumber-3-0-0-0", "Dimensionless-3-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-3-0-0-0" },
			{ "DeviceType-4-0-0-0", "IdentificationNumber-4-0-0-0", "Dimensionless-4-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-4-0-0-0" },
			{ "DeviceType-5-0-0-0", "IdentificationNumber-5-0-0-0", "Dimensionless-5-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-5-0-0-0" },
			{ "DeviceType-6-0-0-0", "IdentificationNumber-6-0-0-0", "Dimensionless-6-0-0-0",
					"Dimensionless_PerInputPulseOnChannel0-6-0-0-0" }, };
	// Formatted with 0 and 1 in getWriteWithoutPrevious; a nonzero record value marks that tariff
	// as in use.
	private static final String OR_MATRIX_RECORD_FORMAT = "DeviceSpecificValue24-0-4-%d-0";
	// Record through which the end commands send the application-reset values.
	final static String APPRESET_KEY = "DeviceSpecificValue50-0-0-0-0";
	// Bit 0 of the DeviceSpecificValue17 record for a slot; when it is set, getInstalledModuleType
	// reports 0.
	private static final int MODULE_NOT_INSTALLED = 1;

	@TranslationKey("Write failed with exception")
	private static final String KEY_WRITE_FAILED_WITH_EXCEPTION = "key.writefailedwithexception";
	@TranslationKey("Write to device")
	private static final String KEY_WRITE_TO_DEVICE = "key.writetodevice";
	@TranslationKey("Re-read device")
	private static final String KEY_RE_READ_DEVICE = "key.rereaddevice";

	// Merges the visibility bits, taking bits 0 and 1 from the device record for each tariff in
	// use and all other bits from the buffered record. Example: tariff 1 in use gives mask 0xFFFE;
	// device 0x3 and buffered 0x4 give (0x4 & 0xFFFE) | (0x3 & 0x1) = 5.
	@Override
	protected Collection<String> getWriteWithoutPrevious() {

		// For tariffs in use the visibility is taken from the device, for all other data from the buffered values.
		String t1RecordName = String.format(OR_MATRIX_RECORD_FORMAT, 0);
		String t2RecordName = String.format(OR_MATRIX_RECORD_FORMAT, 1);

		IMbusRecord t1Rec = myConn.getRecord(t1RecordName);
		IMbusRecord t2Rec = myConn.getRecord(t2RecordName);
		// A cleared bit in mask marks a tariff bit whose value must come from the device rather
		// than the buffer.
		int mask = 0xFFFF;
		if (t1Rec != null && t1Rec.getValueAsInteger().intValue() != 0) {
			mask = mask & 0xFFFE;
		}
		if (t2Rec != null && t2Rec.getValueAsInteger().intValue() != 0) {
			mask = mask & 0xFFFD;
		}

		// read visible data as read from the device
		int devVisible = (myConn.getRecord("DeviceSpecificValue39-0-0-0-0") == null) ? 0 : myConn
				.getRecord("DeviceSpecificValue39-0-0-0-0").getValueAsInteger();
		// Keeps only the device's bits for tariffs in use; a missing device record counts as 0.
		int tariffVisible = devVisible & ~mask;
		// read visible data from the buffered values
		int visible = (getRecord("DeviceSpecificValue39-0-0-0-0") == null) ? 0 : getRecord(
				"DeviceSpecificValue39-0-0-0-0").getValueAsInteger();

		return getWriteWithoutPrevious((visible & mask) | tariffVisible);
	}

	// Index i of inUnit and inPf holds the unit and the pulse-factor display unit of subunit i+1.
	// An entry is null when its buffered record is missing.
	protected Collection<String> getWriteWithoutPrevious(int visible) {
		Supercal5UnitEnum[] inUnit = new Supercal5UnitEnum[6];
		inUnit[0] = (getRecord("DeviceSpecificValue0-1-0-0-0") == null) ? null : Supercal5Helper
				.unitFromValue(getRecord("DeviceSpecificValue0-1-0-0-0").getValueAsInteger());
		inUnit[1] = (getRecord("DeviceSpecificValue0-2-0-0-0") == null) ? null : Supercal5Helper
				.unitFromValue(getRecord("DeviceSpecificValue0-2-0-0-0").getValueAsInteger());
		inUnit[2] = (getRecord("DeviceSpecificValue0-3-0-0-0") == null) ? null : Supercal5Helper
				.unitFromValue(getRecord("DeviceSpecificValue0-3-0-0-0").getValueAsInteger());
		inUnit[3] = (getRecord("DeviceSpecificValue0-4-0-0-0") == null) ? null : Supercal5Helper
				.unitFromValue(getRecord("DeviceSpecificValue0-4-0-0-0").getValueAsInteger());
		inUnit[4] = (getRecord("DeviceSpecificValue0-5-0-0-0") == null) ? null : Supercal5Helper
				.unitFromValue(getRecord("DeviceSpecificValue0-5-0-0-0").getValueAsInteger());
		inUnit[5] = (getRecord("DeviceSpecificValue0-6-0-0-0") == null) ? null : Supercal5Helper
				.unitFromValue(getRecord("DeviceSpecificValue0-6-0-0-0").getValueAsInteger());

		Supercal5InputPulseFactorDisplayUnit[] inPf = new Supercal5InputPulseFactorDisplayUnit[6];
		inPf[0] = (getRecord("DeviceSpecificValue36-1-0-0-0") == null) ? null : Supercal5InputPulseFactorDisplayUnit
				.fromIntegerValue(getRecord("DeviceSpecificValue36-1-0-0-0").getValueAsInteger());
		inPf[1] = (getRecord("DeviceSpecificValue36-2-0-0-0") == null) ? null : Supercal5InputPulseFactorDisplayUnit
				.fromIntegerValue(getRecord("DeviceSpecificValue36-2-0-0-0").getValueAsInteger());
		inPf[2] = (getRecord("DeviceSpecificValue36-3-0-0-0") == null) ? null : Supercal5InputPulseFactorDisplayUnit
				.fromIntegerValue(getRecord("DeviceSpecificValue36-3-0-0-0").getValueAsInteger());
		inPf[3] = (getRecord("DeviceSpecificValue36-4-0-0-0") == null) ? null : Supercal5InputPulseFactorDisplayUnit
				.fromIntegerValue(getRecord("DeviceSpecificValue36-4-0-0-0").getValueAsInteger());
		inPf[4] = (getRecord("DeviceSpecificValue36-5-0-0-0") == null) ? null : Supercal5InputPulseFactorDisplayUnit
				.fromIntegerValue(getRecord("DeviceSpecificValue36-5-0-0-0").getValueAsInteger());
		inPf[5] = (getRecord("DeviceSpecificValue36-6-0-0-0") == null) ? null : Supercal5InputPulseFactorDisplayUnit
				.fromIntegerValue(getRecord("DeviceSpecificValue36-6-0-0-0").getValueAsInteger());

		// The base list is rebuilt only on the first call or when visible differs from the cached
		// value, because the per-call renaming below is applied to the cached list.
		if ((writeWithoutPreviousValue == null) || lastVisibleValue != visible) {
			writeWithoutPreviousValue = new ArrayList<String>(visibleRecNames.length + 20);
			// The superclass names come first, then the rows selected by the visibility bits.
			writeWithoutPreviousValue.addAll(super.getWriteWithoutPrevious());
			for (int ix = 0; ix < visibleRecNames.length; ix++) {
				// Shift binds tighter than &, so this tests bit ix, i.e. visible & (1 << ix).
				if ((visible & 1 << ix) != 0) {
					writeWithoutPreviousValue.addAll(Arrays.asList(visibleRecNames[ix]));
				}
			}
			lastVisibleValue = visible;
		}
		// A fresh list on each call, so later changes to units are picked up even when the cache
		// is reused.
		ArrayList<String> ret = new ArrayList<String>(visibleRecNames.length + 20);
		ret.addAll(Arrays.asList(writeAlways));
		for (String recordName : writeWithoutPreviousValue) {
			// map energy/volume and dimensionless key names to the configured unit of the input
			int subUnit = new MbusKey(recordName).getSubunit();
			// Only subunits 1 to 6 with a trailing -0-0-0 match. For example,
			// "Dimensionless-3-0-0-0" becomes inUnit[2]'s prefix plus "-3-0-0-0". Tariff names
			// such as "Energy-0-1-0-0" fail the pattern and pass through unchanged.
			if (recordName.matches("^Energy-[1-6]-0-0-0") || recordName.matches("^Volume-[1-6]-0-0-0")
					|| recordName.matches("^Dimensionless-[1-6]-0-0-0")) {
				ret.add(inUnit[subUnit - 1].getRecordNamePrefix() + "-" + subUnit + "-0-0-0");
			} else if (recordName.matches("^Energy_PerInputPulseOnChannel0-[1-6]-0-0-0")
					|| recordName.matches("^Volume_PerInputPulseOnChannel0-[1-6]-0-0-0")
					|| recordName.matches("^Dimensionless_PerInputPulseOnChannel0-[1-6]-0-0-0")) {
				// Pulse-factor names get their prefix from the runtime type of that input's pulse
				// factor.
				ret.add(getRecordNamePrefix((inPf[subUnit - 1])) + "-" + subUnit + "-0-0-0");
			} else {
				ret.add(recordName);
			}
		}
		return ret;
	}

	// Energy and volume pulse factors map to their own prefixes. Any other value, including a null
	// from get(), falls through to the dimensionless prefix.
	private String getRecordNamePrefix(Supercal5InputPulseFactorDisplayUnit pfu) {
		if (pfu.get() instanceof EnergyPulseFactor) {
			return "Energy_PerInputPulseOnChannel0";
		} else if (pfu.get() instanceof VolumePulseFactor) {
			return "Volume_PerInputPulseOnChannel0";
		} else {
			return "Dimensionless_PerInputPulseOnChannel0";
		}
	}

	// For Version 72 or higher, builds one SendUserData frame with reset values 1 and 2 plus one
	// per slot holding the M-Bus module. A missing or older version skips that frame.
	// SendApplicationReset is always the last command. The list is also stored on the connection
	// when it is an AbstractDataConnection.
	protected Collection<MBusCommand> getEndCommands() {
		Collection<IMbusRecord> records = new ArrayList<IMbusRecord>();
		Collection<MBusCommand> myEndCommands = new ArrayList<MBusCommand>();
		IMbusRecord rec = myConn.getRecord("Version-0-0-0-0");
		if (rec != null && rec.getValueAsInteger() != null && rec.getValueAsInteger().intValue() >= 72) {
			records.add(new MbusRecord(new MbusKey(APPRESET_KEY), Integer.valueOf(1)));
			records.add(new MbusRecord(new MbusKey(APPRESET_KEY), Integer.valueOf(2)));
			// Compares against the first valid M-Bus module id; a missing or not-installed module
			// yields 0 and so never matches a real id.
			if (Supercal5Module.MBUS.getValidModuleIds()[0] == getInstalledModuleType(Supercal5Slot.SLOT1)) {
				records.add(new MbusRecord(new MbusKey(APPRESET_KEY), Integer
						.valueOf(Supercal5ApplicationReset.ApplyInterface.MODULE1.getAppReset())));
			}
			if (Supercal5Module.MBUS.getValidModuleIds()[0] == getInstalledModuleType(Supercal5Slot.SLOT2)) {
				records.add(new MbusRecord(new MbusKey(APPRESET_KEY), Integer
						.valueOf(Supercal5ApplicationReset.ApplyInterface.MODULE2.getAppReset())));
			}

			// The frame starts with this byte, followed by each raw block from the encoder in
			// iteration order.
			byte[] pdu = new byte[] { 0x51 };
			for (byte[] data : new Supercal5Encoder(this).yieldRaws(new RecordHashSet(records))) {
				pdu = ByteUtils.concat(pdu, data);
			}
			LOG.debug("End commands adding data:" + ByteUtils.toHexString(pdu));
			myEndCommands.add(new SendUserData(pdu));
		} else {
			LOG.debug("Old or unknown device, use default end commands");
		}
		myEndCommands.add(new SendApplicationReset());
		if (myConn instanceof AbstractDataConnection) {
			((AbstractDataConnection) myConn).setEndCommands(myEndCommands);
		} else {
			LOG.debug("connection is not AbstractDataConnection " + myConn);
		}
		return myEndCommands;
	}

	// Slot 1 reads the subunit-3 interface records and slot 2 the subunit-5 ones; any other slot
	// gives 0. It also returns 0 when either record is missing or bit 0 of the error value is set
	// (for example, 3 & 1 = 1).
	public int getInstalledModuleType(Supercal5Slot slot) {
		String keyName = null;
		String errName = null;
		if (Supercal5Slot.SLOT1.equals(slot)) {
			keyName = "InterfaceType-3-0-0-0";
			errName = "DeviceSpecificValue17-3-0-0-0";
		} else if (Supercal5Slot.SLOT2.equals(slot)) {
			keyName = "InterfaceType-5-0-0-0";
			errName = "DeviceSpecificValue17-5-0-0-0";
		} else {
			return 0;
		}
		IMbusRecord rec = getConnectionRecord(keyName);
		IMbusRecord errRec = getConnectionRecord(errName);
		if (rec == null || errRec == null || (errRec.getValueAsInteger().intValue() & MODULE_NOT_INSTALLED) != 0) {
			return 0;
		}
		return rec.getValueAsInteger();
	}

	// Same three resets as the initial read, but ALL is limited to 4 frames and the configured
	// numberOfFrames is ignored.
	public TaskStatus refresh() {
		return refreshWithMax(Arrays.asList(new Tuple<Integer, Integer>(Supercal5ApplicationReset.CONFIGURAATION
				.getValue(), CONST_10K), new Tuple<Integer, Integer>(Supercal5ApplicationReset.MODULES.getValue(),
				CONST_10K), new Tuple<Integer, Integer>(Supercal5ApplicationReset.ALL.getValue(), 4)));
	}

	// With a greedy dynamic reference, a newly bound service simply overwrites the current one.
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public void setAccessLevelService(AccessLevelService service) {
		LOG.debug("Set AccessLevelService " + service);
		accessLevelSrv = service;
	}

	// Clears the field only when the departing service is the current one, so unbinding a replaced
	// service keeps the newer one.
	public void unsetAccessLevelService(AccessLevelService service) {
		LOG.debug("Unset AccessLevelService " + service);
		if (service.equals(accessLevelSrv)) {
			accessLevelSrv = null;
		}
	}

	protected void fixAccessRight() {
		if (accessLevelSrv != null) {
			Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
			setAccessRight(records);
		} else {
			setAccessRight(null);
		}
	}

	// Unregisters first, then detaches from the shared connection, undoing what activate set up.
	@Deactivate
	public void deactivate(ComponentContext context) {
		unregisterAll();
		setDataConnection(null);
	}

	// fixVisibleData may queue a corrected visibility record before the superclass collects the
	// pending records, so that correction is included in the result.
	@Override
	public Collection<IMbusRecord> getRecordsToWrite() {
		fixVisibleData();
		return super.getRecordsToWrite();
	}

	// Writes the buffered visibility value ANDed with myVisibleDataMask, and only when that
	// changes it. For example, value 0x0F with mask 0x05 queues 0x05; a missing record does
	// nothing.
	private void fixVisibleData() {
		IMbusRecord rec = getConnectionRecord("DeviceSpecificValue39-0-0-0-0");
		if (rec != null && (rec.getValueAsInteger().intValue() & myVisibleDataMask) != rec.getValueAsInteger()
				.intValue()) {
			LOG.debug("Old : {}, mask : {}, new : {}", rec.getValueAsInteger().intValue(), myVisibleDataMask,
					(rec.getValueAsInteger().intValue() & myVisibleDataMask));
			List<IMbusRecord> records = new ArrayList<IMbusRecord>();
			records.add(new MbusRecord(rec.getKey(), rec.getValueAsInteger().intValue() & myVisibleDataMask));
			writeRecords(records);
		}
	}

	// Passing null makes the two-argument version take access records from the access-level
	// service.
	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
		return createWriteTask(recordsToWrite, null);
	}

	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite,
			Collection<IMbusRecord> accessRecords) {
		Supercal5WriteRecords writeTask;
		if (accessRecords == null) {
			writeTask = new Supercal5WriteRecords(new Supercal5Encoder(this), recordsToWrite,
					accessLevelSrv.getAccessLevelRecords(this));
		} else {
			writeTask = new Supercal5WriteRecords(new Supercal5Encoder(this), recordsToWrite, accessRecords);
		}
		// Each write task gets its own new Supercal5Device.
		Supercal5Device dev = new Supercal5Device();
		writeTask.setDevice(dev);
		return writeTask;
	}

	// Added to lastErrors when the re-read after a clone ends with a status other than DONE.
	private final class RefreshFailedError extends CloneError {

		@TranslationKey("Refreshing device values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
		private static final String KEY_REFRESH_FAILED = "key.refreshfailed";
		@TranslationKey("Refreshing the device values has failed after the clone or configuration copy.")
		private static final String KEY_REFRESH_FAILED_DESCRIPTION = "key.refreshfaileddescription";
		@TranslationKey("YOU NEED TO DETECT THE DEVICE AGAIN BEFORE DOING ANY OTHER OPERATIONS WIHT IT")
		private static final String KEY_REFRESH_FAILED_RESOLUTION = "key.refreshfailedresolution";

		public RefreshFailedError() {
			super(KEY_REFRESH_FAILED, null, KEY_REFRESH_FAILED_DESCRIPTION, KEY_REFRESH_FAILED_RESOLUTION);
		}
	}

	// Progress moves from 1/3 to 2/3 after the write and returns to 0 at the end. Outcomes are
	// reported only through lastErrors: the write task's errors on success, or a single
	// SimpleTaskError when an exception occurs.
	public void writeValues() {
		lastErrors = null;
		fixAccessRight();
		double totalSteps = 3;
		double currentStep = 1;
		LOG.debug("Start write, status service is " + statusService);
		statusService.setTransientStatus(translator.getString(KEY_WRITE_TO_DEVICE));
		statusService.setMainProgress(currentStep / totalSteps);
		try {
			// Each getRecordsToWrite call, here and in the check below, runs fixVisibleData first.
			Supercal5WriteRecords writeTask = (Supercal5WriteRecords) createWriteTask(getRecordsToWrite());
			// ID changes are allowed only when the write contains the identification number or the
			// flowmeter position; the finally block resets this on every path.
			if (getRecordsToWrite().stream().anyMatch(
					r -> r.getKey().toString().equals("IdentificationNumber-1-59-0-0")
							|| r.getKey().toString().equals("FlowmeterPosition-0-0-0-0"))) {
				myConn.setAllowIdChange(true);
			}
			Map<String, IMbusRecord> ret = executeMbusTask(writeTask).getRight();
			currentStep++;
			statusService.setMainProgress(currentStep / totalSteps);

			LOG.debug("Start refreshing values");
			statusService.setTransientStatus(translator.getString(KEY_RE_READ_DEVICE));
			// The re-read after a write uses frame limits 32, 1 and 4; its returned status is not
			// checked here.
			refreshWithMax(Arrays.asList(new Tuple<Integer, Integer>(Supercal5ApplicationReset.CONFIGURAATION
					.getValue(), 32), new Tuple<Integer, Integer>(Supercal5ApplicationReset.MODULES.getValue(), 1),
					new Tuple<Integer, Integer>(Supercal5ApplicationReset.ALL.getValue(), 4)));

			currentStep++;
			statusService.setMainProgress(currentStep / totalSteps);
			lastErrors = writeTask.getErrors();
			statusService.setMainProgress(0);
			LOG.debug("Write done");

		} catch (Exception e) {
			statusService.setMainProgress(0);
			lastErrors = new ArrayList<>();
			lastErrors.add(new SimpleTaskError(e, KEY_WRITE_FAILED_WITH_EXCEPTION));
			return;
		} finally {
			myConn.setAllowIdChange(false);
		}
	}

	// If the clone task already reports errors after construction, it is not executed, but those
	// errors are still added to lastErrors. A re-read follows only when the task asks for one.
	public void cloneValues(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords, Collection<String> filteredRecords,
			List<DetailsItem<Sc5IoLine>> lines) {
		lastErrors = null;
		fixAccessRight();
		double totalSteps = 3;
		double currentStep = 1;
		LOG.debug("Start write, status service is " + statusService);
		statusService.setTransientStatus(translator.getString(KEY_WRITE_TO_DEVICE));
		statusService.setMainProgress(currentStep / totalSteps);
		// The clone task receives only the names of the selected I/O lines.
		List<String> linesStr = new ArrayList<>();
		for (DetailsItem<Sc5IoLine> line : lines) {
			linesStr.add(line.getName());
		}
		try {
			Supercal5Clone cloneTask = new Supercal5Clone(oldRecords, newRecords, allOldRecords,
					accessLevelSrv.getAccessLevelRecords(this), filteredRecords, linesStr);
			Supercal5Device dev = new Supercal5Device();
			cloneTask.setDevice(dev);
			if (!cloneTask.hasErrors()) {
				Map<String, IMbusRecord> ret = executeMbusTask(cloneTask).getRight();
			}
			currentStep++;
			statusService.setMainProgress(currentStep / totalSteps);

			lastErrors = new ArrayList<TaskError>();

			// ID changes are allowed only during the re-read, and the inner finally resets this.
			if (cloneTask.needRefresh()) {
				myConn.setAllowIdChange(true);
				try {

					LOG.debug("Start refreshing values");
					statusService.setTransientStatus(translator.getString(KEY_RE_READ_DEVICE));
					// Fired before the re-read starts, with the same frame limits 32, 1 and 4 as
					// writeValues.
					firePCEvent("Identification");
					TaskStatus status = refreshWithMax(Arrays.asList(new Tuple<Integer, Integer>(
							Supercal5ApplicationReset.CONFIGURAATION.getValue(), 32), new Tuple<Integer, Integer>(
							Supercal5ApplicationReset.MODULES.getValue(), 1), new Tuple<Integer, Integer>(
							Supercal5ApplicationReset.ALL.getValue(), 4)));
					if (!TaskStatus.DONE.equals(status)) {
						lastErrors.add(new RefreshFailedError());
					}
				} catch (Exception readException) {
					// The wrapped exception reaches the outer catch, which replaces lastErrors
					// with a single SimpleTaskError.
					throw new DeviceReadException(
							"Refreshing values after clone failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***",
							readException);
				} finally {
					myConn.setAllowIdChange(false);
				}
			}
			currentStep++;
			statusService.setMainProgress(currentStep / totalSteps);
			lastErrors.addAll(cloneTask.getErrors());
			statusService.setMainProgress(0);
			LOG.debug("Configuration copy done");

		} catch (Exception e) {
			statusService.setMainProgress(0);
			lastErrors = new ArrayList<>();
			lastErrors.add(new SimpleTaskError(e, KEY_WRITE_FAILED_WITH_EXCEPTION));
		}
	}

	// Lets the encoder, which was built with this connection, resolve records from the buffered
	// values.
	@Override
	public IMbusRecord get(String param) {
		return getRecord(param);
	}

	// Offers the single seal option only when DeviceWriteProtect reads 0; a missing record gives
	// an empty list.
	public List<String> getWriteOptions() {
		List<String> options = new ArrayList<>(1);
		IMbusRecord rec = getConnectionRecord("DeviceWriteProtect-0-0-0-0");
		if (rec != null && rec.getValueAsInteger().intValue()==0) {
			options.add(translatorFactory.getTranslator(this.getClass()).getString(SEAL_AFTER));
		}
		return options;
	}

	// Expects exactly one property, matching the single option from getWriteOptions. When it is
	// true, StartProcess is queued with the value 179; any other list size does nothing.
	public void processWriteOptions(List<Property<Boolean>> ovals) {
		if (ovals != null && ovals.size() == 1) {
			if (ovals.get(0).getValue()) {
				writeRecords(Arrays.asList((IMbusRecord) new MbusRecord(new MbusKey("StartProcess-0-0-0-0"),
						Integer.valueOf(179))));
			}
		}
	}

	// Read by fixVisibleData on every getRecordsToWrite call.
	public void setVisibleDataMask(int mask) {
		LOG.debug("Set visible data mask to {}", mask);
		myVisibleDataMask = mask;
	}
}
