/*
 * Reads a Supercom P device over M-Bus and writes the result as an installation protocol XML
 * document, returned as an input stream. The OSGi component gets its services injected statically
 * and hands them to the base class in activate. readProtocol runs two read-all-frames tasks, one
 * for the configuration application reset and one for the data reset. It turns every decoded frame
 * into an MbusBlock inside a FrameSet and gathers extra unit properties through preProcessData.
 * After postProcess, those properties and a wired M-Bus power flag are added before the model is
 * serialized; PDF output is not offered.
 */
package com.prividex.devices.supercomp.osgi.installationProtocol;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.install.protocol.matcher.InstallProtocolFactory;
import com.prividex.install.protocol.matcher.InstallProtocolWriter;
import com.prividex.install.protocol.model.Data;
import com.prividex.install.protocol.model.Device;
import com.prividex.install.protocol.model.FrameSet;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.install.protocol.model.MbusBlock;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.RawVibProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.supercomp.SupercomPApplicationReset;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPWiredMbusPower;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.SavedBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A component for creating installation protocols of the Supercom P device
 * 
 */

@Component(service = InstallationProtocolService.class, immediate = true, enabled = true, name = "SupercomPInstallationProtocolService")
public class SupercomPInstallationProtocolService extends AbstractDeviceInstallationProtocolService {

	protected static final Logger LOG = LoggerFactory.getLogger(SupercomPInstallationProtocolService.class);

	public static final String SUPERCOM_P_MODEL_NUMBER = "Supercom P";

	// OSGi interfaces

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomPDataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService mbusData;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HistoryService<?> historyService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;

	/**
	 * Property name under which createMBusPowerProperty stores the power flag.
	 */
	public static final String MBUS_POWER_KEY = "MBusPowerActive";

	/**
	 * Called only after all six mandatory static references are bound; all of them except mbusData
	 * are handed to the base class.
	 */
	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataConn, translatorFactory, statusService, historyService, progressService);
	}

	@Override
	public int getConfigurationAppReset() {
		return SupercomPApplicationReset.CONFIGURAATION.getValue();
	}

	@Override
	public int getDataAppReset() {
		return SupercomPApplicationReset.DATA.getValue();
	}

	/**
	 * Maps a data-frame record key to the property that holds its counter unit. Volume, Energy and
	 * Mass for the same counter number share one target, so whichever matching record comes last
	 * in a frame sets the value.
	 */
	static Map<String, String> unitRecords = new HashMap<String, String>();
	/**
	 * Uses the same scheme for pulse-factor unit records, but preProcessData reads these as two
	 * bytes instead of one.
	 */
	static Map<String, String> pfUnitRecords;
	static {
		unitRecords.put("Volume-1-0-0-0", "_APP_COUNTER_UNIT-1-0-0-0");
		unitRecords.put("Energy-1-0-0-0", "_APP_COUNTER_UNIT-1-0-0-0");
		unitRecords.put("Mass-1-0-0-0", "_APP_COUNTER_UNIT-1-0-0-0");
		unitRecords.put("Volume-2-0-0-0", "_APP_COUNTER_UNIT-2-0-0-0");
		unitRecords.put("Energy-2-0-0-0", "_APP_COUNTER_UNIT-2-0-0-0");
		unitRecords.put("Mass-2-0-0-0", "_APP_COUNTER_UNIT-2-0-0-0");

		pfUnitRecords = new HashMap<String, String>();
		pfUnitRecords.put("Volume_PerInputPulseOnChannel0-1-0-0-0", "_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0");
		pfUnitRecords.put("Energy_PerInputPulseOnChannel0-1-0-0-0", "_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0");
		pfUnitRecords.put("Mass_PerInputPulseOnChannel0-1-0-0-0", "_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0");
		pfUnitRecords.put("Volume_PerInputPulseOnChannel0-2-0-0-0", "_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0");
		pfUnitRecords.put("Energy_PerInputPulseOnChannel0-2-0-0-0", "_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0");
		pfUnitRecords.put("Mass_PerInputPulseOnChannel0-2-0-0-0", "_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0");
	}

	@Override
	public InputStream readProtocol(final String swName, final String swVersion, final Properties properties) {
		LOG.debug("readProtocol called");
		Model model = new FileModel<InstallProtocol>("InstallProtocol", new InstallProtocolFactory(), new InstallProtocolWriter());
		// Two separate tasks keep the frames of each application reset apart; after execution,
		// their getFrameResults supply the decoded frames.
		final MbusReadAllFrames readCfg = new MbusReadAllFrames(getConfigurationAppReset());
		final MbusReadAllFrames readData = new MbusReadAllFrames(getDataAppReset());
		InstallProtocol ip = new InstallProtocol();
		TaskStatus cfgStatus = TaskStatus.UNDONE;
		TaskStatus dataStatus = TaskStatus.UNDONE;
		SavedBy sb = new SavedBy();
		sb.setSwName(swName);
		sb.setSwVersion(swVersion);
		ip.setSaveDate(new Date());
		ip.setSavedBy(sb);
		LOG.debug("file model done");
		// Called before the copy below, so any entries it places in properties also end up in the
		// XML properties.
		addHistoryRecordsToProperties(properties);
		LOG.debug("Properties done");
		// With null properties, the XML properties element is not set here.
		if (properties != null) {
			com.prividex.xmlfile.common.elements.Properties xmlProperties = new com.prividex.xmlfile.common.elements.Properties();
			for (String n : properties.stringPropertyNames()) {
				xmlProperties.addProperty(n, properties.getProperty(n));
			}
			ip.setProperties(xmlProperties);
		}
		LOG.debug("Properties set");
		Device dev = new Device();
		Data data = new Data();

		// ============================
		// READ DATA
		// ============================
		LOG.debug("read configuration");
		// The task status is logged but does not change the flow, so whatever frames were decoded
		// are still written.
		com.prividex.tasks.api.Tuple<TaskStatus, Map<String, IMbusRecord>> cfgRes = dataConn.executeMbusTask(readCfg);
		cfgStatus = cfgRes.getLeft();
		LOG.debug("read configuration with status " + cfgStatus.toString());

		LOG.debug("process configuration");
		FrameSet fs = new FrameSet();
		Properties allProp = new Properties();

		fs.setApplicationReset(getConfigurationAppReset());
		// Each decoded frame becomes one MbusBlock holding its records in order. Its preprocessed
		// properties are merged into allProp, where a later frame overwrites an equal key.
		for (DecodingResult dr : readCfg.getFrameResults()) {
			Properties prop = preProcessData(getConfigurationAppReset(), dr);
			MbusBlock frame = new MbusBlock();
			for (IMbusRecord mr : dr.getDecoded()) {
				frame.addMbusRecord(MbusRecord.fromOriginalMBus(mr));
			}
			fs.getFrames().add(frame);
			if (prop != null) {
				allProp.putAll(prop);
			}
		}
		data.addFrameSet(fs);

		LOG.debug("read data");
		com.prividex.tasks.api.Tuple<TaskStatus, Map<String, IMbusRecord>> billingRes = dataConn.executeMbusTask(readData);
		dataStatus = billingRes.getLeft();
		LOG.debug("read configuration with status " + dataStatus.toString());

		LOG.debug("process data");
		// A fresh FrameSet keeps data frames separate from configuration frames, but allProp is
		// still shared, so both reads feed one set of extra properties.
		fs = new FrameSet();
		fs.setApplicationReset(getDataAppReset());
		for (DecodingResult dr : readData.getFrameResults()) {
			Properties prop = preProcessData(getDataAppReset(), dr);
			MbusBlock frame = new MbusBlock();
			for (IMbusRecord mr : dr.getDecoded()) {
				frame.addMbusRecord(MbusRecord.fromOriginalMBus(mr));
			}
			fs.getFrames().add(frame);
			if (prop != null) {
				allProp.putAll(prop);
			}
		}
		data.addFrameSet(fs);

		dev.setData(data);
		ip.setDevice(dev);
		// postProcess runs before the collected unit properties and the power flag are added, so
		// it does not see them.
		postProcess(ip);
		for (Map.Entry<Object, Object> e : allProp.entrySet()) {
			ip.getProperties().addProperty(e.getKey().toString(), e.getValue().toString());
		}
		createMBusPowerProperty(ip);
		// The whole protocol is written into memory first, and the returned stream reads from that
		// byte array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.output(out, ip);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private void createMBusPowerProperty(InstallProtocol ip) {
		// Takes the error flags record from the data connection and feeds it to the wired M-Bus
		// power warning rule. The rule's Boolean result decides the stored value: "B0" when active
		// and "B1" otherwise.
		IMbusRecord supercomPErrorsRec = dataConn.getRecord("ErrorFlags-0-0-0-0");
		Boolean isActive = NotificationUtils.evaluateRule(new WarningRuleSupercomPWiredMbusPower(), Arrays.asList(supercomPErrorsRec))
				.getRight();
		ip.getProperties().addProperty(MBUS_POWER_KEY, isActive ? "B0" : "B1");
	}

	@Override
	protected Properties preProcessData(final int appReset, final DecodingResult dr) {
		Properties prop = new Properties();
		// Only frames read with the data reset are scanned; for any other reset, an empty
		// Properties is returned.
		if (SupercomPApplicationReset.DATA.getValue() == appReset) {
			for (IMbusRecord rec : dr.getDecoded()) {
				if (unitRecords.containsKey(rec.getKey().toString())) {
					String value = unitRecords.get(rec.getKey().toString());
					// The unit is the first raw VIB byte. As a Java byte it widens with its sign,
					// so a byte 0x85 is stored as Integer -123.
					prop.put(value, new Integer(((RawVibProvider) rec).getRawVib()[0]));
				}
			}
		}
		if (SupercomPApplicationReset.DATA.getValue() == appReset) {
			for (IMbusRecord rec : dr.getDecoded()) {
				if (pfUnitRecords.containsKey(rec.getKey().toString())) {
					String value = pfUnitRecords.get(rec.getKey().toString());
					// The pulse-factor unit is read as a short from the first two raw VIB bytes,
					// with ByteUtils.getShort's first argument set to false, and stored as an
					// Integer.
					prop.put(value, new Integer(ByteUtils.getShort(false, ((RawVibProvider) rec).getRawVib(), 0)));
				}
			}
		}
		return prop;
	}

	@Override
	public boolean hasPdfExport() {
		// Supercom P does not support any PDF view
		return false;
	}

	@Override
	public int getEstimatedTasksNumber() {
		// Always 2, matching the two read-all-frames tasks that readProtocol runs.
		return Arrays.asList(new SupercomPApplicationReset[] { SupercomPApplicationReset.CONFIGURAATION, SupercomPApplicationReset.DATA }).size();
	}

	/**
	 * Like getDeviceImageName, this throws UnsupportedOperationException, in line with
	 * hasPdfExport returning false.
	 */
	@Override
	public String getPdfTemplate() {
		// Supercom P does not support any PDF view
		throw new UnsupportedOperationException("PDF Export not supported");
	}

	@Override
	public String getDeviceImageName() {
		throw new UnsupportedOperationException("PDF Export not supported");
	}

	@Override
	public Map<String, String> processOnePageRecords(IMbusRecord mr, final Properties allProp) {
		// No one-page records are produced, and null is returned for every record.
		return null;
	}

	@Override
	public String getModelNumber() {
		return SUPERCOM_P_MODEL_NUMBER;
	}

}
