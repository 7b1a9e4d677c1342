/*
 * Builds the installation protocol for a Supercal 731 device as an OSGi component and returns it
 * as a serialized stream. readProtocol first fills the caller's Properties with report tables:
 * history, datalogs, tariffs, custom and default frames, events, metering, input/output and PLA
 * outputs. Most tables are written as "<Prefix>Row-<row>-<column>" entries plus a count entry. It
 * then runs three M-Bus read tasks on the data connection, copies the string properties and the
 * decoded frames into an InstallProtocol model, and serializes that model into memory. The
 * historyRecords field is shared state: readProtocol clears it, and whichever history method runs
 * first fills it. Because readProtocol is synchronized, concurrent calls cannot interleave on that
 * cache.
 */
package com.prividex.fuji.osgi.installationProtocol.impl;

import com.prividex.fuji.osgi.datalog.api.DatalogService;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.api.DefaultFrameService;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinitionImpl;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.tariffs.api.TariffsInfoService;
import com.prividex.fuji.osgi.tariffs.impl.Sc5PlaTariffConfigurator;
import com.prividex.fuji.osgi.tariffs.impl.Sc5TariffConfigurator;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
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
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;
import com.prividex.tasks.supercal5.Supercal5FrameSelectInterface;
import com.prividex.tasks.supercal5.Supercal5Frames;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.SavedBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service reads the protocol for device
 * Supercal 731
 **/
@Component(service = InstallationProtocolService.class, immediate = true,  
	enabled = true, name = "InstallationProtocol731Service")
public class InstallationProtocol731Service extends AbstractDeviceInstallationProtocolService{

	/** logging object */
	protected static final Logger LOG = LoggerFactory.getLogger(InstallationProtocol731Service.class);

	/**
	 * Model name returned by getModelNumber.
	 */
	public static final String SUPERCAL_5_MODEL_NAME = "Supercal 5";

	/**
	 * Mandatory static references are bound before activation, and the component is deactivated
	 * and reactivated if a bound service is replaced, so these fields stay non-null while it is
	 * active.
	 */
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)
	private IStatusService statusService;

	/**
	 * Runs the three M-Bus read tasks in readProtocol and is the data source for the metering and
	 * input/output helpers.
	 */
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)
	private Supercal731DataConnection dataConn;

	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)
	private MBusDataService mbusData;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC
			)
	TranslatorFactoryService translatorFactory;
	
	/**
	 * Passed only to InputOutputDataInstallProtocol when building the input/output table.
	 */
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC
			)
	HwModuleService<Sc5HwModule> hwModuleService;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)
	private ProgressService progressService;
	
	Translator translator;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC
			)
	private HistoryService historyService;
	
	/**
	 * Snapshot of history data shared by addHistoryRecordsToProperties and
	 * addEventRecordsToProperties; it is reset to null at the start of every readProtocol call.
	 */
	private List<HistoryDisplayData> historyRecords;
	
	@Activate
	public void activate(ComponentContext context) {
		// The injected references are handed to the base class here, since static references are
		// already bound when @Activate runs.
		super.activate(context, dataConn, translatorFactory, statusService, historyService, progressService);		
	}
	
	/**
	 * Implementation for method:
	 * Read protocol
	 * @return InputStream - with the serialized install protocol
	 */
	@Override
	public synchronized InputStream readProtocol(String swName, String swVersion, Properties properties) {
		
		LOG.debug("readProtocol called");
		// The factory and writer given here are what model.output uses at the end to serialize the
		// InstallProtocol.
		FileModel model = new FileModel("InstallProtocol", new InstallProtocolFactory(), new InstallProtocolWriter());
		
		/** Define/Adjust app reset values in {@link Supercal5ApplicationReset} */
		MbusReadAllFrames readCfg = new MbusReadAllFrames(getConfigurationAppReset());
		MbusReadAllFrames readBilling = new MbusReadAllFrames(Supercal5ApplicationReset.BILLING.getValue());
		// Modules read uses the three-argument constructor with null and 1, unlike the other two
		// reads.
		MbusReadAllFrames readModules = new MbusReadAllFrames(Supercal5ApplicationReset.MODULES.getValue(), null, 1);
		InstallProtocol ip = new InstallProtocol();
		
		// The statuses start as UNDONE and are overwritten by each task result; they are only
		// logged and do not stop the frame sets from being built.
		TaskStatus cfgStatus = TaskStatus.UNDONE;
		TaskStatus billingStatus = TaskStatus.UNDONE;
		TaskStatus modulesStatus = TaskStatus.UNDONE;
		
		// Both helpers read from dataConn; their value maps are merged into properties by
		// getMeteringData and getInputOutputData.
		MeteringDataInstallationProtocol meeteringData = new MeteringDataInstallationProtocol(dataConn);
		InputOutputDataInstallProtocol inputOutputData = new InputOutputDataInstallProtocol(dataConn, translatorFactory, unitService, hwModuleService);
		
		// Records the calling software's name and version in the protocol header.
		SavedBy sb = new SavedBy();
		sb.setSwName(swName);
		sb.setSwVersion(swVersion);
		
		ip.setSaveDate(new Date());
		ip.setSavedBy(sb);
		
		LOG.debug("file model done");
		
		// Clearing the cache makes each call fetch fresh history; without it a later call would
		// reuse the previous call's snapshot.
		historyRecords = null;
		addHistoryRecordsToProperties(properties);
		
		// All these steps write into the same Properties, so a key written later, for example
		// through the putAll merges, replaces an earlier value with the same key.
		addDatalogToPDF(properties);
		addTariffToPDF(properties);
		addCustomFrameToPDF(properties);
		addDefaultFrameToPDF(properties);
		addEventRecordsToProperties(properties);
		getMeteringData(meeteringData, properties);
		getInputOutputData(inputOutputData, properties);
		LOG.debug("Properties done");
		addPlaOutputToPDF(properties);
		
		// stringPropertyNames returns only entries whose key and value are both Strings, so
		// non-String values such as the Integer row limit are not copied into the XML properties.
		if(properties != null) {
			com.prividex.xmlfile.common.elements.Properties xmlProperties = new com.prividex.xmlfile.common.elements.Properties();
			for(String n : properties.stringPropertyNames()) {
				xmlProperties.addProperty(n, properties.getProperty(n));
			}
			ip.setProperties(xmlProperties);
		}
		LOG.debug("Properties set");
		
		Device dev = new Device();
		Data data = new Data();
		
		LOG.debug("read configuration");
		// The returned record map is not used; the frames are taken afterwards from the task
		// object itself through getFrameResults.
		Tuple<TaskStatus, Map<String, IMbusRecord>> cfgRes = dataConn.executeMbusTask(readCfg);
		cfgStatus = cfgRes.getLeft();
		LOG.debug("read configuration with status "+cfgStatus.toString());
		LOG.debug("process configuration");
		FrameSet fs = extractFrameSet(readCfg);
		
		// Tagging each frame set with its application reset identifies which read group the frames
		// came from.
		fs.setApplicationReset(getConfigurationAppReset());
		data.addFrameSet(fs);
		
		LOG.debug("read billing");
		Tuple<TaskStatus, Map<String, IMbusRecord>> billingRes = dataConn.executeMbusTask(readBilling);
		billingStatus = billingRes.getLeft();
		LOG.debug("read billing with status "+billingStatus.toString());
		LOG.debug("process billing");
		fs = extractFrameSet(readBilling);
		fs.setApplicationReset(Supercal5ApplicationReset.BILLING.getValue());
		data.addFrameSet(fs);
		
		LOG.debug("read modules");
		Tuple<TaskStatus, Map<String, IMbusRecord>> moduleRes = dataConn.executeMbusTask(readModules);
		modulesStatus = moduleRes.getLeft();
		LOG.debug("read modules with status "+modulesStatus.toString());
		LOG.debug("process modules");
		fs = extractFrameSet(readModules);
		fs.setApplicationReset(Supercal5ApplicationReset.MODULES.getValue());
		data.addFrameSet(fs);
		
		dev.setData(data);
		ip.setDevice(dev);
		
		// Serialization happens fully in memory, and the caller gets a stream over the finished
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.output(out, ip);
		
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Turns each decoded frame of a finished read task into one MbusBlock, keeping frame order and
	 * converting every record with MbusRecord.fromOriginalMBus. A task with no frame results gives
	 * an empty FrameSet. It is used for all three reads, despite the parameter name.
	 */
	private FrameSet extractFrameSet(MbusReadAllFrames readCfg) {
		FrameSet fs = new FrameSet();
		MbusBlock frame;
		for(DecodingResult dr : readCfg.getFrameResults()) {
			frame = new MbusBlock();
			for(IMbusRecord mr : dr.getDecoded())
				frame.addMbusRecord(MbusRecord.fromOriginalMBus(mr));
			fs.getFrames().add(frame);
		}
		return fs;
	}
	
	/**
	 * NumberOfHistoryRecords is an input the caller puts in properties; history cells are written
	 * as "HistoryRow-<row>-<column>".
	 */
	private final String NUMBER_HISTORY_ROWS = "NumberOfHistoryRecords";
	private final String HISTORY_ROW_KEY = "HistoryRow-";
	private final String HISTORY_SOURCE_KEY = "Source";
	private final String DATE_AND_TIME_KEY = "Date And Time";
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)	
	private DatalogService datalogService;
	
	/**
	 * Builds the history table, newest first, limited to the Integer the caller stored under
	 * NumberOfHistoryRecords. That entry must be present as an Integer: the cast and unboxing fail
	 * on a missing or String value. Sources whose key contains "event" are left out here because
	 * they form the event table. Undated rows are also dropped. Example: a limit of 2 with five
	 * dated rows writes rows 0 and 1 from the two newest and sets HistoryRowsCount to "2".
	 */
	protected void addHistoryRecordsToProperties(Properties properties) {
		LOG.debug("addHistoryRecordsToProperties called");
		int numberOfHistoryRows = (Integer)properties.get(NUMBER_HISTORY_ROWS);
		int numberOfRowsInserted = 0;
		// With a limit of zero or less, no history is fetched, no header is written and the count
		// is "0".
		if (numberOfHistoryRows > 0) {
			if (historyRecords == null) {
				// Fetched once per readProtocol call and kept in the field, so the event table
				// reuses the same snapshot; addEventRecordsToProperties
				// shares this cache.
				historyRecords = new ArrayList<>(((HistoryDisplayDataGateway) historyService).fetchData());
			}
			
			// clone history records
			List<HistoryDisplayData> displayDataList = new ArrayList<>(historyRecords);
			// remove event sources
			displayDataList.removeIf(h -> h.getSourceKey().toLowerCase().contains("event"));
			List<HistoryRowData> rowsData = new ArrayList<>();
			// Rows without a date are dropped here, so the sort and the loop below only see dated
			// rows.
			Predicate<HistoryRowData> streamsPredicate = item -> item.date != null;
			// extract matching HistoryRowData and add to rowsData
			for (HistoryDisplayData<?> histData : displayDataList) {
				rowsData.addAll(histData.getRowDataList().stream().filter(streamsPredicate).collect(Collectors.toList()));
			}
			// sort rows by date
			rowsData.sort((r1, r2) -> {
				if (r1.date != null && r2.date != null) {
						return r1.date.compareTo(r2.date);
				} else {
					return 1;
				}
			});
			Collections.reverse(rowsData);
			
            // The header scan uses the same row limit, so columns come only from rows that can be
            // written. Columns 0 and 1 are Source and Date And Time; value names start at column
            // 2.
            int numberOfColumns = insertTableHeader(properties, rowsData, numberOfHistoryRows, true);

            for (HistoryRowData data : rowsData) {
				if (numberOfRowsInserted >= numberOfHistoryRows) break;
                if (data.getDate() == null) {
					continue;
				}
				// Column 0 gets the source and column 1 gets the date with its date-time separator
				// 'T' replaced by a space.
				properties.put(HISTORY_ROW_KEY + numberOfRowsInserted + "-" + 0, data.getSource());
				properties.put(HISTORY_ROW_KEY + numberOfRowsInserted + "-" + 1, data.getDate().replace("T", " "));
                // Each value is a [name, text] pair. It goes into the column whose header name
                // equals the name, searching from column 2. An empty text leaves that cell unset.
                for (int j = 0; j < data.getValues().length; j++) {
                    Object[] value = data.getValues()[j];
					for (int k = 2; k < numberOfColumns; k++) {
						if (properties.get("HistoryColumnName-index-" + k).equals((String) value[0])) {
                            if (!((String)value[1]).isEmpty()) {
								properties.put(HISTORY_ROW_KEY + numberOfRowsInserted + "-" + k, value[1]);
								break;
							}
                        }
                    }
				}
				numberOfRowsInserted++;
	        }
        }
		// The count is stored as a String, as are the other count entries; it equals the number of
		// rows actually written.
		properties.put("HistoryRowsCount", numberOfRowsInserted + "");
	}

	/**
	 * Adds header to property map	
	 * @param properties property map to add to
	 * @param rowsData data of elements
	 * @param numberOfRows total number of rows
	 * @param isHistory flag to distinguish between history table and event records
	 * @return number of columns added
	 */
	private int insertTableHeader(Properties properties, List<HistoryRowData> rowsData, int numberOfRows, boolean isHistory) {
		// History tables start with the columns Source and Date And Time, and event tables with
		// Date And Time only. The default count tells where value-name columns begin.
		List<String> columnNames = new ArrayList<>();
		int numberOfDefaultColumns = 1;
        String columnCountKey = "EventColumnCount";
		String columnNameKey = "EventColumnName";
        if (isHistory) {
			columnNames.add(HISTORY_SOURCE_KEY);
			numberOfDefaultColumns = 2;
            columnCountKey = "HistoryColumnCount";
			columnNameKey = "HistoryColumnName";
        }
        columnNames.add(DATE_AND_TIME_KEY);
		
		int numberOfRowsInserted = 0;
		for (HistoryRowData data : rowsData) {
			if (numberOfRowsInserted >= numberOfRows) break;
			// j is offset by the default column count only to index getValues from 0; each row's
			// value names are added in the order first seen, and duplicates are skipped.
			for (int j = numberOfDefaultColumns; j < data.getValues().length + numberOfDefaultColumns; j++) {
				Object[] value = data.getValues()[j - numberOfDefaultColumns];
				if (!columnNames.contains((String) value[0])) {
					columnNames.add((String) value[0]);
				}
			}
			numberOfRowsInserted++;
		}
        // Example: history rows with names [Flow, Energy] and [Energy, Power] give Source, Date
        // And Time, Flow, Energy, Power. That is a count of 5, with name keys at index 0 to 4.
        properties.put(columnCountKey, columnNames.size() + "");
		for (String columnName : columnNames) {
            // indexOf gives the right index because the list holds no duplicates.
            properties.put(columnNameKey + "-index-" + columnNames.indexOf(columnName), columnName);
		}
			// Callers use this size as the upper bound when matching value names to columns.
			return columnNames.size();
	}
	
	
	private final String DATALOG_ROW_KEY = "DatalogRow-";
	
	@Reference(
		cardinality = ReferenceCardinality.MANDATORY, 
		policy = ReferencePolicy.STATIC
	)	
	private PlaServiceSc5 plaService;
	
	/**
	 * Writes one row per datalog item that is a Datalog and has selected values. Each row has six
	 * columns: type, storage count, storage period, next storage, recorded values total memory and
	 * selected values bitmask list. Only written datalogs advance i, so rows are numbered 0 to
	 * DatalogCount-1 with no gaps.
	 */
	private void addDatalogToPDF(Properties properties) {
		LOG.debug("addDatalogToPDF called");
		List<DetailsItem<Datalog>> dataLogList = datalogService.getItems();
		
		int i = 0;
		
		for(DetailsItem<Datalog> datalogDetails : dataLogList) {
			if (datalogDetails instanceof Datalog) {
				Datalog datalog = (Datalog) datalogDetails;
				if(datalog.getSelectedValues() > 0) { // write only not empty datalogs
					properties.put(DATALOG_ROW_KEY + i + "-" + 0, datalog.getType() + "");
					properties.put(DATALOG_ROW_KEY + i + "-" + 1, datalog.getStorageCount() + "");
					properties.put(DATALOG_ROW_KEY + i + "-" + 2, datalog.getStoragePeriod() + "");
					properties.put(DATALOG_ROW_KEY + i + "-" + 3, datalog.getNextStorage() + "");
					properties.put(DATALOG_ROW_KEY + i + "-" + 4, datalog.getRecordedValuesTotalMemory() + "");
					properties.put(DATALOG_ROW_KEY + i + "-" + 5, datalog.getSelectedValuesBitmaskList() + "");
					i++;
				}
			}
		}
		properties.put("DatalogCount", i + "");
	}
	
	private final String PLA_OUT_KEY = "PlaOut-";
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)	
	private TariffsInfoService<Tariff> tariffService;
	
	/**
	 * Writes one row per Supercal5PlaOutput constant, in declaration order. The columns are its
	 * name, its integer value, its type name and the configuration string from plaService.
	 * PlaOutCount therefore equals the number of constants.
	 */
	private void addPlaOutputToPDF(Properties properties) {
		LOG.debug("addPlaOutputToPDF called");
		int i = 0;
		
		for(Supercal5PlaOutput plaOutput : Supercal5PlaOutput.values()) {
			properties.put(PLA_OUT_KEY + i + "-" + 0, plaOutput.name());
			properties.put(PLA_OUT_KEY + i + "-" + 1, plaOutput.getIntegerValue().toString());
			properties.put(PLA_OUT_KEY + i + "-" + 2, plaOutput.getType().name());
			// The configuration string must not be null, because Properties, being a Hashtable,
			// rejects null values.
			String cfg = plaService.getOutputConfigString(plaOutput);
			properties.put(PLA_OUT_KEY + i + "-" + 3, cfg);
			i++;
		}
		properties.put("PlaOutCount", i + "");
	}
	
	private final String TARIFF_ROW_KEY = "TariffRow-";
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC
			)	
	private DatasetService datasetService;
	
	/**
	 * Writes one row per tariff with an Sc5 or Sc5 PLA configurator: name, then energy and volume
	 * totalizers as "value unit". For example, 12.5 and kWh give "12.5 kWh". The name is written
	 * before the type check, and i grows only on a match. A tariff with another configurator
	 * leaves its name at an index that the next tariff then overwrites.
	 */
	private void addTariffToPDF(Properties properties) {
		LOG.debug("addTariffToPDF called");
		List<DetailsItem<Tariff>> tariffList = tariffService.getItems();
		
		int i = 0;
		
		String energyTotaliser;
		String volumeTotaliser;
		
		for(DetailsItem<Tariff> tariffDetails : tariffList) {
			properties.put(TARIFF_ROW_KEY + i + "-" + 0, tariffDetails.getName() + "");
			if (tariffDetails.getCurrentConfigurator() instanceof Sc5TariffConfigurator) {
				Sc5TariffConfigurator config = (Sc5TariffConfigurator) tariffDetails.getCurrentConfigurator();
				energyTotaliser = config.getEnergyTotalizer().getValue() + " " + config.getEnergyTotalizer().getUnit();
				properties.put(TARIFF_ROW_KEY + i + "-" + 1, energyTotaliser + "");
				volumeTotaliser = config.getVolumeTotalizer().getValue() + " " + config.getVolumeTotalizer().getUnit();
				properties.put(TARIFF_ROW_KEY + i + "-" + 2, volumeTotaliser + "");
				i++;
			} else if (tariffDetails.getCurrentConfigurator() instanceof Sc5PlaTariffConfigurator) {
				Sc5PlaTariffConfigurator config = (Sc5PlaTariffConfigurator) tariffDetails.getCurrentConfigurator();;
				energyTotaliser = config.getEnergyTotalizer().getValue() + " " + config.getEnergyTotalizer().getUnit();
				properties.put(TARIFF_ROW_KEY + i + "-" + 1, energyTotaliser + "");
				volumeTotaliser = config.getVolumeTotalizer().getValue() + " " + config.getVolumeTotalizer().getUnit();
				properties.put(TARIFF_ROW_KEY + i + "-" + 2, volumeTotaliser + "");
				i++;
			}
		}
		properties.put("TariffCount", i + "");
	}
	
	private final String CUSTOM_FRAME_ROW_KEY = "CustomFrameRow-";
	
	@Reference(
		cardinality = ReferenceCardinality.MANDATORY, 
		policy = ReferencePolicy.STATIC
	)	
	private DefaultFrameService<Supercal5FrameSelectInterface, Supercal5Frames> defaultFrameService;
	 
	/**
	 * Writes one row per custom frame, keyed by the frame's ID rather than its position. Column 0
	 * is the frame name, or "Custom Frame <ID>" when no name is set. The following columns are the
	 * translated names of its enum records. A single translator is created from the class of the
	 * first enum record seen and reused for all later records and frames. Non-enum records are
	 * ignored.
	 */
	private void addCustomFrameToPDF(Properties properties) {
		LOG.debug("addCustomFrameToPDF called");
		List<CustomFrame> list = datasetService.readDeviceCustomFrames();
		Translator customTranslator = null;
		LOG.debug("addCustomFrameToPDF readDeviceData complete with list of {}", list.size());
		for(CustomFrame customFrame : list) {
			LOG.debug("addCustomFrameToPDF process " + customFrame);
			// Column 0 holds the name, so record columns start at 1 and the element count is i-1.
			int i = 1;
			// only add records whose translation is set
			properties.put(CUSTOM_FRAME_ROW_KEY + customFrame.getID() + "-" + 0, customFrame.getCustomFrameName() != null ? customFrame.getCustomFrameName() + "" : "Custom Frame " + customFrame.getID());
			LOG.debug("addCustomFrameToPDF {} records to process ", customFrame.getFrames().size());
			for (Object r : customFrame.getFrames()) {
				LOG.debug("addCustomFrameToPDF process record " + r);
				if(r instanceof Enum) {
					Enum record = (Enum)r;
					if(customTranslator == null) {
						customTranslator = translatorFactory.getTranslator(r.getClass());
					}
					// Example: three enum records where one translation contains "***" give
					// columns 1 and 2, and CustomFrameElementCount "2".
					if(!customTranslator.getString(record).contains("***")) {
						properties.put(CUSTOM_FRAME_ROW_KEY + customFrame.getID() + "-" + i, customTranslator.getString(record) + "");
						i++;
					}
				}
			}
			LOG.debug("addCustomFrameToPDF records done");
			properties.put("CustomFrameElementCount-" + customFrame.getID(), (i-1) + "");
		}
		// CustomFrameCount counts every custom frame, including frames that produced no record
		// columns.
		properties.put("CustomFrameCount", list.size() + "");
	}
	
	private final String DEFAULT_FRAME_ROW_KEY = "DefaultFrameRow-";
	
	/**
	 * Writes the default frames whose interface has a non-empty UI string and is not MODULE2 or
	 * RADIO. Accepted frames are numbered densely from 1. Column 0 is the interface UI string, and
	 * the following columns are the non-empty frame names. DefaultFrameCount is rewritten after
	 * each list entry, so it ends as the number of accepted frames; with an empty list it is not
	 * written at all.
	 */
	private void addDefaultFrameToPDF(Properties properties) {
		LOG.debug("addDefaultFrameToPDF called");
		List<DefaultFrame<Supercal5FrameSelectInterface, Supercal5Frames>> list = defaultFrameService.readDeviceData();
		// Numbering starts at 1 and i is incremented after each written frame.
		int i = 1;
		Translator t = null;
		for(DefaultFrame defaultFrame : list) {
			int j = 1;
			t = translatorFactory.getTranslator(defaultFrame.getClass());
			// only add frames which are set
			if(!getUiString(defaultFrame.getInterface()).isEmpty() && !defaultFrame.getInterface().toString().equals("MODULE2") && !defaultFrame.getInterface().toString().equals("RADIO")) {
				String ret = getUiString(defaultFrame.getInterface());
				properties.put(DEFAULT_FRAME_ROW_KEY + i + "-" + 0, defaultFrame.getInterface().name() != null ? ret + "" : "Default Frame ");
				// Each frame name starts as its enum name. When a translator exists for the
				// definition's class, it is replaced by getUiString, which translates only
				// ITranslateableEnum values.
				for (FrameDefinitionImpl frame : (Collection<FrameDefinitionImpl>)defaultFrame.getFrames()) {
					String frameName = frame.getFrame().name();
					t = translatorFactory.getTranslator(frame.getClass());
					if(t != null) {
						frameName = getUiString(frame.getFrame());
					}
					if(!frameName.isEmpty()) {
						properties.put(DEFAULT_FRAME_ROW_KEY + i + "-" + j, frameName + "");
						j++;
					}
				}
				// For example, an interface with four frames, one of them with an empty name, ends
				// with j at 4 and element count "3".
				properties.put("DefaultFrameElementCount-" + i, (j-1) + "");
				i++;
			}
			properties.put("DefaultFrameCount", (i-1) + "");
		}
	}
	
	/**
	 * Gives "<null value>" for null. Values whose class implements ITranslateableEnum are
	 * translated with a translator for that class. All other values give their toString. The Enum
	 * cast requires such values to be enum constants.
	 */
	private String getUiString(Object frame) {
		
		if(frame == null) {
			return "<null value>";
		}
		
		String ret = frame.toString();
		if(ITranslateableEnum.class.isAssignableFrom(frame.getClass())) {
			Translator t = translatorFactory.getTranslator(frame.getClass());
			ret = t.getString((Enum)frame);
		}
		return ret;
	}
	
	private final String NUMBER_EVENT_ROWS = "NumberOfEventRecords";
	/**
	 * Event cells are written as "EventRow-<row>-<column>".
	 */
	private final String EVENT_ROW_KEY = "EventRow-";
	
	/**
	 * Used only when building the input/output helper in readProtocol.
	 */
	@Reference(
		cardinality = ReferenceCardinality.MANDATORY, 
		policy = ReferencePolicy.STATIC
	)	
	FxUnitService unitService;
	
	
	/**
	 * Builds the event table from history sources whose key contains "event", the complement of
	 * the history table. Unlike history, it has no row limit: every dated event row is written,
	 * newest first. There is a single default column, Date And Time, at index 0, and value columns
	 * start at 1. The shared cache is fetched here only if the history step did not fetch it.
	 */
	private void addEventRecordsToProperties(Properties properties) {
		LOG.debug("addEventRecordsToProperties called");
		
		// request all available history records
		if (historyRecords == null) {
			historyRecords = new ArrayList<>(((HistoryDisplayDataGateway) historyService).fetchData());
		}

		// clone history records
		List<HistoryDisplayData> displayDataList = new ArrayList<>(historyRecords);
		// remove all records != Events
		displayDataList.removeIf(h -> !h.getSourceKey().toLowerCase().contains("event"));
		List<HistoryRowData> rowsData = new ArrayList<>();
		for (HistoryDisplayData<?> histData : displayDataList) {
			rowsData.addAll(histData.getRowDataList().stream().filter(item -> item.date != null).collect(Collectors.toList()));
		}
		// sort rows by date
		rowsData.sort((r1, r2) -> r1.date.compareTo(r2.date));
		Collections.reverse(rowsData);
		
		// The header scan covers every event row, so each value name gets a column.
		int numberOfColumns = insertTableHeader(properties, rowsData, rowsData.size(), false);
		
        int numberOfRowsInserted = 0;
        for (HistoryRowData data : rowsData) {
		    // The date is written unchanged here, without the 'T' replacement used in the history
		    // table.
		    properties.put(EVENT_ROW_KEY + numberOfRowsInserted + "-" + 0, data.getDate());
		    for (int j = 0; j < data.getValues().length; j++) {
				Object[] value = data.getValues()[j];
				// The column search starts at 1 because the event table has only the date column
				// before the value names.
				for (int k = 1; k < numberOfColumns; k++) {
					if (properties.get("EventColumnName-index-" + k).equals((String) value[0])) {
                        if (!((String) value[1]).isEmpty()) {
							properties.put(EVENT_ROW_KEY + numberOfRowsInserted + "-" + k, value[1]);
							break;
						}
					}
            	}
			}
			 numberOfRowsInserted++;
		}
		properties.put("EventRowsCount", numberOfRowsInserted + "");
	}
	
	/**
	 *	Extracts Metering data into the Installation Protocol properties
	 *	
	 * @param data - source of the metering values
	 * @param properties - properties where data is stored 
	 */
    void getMeteringData(MeteringDataInstallationProtocol data, Properties properties) {
    	// Copies the helper's map into properties; any key already present is replaced.
    	properties.putAll(data.getMeteringValueMap());
    }
    
    /**
	 *	Extracts Input and Output data into the Installation Protocol properties
	 *	
	 * @param data - source of the input and output values
	 * @param properties - properties where data is stored 
	 */
    void getInputOutputData(InputOutputDataInstallProtocol data, Properties properties) {
    	// Copies the helper's map into properties; any key already present is replaced.
    	properties.putAll(data.getInputOutputValueMap());
    }

	/**
	 *	Define/Adjust what app reset is used for config task reset in {@link Supercal5ApplicationReset}
	 * @return Application reset ID from {@link Supercal5ApplicationReset}  
	 */
	@Override
	public int getConfigurationAppReset() {
		// This reset is used both for the configuration read task and as the tag of its frame set
		// in readProtocol.
		return Supercal5ApplicationReset.CONFIGURAATION.getValue();
	}


	/**
	 *	Define/Adjust what app reset is used for data task reset in {@link Supercal5ApplicationReset}
	 * @return Application reset ID from {@link Supercal5ApplicationReset}  
	 */
	@Override
	public int getDataAppReset() {
		return Supercal5ApplicationReset.ALL.getValue();
	}

	@Override
	public boolean hasPdfExport() {
		return true;
	}

	/**
	 *	Estimated tasks number: one per application reset read in {@link #readProtocol}
	 * @return Count of estimated tasks
	 */
	@Override
	public int getEstimatedTasksNumber() {
		// The list holds three resets, so this returns 3, matching the three executeMbusTask calls
		// in readProtocol.
		return Arrays.asList(Supercal5ApplicationReset.CONFIGURAATION,  Supercal5ApplicationReset.BILLING, Supercal5ApplicationReset.MODULES).size();
	}

	@Override
	public String getPdfTemplate() {
		return "/pdf-resources/fullProtocolTemplate/MainPdfTemplate.xsl";
	}

	@Override
	public String getDeviceImageName() {
		return "supercal731.png";
	}

	@Override
	public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp) {
		// This service maps no single-page records and always returns null.
		return null;
	}

	@Override
	public String getModelNumber() {
		return SUPERCAL_5_MODEL_NAME;
	}
}
