/*
 * Flashes new firmware into an SC5 device over a serial port while keeping the device's stored
 * records. upgradeFirmware first reads the records through dataConn, puts the device into
 * manufacturing mode and keeps a copy of the records. It then drives the device into its
 * bootloader with an M-Bus task and writes the file through UpgradeSC5. After a pause it
 * reconnects M-Bus and writes the filtered records back, together with a developer access code.
 * The port name and scheme come from the M-Bus connection URI through getConnection, which must
 * run before a serial port is built. Progress text and bar values go to JavaFX properties handed
 * in through setProgressUpdater.
 */
package com.prividex.fuji.osgi.upgrade.service;

import com.prividex.fuji.osgi.fwupgrade.api.FirmwareUpgradeService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.hexfile.sc5upgrade.UpgradeSC5;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.Databit;
import com.prividex.libserial.api.Parity;
import com.prividex.libserial.api.Stopbit;
import com.prividex.libserial.win.SerialIOPort;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;
import com.prividex.tasks.supercal5.Supercal5SwitchToBootloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declared disabled, so the service exists only after another component enables it by this exact
 * name.
 */
@Component(service = FirmwareUpgradeService.class, immediate = true, enabled = false, name = "FirmwareUpgradeServiceImpl")
public class FirmwareUpgradeServiceImpl implements FirmwareUpgradeService {
	private static final Logger LOG = LoggerFactory.getLogger(FirmwareUpgradeServiceImpl.class);

	File fwFile;

	/** Provide the translator */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService mbusData;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense license;

	private Translator translator;

	/**
	 * A new upgrader and a new serial port are built on each upgradeFirmware call and shared with
	 * bootloaderMode.
	 */
	private UpgradeSC5 sc5upgrade;
	private SerialIOPort ser;
	private InputStream is;

	private String conUri;
	private String comPort;
	private String phyInterface;
	/**
	 * Snapshot of the device records taken before flashing; writeRecordsAfterUpgrade reads it, so
	 * it is null until a run gets past manufacturing mode.
	 */
	private Map<String, IMbusRecord> records;

	/**
	 * Both stay null until setProgressUpdater runs, and the progress helpers skip a null property.
	 */
	private DoubleProperty progress;
	private StringProperty status;

	/**
	 * Written back under the developer access-code key after flashing.
	 */
	private final String MFG_DEFAULT_PWD = "D092EE12";

	@Activate
	public void activate(ComponentContext context) {
		LOG.info("FirmwareUpgradeServiceImpl activated");

		if (translator == null) {
			translator = translatorFactory.getTranslator(FirmwareUpgradeServiceImpl.class);
		}

		// Activation drops properties from an earlier activation, so progress output stays off
		// until setProgressUpdater is called again.
		progress = null;
		status = null;

		// Fills conUri, comPort and phyInterface at activation; with no URI yet the last two stay
		// unset, and a URI without a scheme makes activation throw.
		getConnection();
	}

	@Override
	public String getConnection() {
		LOG.info("FirmwareUpgradeServiceImpl get connection");
		// When the URI is null, both setters leave comPort and phyInterface at their previous
		// values.
		conUri = mbusData.getConnectionUri();
		setComPortFromUri();
		setPhyInterfaceFromUri();
		return conUri;
	}

	/** Translations **/
	@TranslationKey("Successfully read the records from the device")
	public final String RECORDS_READ_SUCCESS = "key.readrecordsuccess";
	@TranslationKey("Failed to correctly read the records from the device ")
	public final String RECORDS_READ_ERROR = "key.readrecorderror";
	@TranslationKey("Preparing to go into bootloader mode")
	public final String FW_GOING_TO_BTL = "key.gotobtl";
	@TranslationKey("Successfully entered bootloader mode")
	public final String FW_IN_BTL_SUCCESS = "key.successbtl";
	@TranslationKey("Failed to go in bootloader mode")
	public final String FW_IN_BTL_FAIL = "key.failbtl";
	@TranslationKey("Starting to write the firmware to the device")
	public final String FW_WRITE = "key.writefw";
	@TranslationKey("Successfully written the firmware to the device")
	public final String FW_WRITE_SUCCESS = "key.writefwsuccess";
	@TranslationKey("Failed to write the firmware to the device")
	public final String FW_WRITE_FAIL = "key.writefwfail";
	@TranslationKey("Successfully written the records to the device")
	public final String RECORDS_WRITE_SUCCESS = "key.writerecordsuccess";
	@TranslationKey("Failed to correctly write the records to the device ")
	public final String RECORDS_WRITE_ERROR = "key.writerecorderror";
	@TranslationKey("Cancelled writing the records to the device")
	public final String RECORDS_WRITE_CANCELLED = "key.writerecordcancel";
	@TranslationKey("Timeout while writing the records to the device")
	public final String RECORDS_WRITE_TIMEOUT = "key.writerecordtimeout";
	
	@Override
	public boolean upgradeFirmware(File file) {

		// Stays false on every early return, so any failed step reports failure.
		boolean ret = false;
		/**
		 * Prepare serial connection
		 **/
		// The port comes from the connection in use now, not from the one at activation.
		getConnection();
		ser = new SerialIOPort(comPort);
		// The port is set up as 4800 baud, eight data bits, even parity and one stop bit.
		ser.configure(Baudrate.BR_4800, Databit.EIGHT, Stopbit.ONE, Parity.EVEN);
		sc5upgrade = new UpgradeSC5(ser);

		/**
		 * Checking bootloader
		 **/
		try {
			/**
			 * Checking the records in the device
			 **/
			TaskStatus sts = dataConn.refresh();
			// The records must be refreshed with status DONE before anything changes on the
			// device.
			if (!TaskStatus.DONE.equals(sts)) {
				updateProgress(translator.getString(RECORDS_READ_ERROR));
				return ret;
			}
			/**
			 * Going in manufacturer mode
			 **/
			sts = dataConn.readFrame(Supercal5ApplicationReset.MANUFACTURING.getValue());
			if (!TaskStatus.DONE.equals(sts)) {
				updateProgress(translator.getString(RECORDS_READ_ERROR));
				return ret;
			}

			/**
			 * Copy the records before writing the firmware
			 **/
			records = dataConn.getDeviceRecords();

			LOG.debug(records.size() + " Records to write");

			updateProgress(translator.getString(FW_GOING_TO_BTL));
			// bootloaderMode opens and closes ser on each try, so the port is closed again when it
			// returns.
			ret = bootloaderMode(ser);
			if (!ret) {
				LOG.debug("Failed to go in bootloader mode");
				failedToProgress(translator.getString(FW_IN_BTL_FAIL));
				return ret;
			} else {
				updateProgress(translator.getString(FW_IN_BTL_SUCCESS));
			}
		} catch (Exception e) {
			LOG.error("Exception while copying records: " + e);
			return ret;
		}

		/** Flashing Firmware **/
		try {
			// The port is reopened because bootloaderMode closed it after its last check.
			if (!ser.isOpen()) {
				ser.open();
			}

			updateProgress(translator.getString(FW_WRITE));
			InputStream is = new FileInputStream(file);
			ret = sc5upgrade.upgradeFullFirmware(is, ser);
			// The serial port is closed right after flashing, before the M-Bus connection is used
			// again.
			ser.close();
			if (ret) {
				updateProgress(translator.getString(FW_WRITE_SUCCESS));
			} else {
				updateProgress(translator.getString(FW_WRITE_FAIL));
			}
			// give the device a little rest before writing the records back
			Thread.sleep(5000);

			if (!mbusData.isConnected()) {
				// Reconnects to the URI read at the start of this call.
				mbusData.connect(conUri);
			}
			// The records are written back in any case; the upgrade succeeds only if the flash did too.
			ret = writeRecordsAfterUpgrade() && ret;
			// Status of this final refresh is not checked and does not change the result.
			dataConn.refresh();

		} catch (NullPointerException | IOException | InterruptedException e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Writes the filtered snapshot and the access-code record through writeDirect, up to three
	 * times, stopping at the first DONE. For example ERROR, TIMEOUT, DONE returns true after the
	 * third try, while three non-DONE results return false. A status not handled below adds no
	 * message but still uses up a try.
	 */
	private boolean writeRecordsAfterUpgrade() {
		Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
		// The key text follows the name-then-four-indices form also used in filterList.
		MbusRecord r = new MbusRecord(new MbusKey("AccessCodeDeveloper-0-0-0-0"), MFG_DEFAULT_PWD);
		recList.add(r);
		boolean writeSuccess = false;
		int retry = 3;
		TaskStatus taskSts;

		while (!writeSuccess && retry > 0) {
			taskSts = dataConn.writeDirect(filterList(records.values()), recList);
			if (TaskStatus.DONE.equals(taskSts)) {
				updateProgress(translator.getString(RECORDS_WRITE_SUCCESS));
				writeSuccess = true;
			} else if (TaskStatus.ERROR.equals(taskSts)) {
				updateProgress(translator.getString(RECORDS_WRITE_ERROR));
				writeSuccess = false;
			} else if (TaskStatus.TIMEOUT.equals(taskSts)) {
				updateProgress(translator.getString(RECORDS_WRITE_TIMEOUT));
				writeSuccess = false;
			} else if (TaskStatus.CANCELLED.equals(taskSts)) {
				updateProgress(translator.getString(RECORDS_WRITE_CANCELLED));
				writeSuccess = false;
			}

			LOG.debug("Writing retry " + retry + " with task status: " + taskSts);
			retry--;
		}

		return writeSuccess;
	}

	/**
	 * Tries up to three times: each try reconnects M-Bus if needed, runs the switch-to-bootloader
	 * task and then asks the upgrader over the serial port whether the bootloader answers. The
	 * task status is only logged; only the serial check decides success. An NPE or IOException
	 * ends the loop and returns the value reached so far.
	 */
	private boolean bootloaderMode(SerialIOPort ser) {
		boolean bootloaderOn = false;
		int retry = 3;
		try {
			while (!bootloaderOn && retry > 0) {
				if (!mbusData.isConnected()) {
					mbusData.connect(conUri);
				}

				LOG.debug("create task");
				Supercal5SwitchToBootloader task = new Supercal5SwitchToBootloader();
				/** execute the task **/
				LOG.debug("execute task");
				Tuple<TaskStatus, Map<String, IMbusRecord>> ret = dataConn.executeMbusTask(task);
				LOG.debug("task status: " + ret.getLeft().name());
				// The counter drops before the check, so the third task still gets its check
				// before the loop ends.
				retry--;
				LOG.debug("check if in bootloader");
				if (!ser.isOpen()) {
					ser.open();
				}

				// The upgrader is given the port that was just opened before it is asked whether
				// the bootloader is on.
				sc5upgrade.setSerialPort(ser);
				bootloaderOn = sc5upgrade.isBootloaderOn();
				LOG.debug("bootloader mode: " + bootloaderOn);
				ser.close();
			}
		} catch (NullPointerException | IOException e) {
			LOG.debug(e.getMessage());
		}
		return bootloaderOn;
	}

	private void setComPortFromUri() {
		if (conUri != null) {
			String sSub = "//"; // substring to register start position
			String fSub = ";"; // substring to register final position
			int sPos = conUri.indexOf(sSub); // calculate start position
			int fPos = conUri.indexOf(fSub); // calculate final position
			String comport = conUri.substring(sPos + sSub.length(), fPos);
			comPort = comport;
		}
	}

	private void setPhyInterfaceFromUri() {
		if (conUri == null) {
			return;
		}
		int sPos = conUri.indexOf(":");
		if (sPos < 1) {
			throw new IllegalArgumentException("Does not have scheme");
		}

		String scheme = conUri.substring(0, sPos);
		phyInterface = scheme;
	}

	@Override
	public void setProgressUpdater(Object updater, Object status) {
		progress = (DoubleProperty) updater;
		this.status = (StringProperty) status;
	}

	/**
	 * Update the progress bar with a simple implementation
	 */

	private void failedToProgress(String msg) {
		// A failure resets the bar to 0 and adds the message to the status text, on the FX thread
		// since both are shown in the view.
		Platform.runLater(() -> {
			if (progress != null) {
				progress.set(0d);
			}
			if (status != null) {
				status.set(status.get() + "\n" + msg);
			}
		});
	}

	/**
	 * Each message adds 0.1 to the bar. A fully successful run sends five messages (going to
	 * bootloader, bootloader entered, writing, written, records written), so the bar ends 0.5
	 * above its start; failed write tries add more.
	 */
	private void updateProgress(String msg) {
		Platform.runLater(() -> {
			if (progress != null) {
				progress.set(progress.get() + 0.1);
			}
			if (status != null) {
				status.set(status.get() + "\n" + msg);
			}
		});
	}
	
	/**
	 * Returns a copy of the records plus an empty DateAndTime record, minus every device record
	 * whose key text is in the fixed list below. Matching compares key strings, and the removal
	 * itself uses removeAll with the collected records. If an exception interrupts the loop, the
	 * list is returned with nothing removed.
	 */
	private Collection<IMbusRecord> filterList(Collection<IMbusRecord> recs) {
		Collection<IMbusRecord> toBeRemoved = new ArrayList<IMbusRecord>();
		List<IMbusRecord> toBeAdded = new ArrayList<IMbusRecord>();
		toBeAdded.addAll(recs);

		MbusRecord time = new MbusRecord(new MbusKey("DateAndTime-0-0-0-0"), "");
		toBeAdded.add(time);


		LOG.debug("Filter records");
		boolean remove = false;
		try {
			for (IMbusRecord rec : recs) {
				if (rec.getKey().toString().equals("DeviceType-0-0-0-0")
						|| rec.getKey().toString().equals("AccessCodeOperator-0-0-0-0")
						|| rec.getKey().toString().equals("FirmwareCheckCode-0-0-0-0")
						|| rec.getKey().toString().equals("FlowTemperature-0-0-0-0")
						|| rec.getKey().toString().equals("ReturnTemperature-0-0-0-0")
						|| rec.getKey().toString().equals("VolumeFlow-0-0-0-0")
						|| rec.getKey().toString().equals("Power-0-0-0-0")
						|| rec.getKey().toString().equals("DeviceAccessRightLevel-0-0-0-0")
						|| rec.getKey().toString().equals("ManufacturerErrorFlags-0-0-0-0")
						|| rec.getKey().toString().equals("OtherSoftwareVersion-0-0-0-0")
						|| rec.getKey().toString().equals("DeviceWriteProtect-0-0-0-0")
						|| rec.getKey().toString().equals("DateAndTime-0-0-0-0")) {
					// These records are not written back to the device
					toBeRemoved.add(rec);
					remove = true;
				}

				if (remove) {
					LOG.debug("record removed: " + rec.getKey() + "with value: " + rec.getValueAsString());
				}
				// The flag is reset on each pass so that only the matched record is logged.
				remove = false;
			}

			toBeAdded.removeAll(toBeRemoved);
		} catch (Exception e) {
			LOG.error("Exception: " + e.toString() + " with message: " + e.getMessage());
		}

		for (IMbusRecord rec : toBeAdded) {
			LOG.debug("record to write: " + rec.getKey() + " with value " + rec.getValueAsString());
		}

		return toBeAdded;
	}
	
}
