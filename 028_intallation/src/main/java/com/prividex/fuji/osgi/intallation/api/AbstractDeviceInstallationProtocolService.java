/*
 * Builds a device's installation protocol as an XML document and returns it as an in-memory
 * stream. readProtocol adds a header and the caller's properties, with recent history rows merged
 * in. It then runs two full M-Bus reads, configuration first and then data, through the shared
 * BufferedMBusDataConnection. Every decoded record goes both into a frame set and through
 * processOnePageRecords. activate must run first, since it sets the connection, history service,
 * translator and change support. Subclasses supply the two application-reset values and may hook
 * into pre-processing, extra records and post-processing. "Records" events from the connection are
 * passed on to listeners as "DataReady".
 */
package com.prividex.fuji.osgi.intallation.api;

import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.annotations.TranslationKey;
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
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.SavedBy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the installation protocol of a specific device.
 */
public abstract class AbstractDeviceInstallationProtocolService implements InstallationProtocolService {
    protected static final Logger LOG = LoggerFactory.getLogger(AbstractDeviceInstallationProtocolService.class);

    /**
     * These record names are looked up on dataConn: the manufacturer name by getMFG, and the other
     * two by getID.
     */
    public static final String MANUFACTURER_RECORD_NAME = "Manufacturer-0-0-0-0";

    public static final String FABRICATION_NUMBER_RECORD_NAME = "FabricationNumber-0-0-0-0";

    public static final String IDENTIFICATION_NUMBER_RECORD_NAME = "IdentificationNumber-0-0-0-0";

    /**
     * getTitle resolves this key through the translator, and readProtocol stores the result under
     * TITLE.
     */
    @TranslationKey("Installation Protocol")
    public static final String INSTALLATION_PROTOCOL = "key.installationProtocol";

    @TranslationKey("Customer")
    private final String Str_Customer = "Str_Customer";

    @TranslationKey("Address")
    private final String Str_AddressDetails = "Str_AddressDetails";

    @TranslationKey("Fabrication number")
    private final String Str_FabricationNumber_Installation = "Str_FabricationNumber_Installation";

    @TranslationKey("Manufacturing date")
    private final String Str_Manufacturing_Date = "Str_Manufacturing_Date";

    @TranslationKey("FW version")
    private final String Str_FW_Version = "Str_FW_Version";

    @TranslationKey("Device use duration")
    private final String Str_DeviceUseDuration = "Str_DeviceUseDuration";

    @TranslationKey("Battery type")
    private final String Str_BatteryType = "Str_BatteryType";

    @TranslationKey("Device date and time")
    private final String Str_DeviceDateAndTime = "Str_DeviceDateAndTime";

    @TranslationKey("Commissioning date")
    private final String Str_CommissionDate = "Str_CommissionDate";

    @TranslationKey("Operation mode")
    private final String Str_Operation_Mode = "Str_Operation_Mode";

    @TranslationKey("Encryption")
    private final String Str_Encryption = "Str_Encryption";

    @TranslationKey("Transmission mode")
    private final String Str_TransmissionMode = "Str_TransmissionMode";

    @TranslationKey("Transmission interval")
    private final String Str_Transmission_Intervals = "Str_Transmission_Intervals";

    /**
     * Stays null until activate runs, so listeners can only be added or removed after activation.
     */
    private PropertyChangeSupport pcs;
    /**
     * Runs both full read tasks in readProtocol and serves the single records read by getMFG and
     * getID.
     */
    private BufferedMBusDataConnection dataConn;

    private HistoryService<?> historyService;

    Translator translator;

    @SuppressWarnings("unused")
    public void activate(ComponentContext ctx, BufferedMBusDataConnection dataConn,
                         TranslatorFactoryService translatorFactory,
                         IStatusService statusService,
                         HistoryService<?> historyService,
                         ProgressService progressService) {
        this.dataConn = dataConn;
        this.historyService = historyService;
        translator = translatorFactory.getTranslator(AbstractDeviceInstallationProtocolService.class);
        // The change support must exist before this object registers with dataConn, because a
        // "Records" event arriving afterwards is forwarded through pcs.
        pcs = new PropertyChangeSupport(this);
        this.dataConn.addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the "Records" property is relayed; every other event from the connection is
        // ignored.
        if (evt.getPropertyName().equals("Records")) {
            // PropertyChangeSupport only drops an event when old and new values are equal and
            // non-null, so with both null every "Records" change reaches the listeners.
            pcs.firePropertyChange("DataReady", null, null);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    /**
     * The config application reset needed for device file import
     *
     * @return The xml mapped device configuration application reset
     */
    public abstract int getConfigurationAppReset();

    /**
     * The data application reset needed for device file import
     *
     * @return The xml mapped device data application reset
     */
    public abstract int getDataAppReset();

    /**
     * Allows pre-copy/process step for the specific device MBus data
     *
     * @param appreset The mapped data application reset
     * @param data The decoded data from the MBus device
     * @return enriched information for later import/view
     */
    protected Properties preProcessData(int appreset, DecodingResult data) {
        // The base hook adds nothing; readProtocol skips a null result, so a subclass returns a
        // non-null Properties only when it has values to add.
        return null;
    }

    /**
     * allows post-process step for the file
     *
     * @param protocol The generated model (import file)
     */
    protected void postProcess(InstallProtocol protocol) {}

    /**
     * Reads a installation protocol as xml file; all data records + some addition information
     * are read.
     * The structure and the process of mapping the device data will be done in the subclasses.
     *
     * @param swVersion The full software version
     *
     * @return InputStream of the xml file (import file)
     */
    @Override
    public InputStream readProtocol(String swName, String swVersion, Properties properties) {
        // The steps run in a fixed order: header, history and caller properties, configuration
        // read, data read, postProcess, merge of the collected one-page values, then serialization
        // to bytes.
        LOG.debug("readProtocol called");
        FileModel model = new FileModel("InstallProtocol",
                                        new InstallProtocolFactory(),
                                        new InstallProtocolWriter());

        // Each task object is created before it runs and is read again after dataConn executes it,
        // because its getFrameResults holds the decoded frames.
        MbusReadAllFrames readCfg = new MbusReadAllFrames(getConfigurationAppReset());
        MbusReadAllFrames readData = new MbusReadAllFrames(getDataAppReset());

        // create the installation protocol with at least the header
        InstallProtocol ip = new InstallProtocol();
        // Both statuses are only written to the debug log and do not change what goes into the
        // protocol.
        TaskStatus cfgStatus = TaskStatus.UNDONE;
        TaskStatus dataStatus = TaskStatus.UNDONE;

        SavedBy sb = new SavedBy();
        sb.setSwName(swName);
        sb.setSwVersion(swVersion);

        ip.setSaveDate(new Date());
        ip.setSavedBy(sb);
        LOG.debug("file model done");

        // History rows go in before the copy below so the XML properties include them; this call
        // expects properties to hold an Integer under NumberOfHistoryRecords.
        addHistoryRecordsToProperties(properties);
        LOG.debug("Properties done");

        // stringPropertyNames lists only entries whose key and value are both Strings, so other
        // entries in properties are not copied here.
        if (properties != null) {
            com.prividex.xmlfile.common.elements.Properties xProp
              = new com.prividex.xmlfile.common.elements.Properties();
            for (String n : properties.stringPropertyNames()) {
                xProp.addProperty(n, properties.getProperty(n));
            }
            ip.setProperties(xProp);
        }
        LOG.debug("Properties set");

        Device dev = new Device();
        Data data = new Data();

        LOG.debug("read configuration");
        // The configuration read runs before the data read, so records from both reads feed one
        // allProp table.
        Tuple<TaskStatus, Map<String, IMbusRecord>> cfgRes = dataConn.executeMbusTask(readCfg);
        cfgStatus = cfgRes.getLeft();
        LOG.debug("read configuration with status " + cfgStatus.toString());
        LOG.debug("process configuration");
        // allProp collects the one-page values from both reads. A later put overwrites an earlier
        // one for the same key: extra records, then title and subtitle, then each record's
        // entries, then the frame's preProcessData result.
        Properties allProp = new Properties();
        setExtraRecords(allProp);
        FrameSet fs = new FrameSet();
        allProp.put("SUBTITLE", getSubTitle());
        allProp.put("TITLE", getTitle());

        fs.setApplicationReset(getConfigurationAppReset());
        // Each decoded frame becomes one MbusBlock holding all its converted records. Each record
        // is also passed to processOnePageRecords together with the values gathered so far.
        for (DecodingResult dr : readCfg.getFrameResults()) {
            Properties prop = preProcessData(getConfigurationAppReset(), dr);
            MbusBlock frame =  new MbusBlock();
            for (IMbusRecord mr : dr.getDecoded()) {
                frame.addMbusRecord(MbusRecord.fromOriginalMBus(mr));
                Map<String, String> enumKey = processOnePageRecords(mr, allProp);
                if (enumKey != null && !enumKey.isEmpty()) {
                    for (String key : enumKey.keySet()) {
                        allProp.put(key, enumKey.get(key));
                    }
                }
            }
            fs.getFrames().add(frame);
            // The frame's pre-processed properties are merged after its records, so they override
            // any record value with the same key.
            if (prop != null) {
                allProp.putAll(prop);
            }
        }

        data.addFrameSet(fs);

        LOG.debug("read data");
        Tuple<TaskStatus, Map<String, IMbusRecord>> billingRes = dataConn.executeMbusTask(readData);
        dataStatus = billingRes.getLeft();
        LOG.debug("read configuration with status " + dataStatus.toString());
        LOG.debug("process data");
        // The data read builds a new frame set with the same per-frame steps as the configuration
        // read, tagged with the data application reset.
        fs = new FrameSet();
        fs.setApplicationReset(getDataAppReset());

        for (DecodingResult dr : readData.getFrameResults()) {
            Properties prop = preProcessData(getDataAppReset(), dr);
            MbusBlock frame =  new MbusBlock();
            for (IMbusRecord mr : dr.getDecoded()) {
                frame.addMbusRecord(MbusRecord.fromOriginalMBus(mr));
                Map<String, String> enumKey = processOnePageRecords(mr, allProp);
                if (enumKey != null && !enumKey.isEmpty()) {
                    for (String key : enumKey.keySet()) {
                        allProp.put(key, enumKey.get(key));
                    }
                }
            }
            fs.getFrames().add(frame);
            if (prop != null) {
                allProp.putAll(prop);
            }
        }
        data.addFrameSet(fs);

        dev.setData(data);
        ip.setDevice(dev);

        // postProcess sees the complete device data but runs before the one-page values are
        // merged, so those entries are added after it returns.
        postProcess(ip);

        for (Map.Entry<Object, Object> e : allProp.entrySet()) {
            // This relies on ip already holding a Properties element, which is set above from the
            // caller's non-null properties.
            ip.getProperties().addProperty(e.getKey().toString(), e.getValue().toString());
        }

        // The XML is written fully into memory, so the returned stream does not depend on the
        // connection or the model afterwards.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Model) model).output(out, ip);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Called in the read procedure to insert additional information before the frames of the mbus records
     * are processed
     *
     * @param allProp The Properties where the additional information must be inserted
     */
    protected void setExtraRecords(Properties allProp) {

    }

    /**
     * Keys in the shared properties table. History cells are stored as HistoryRow-<row>-<column>,
     * with column 0 the source and column 1 the date.
     */
    private final String NUMBER_HISTORY_ROWS = "NumberOfHistoryRecords";
    private final String HISTORY_ROW_KEY = "HistoryRow-";
    private final String HISTORY_SOURCE_KEY = "Source";
    private final String DATE_AND_TIME_KEY = "Date And Time";

    /**
     * Refilled from the history service on every call, including event entries; only the filtered
     * copy is written into the table.
     */
    private List<HistoryDisplayData<?>> historyRecords;

    /**
     * Insert history records in the properties table
     *
     * @param properties The properties table where the altered package from the history service are added
     */
    @SuppressWarnings("unlikely-arg-type")
    protected void addHistoryRecordsToProperties(Properties properties) {
        // For example, with NumberOfHistoryRecords 2 and three non-event rows, only the two newest
        // are written, as HistoryRow-0-* and HistoryRow-1-*, and HistoryRowsCount becomes "2". The
        // cast means the service passed to activate must also implement HistoryDisplayDataGateway.
        LOG.debug("addHistoryRecordsToProperties called");
        int numberOfHistoryRows = (Integer) properties.get(NUMBER_HISTORY_ROWS);
        // History is fetched again for each protocol, so it is never stale;
        // historyService must also implement HistoryDisplayDataGateway.
        this.historyRecords = new ArrayList<>(((HistoryDisplayDataGateway)this.historyService)
                        .fetchData());
        // Filtering works on a copy so historyRecords keeps the full list. Any source key
        // containing "event", in any case, is dropped.
        List<HistoryDisplayData<?>> displayDataList = new ArrayList<>(this.historyRecords);
        displayDataList.removeIf(h -> h.getSourceKey().toLowerCase().contains("event"));

        List<HistoryRowData> rowsData = new ArrayList<>();
        for (HistoryDisplayData<?> histData : displayDataList) {
            rowsData.addAll(histData.getRowDataList());
        }
        // Sorting by ascending date and then reversing puts the newest rows first, so the row
        // limit keeps the most recent ones.
        rowsData.sort((r1, r2) -> r1.date.compareTo(r2.date));
        Collections.reverse(rowsData);
        // The header is built from the same ordered rows with the same limit, so every value name
        // in the written rows has a column.
        int numberOfColumns = insertTableHeader(properties,rowsData,numberOfHistoryRows,true);
        int numberOfRowsInserted = 0;

        for (HistoryRowData data : rowsData) {
            if(numberOfRowsInserted >= numberOfHistoryRows) {
                break;
            }
            properties.put(HISTORY_ROW_KEY + numberOfRowsInserted + "-" + 0, data.getSource());
            properties.put(HISTORY_ROW_KEY + numberOfRowsInserted + "-" + 1, data.getDate());

            for (int j = 0; j < data.getValues().length; j++) {
                Object[] value = data.getValues()[j];
                // Each value is an Object pair of name and text. The loop finds the column whose
                // header name matches, starting at index 2 after source and date.
                for (int k = 2; k < numberOfColumns; k++) {
                    if (properties.get("HistoryColumnName-index-" + k).equals((String)value[0])) {
                        // An empty value text writes nothing, so that cell's key stays absent from
                        // the table.
                        if(!((String)value[1]).isEmpty()) {
                            properties.put(HISTORY_ROW_KEY + numberOfRowsInserted + "-" + k, value[1]);
                            break;
                        }
                    }
                }
            }

            numberOfRowsInserted++;
        }

        // The count is stored as a String and can be lower than the requested number when fewer
        // rows exist.
        properties.put("HistoryRowsCount", numberOfRowsInserted+"");
    }

    /**
     * Inserts the columns and their names in the properties table
     *
     * @param properties The properties table where the altered package from the history service are added
     * @param rowsData The collected records from the history service
     * @param numberOfRows The limit of rows that are inserted into the properties table
     * @param isHistory whether the history keys and the source column are used instead of the event keys
     * @return The number of columns that are inserted into the properties table
     */
    private int insertTableHeader(Properties properties,List<HistoryRowData> rowsData,int numberOfRows,boolean isHistory){
        // For example, with isHistory true and one row whose values are named Volume and Energy,
        // the columns are Source, Date And Time, Volume, Energy. HistoryColumnCount becomes "4"
        // and the names go to HistoryColumnName-index-0 to -3. With isHistory false, only the date
        // column is fixed, under the Event keys.
        List<String> columnNames = new ArrayList<>();
        int numberOfDefaultColumns = 1;

        String columnCountKey = "EventColumnCount";
        String columnNameKey = "EventColumnName";

         if (isHistory){
             columnNames.add(HISTORY_SOURCE_KEY);
             numberOfDefaultColumns = 2;
             columnCountKey = "HistoryColumnCount";
             columnNameKey = "HistoryColumnName";
         }
        columnNames.add(DATE_AND_TIME_KEY);

        int numberOfRowsInserted = 0;

        for (HistoryRowData data : rowsData) {
            if(numberOfRowsInserted >= numberOfRows) {
                break;
            }

            // j counts output columns past the fixed ones, so j minus numberOfDefaultColumns
            // indexes the row's values from 0. A new name is appended once, in first-seen order.
            for (int j = numberOfDefaultColumns; j < data.getValues().length + numberOfDefaultColumns; j++) {
                Object[] value = data.getValues()[j - numberOfDefaultColumns];

                if (!columnNames.contains((String)value[0])) {
                    columnNames.add((String)value[0]);
                }
            }
            numberOfRowsInserted++;
        }

        properties.put(columnCountKey, columnNames.size()+"");
        for (String columnName : columnNames) {
            // Names are unique in the list, so indexOf gives each name's position as its column
            // index.
            properties.put(columnNameKey  + "-index-" + columnNames.indexOf(columnName), columnName);
        }

        return columnNames.size();
    }

    /**
     * @see com.prividex.fuji.osgi.intallation.api.InstallationProtocolService#getMFG()
     */
    @Override
    public String getMFG() {
        return dataConn.getRecord(MANUFACTURER_RECORD_NAME).getValueAsString();
    }

    /**
     * @see com.prividex.fuji.osgi.intallation.api.InstallationProtocolService#getTitle()
     */
    @Override
    public String getTitle() {
        return translator.getString(INSTALLATION_PROTOCOL);
    }

    /**
     * @see com.prividex.fuji.osgi.intallation.api.InstallationProtocolService#getSubTitle()
     */
    @Override
    public String getSubTitle() {
        // The subtitle is the model number supplied by the concrete implementation.
        return getModelNumber();
    }

    /**
     * @see com.prividex.fuji.osgi.intallation.api.InstallationProtocolService#getID()
     */
    @Override
    public String getID() {
        IMbusRecord idRecord = dataConn.getRecord(FABRICATION_NUMBER_RECORD_NAME);
        // When no fabrication number record exists, the identification number record is used
        // instead.
        if (null == idRecord) {
            return dataConn.getRecord(IDENTIFICATION_NUMBER_RECORD_NAME).getValueAsString();
        }
        return idRecord.getValueAsString();
    }
}
