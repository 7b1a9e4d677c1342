package com.prividex.devices.slc.osgi.installationProtocol;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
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
import com.prividex.tasks.superlinkc.SuperlinkCApplicationReset;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.SavedBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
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
 * Installation protocol service for the Superlink C
 * <p>
 * It uses the generic install protocol implementation</p>
 */
@Component(service = InstallationProtocolService.class, 
        immediate = true, enabled = true, name = "SuperlinkCInstallationProtocolService")
public class SuperlinkCInstallationProtocolService extends AbstractDeviceInstallationProtocolService {

    protected static final Logger LOG = LoggerFactory.getLogger(SuperlinkCInstallationProtocolService.class);

    public static final String SUPERLINK_C_MODEL_NUMBER = "Superlink C";

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    // The data connection is used for executing the MBus tasks
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperlinkCDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService mbusData;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    @Activate
    public void activate(ComponentContext context) {
        // No service is passed for the fifth argument; the parent class receives null there.
        super.activate(context, dataConn, translatorFactory, statusService, null, progressService);
    }

    @Override
    public InputStream readProtocol(String swName, String swVersion, Properties properties) {
        LOG.debug("readProtocol called");
        // First we create the file model of the install protocol xml file
        FileModel model = new FileModel("InstallProtocol", new InstallProtocolFactory(), new InstallProtocolWriter());
        // The general Mbus task for reading all the data, also the configuration data
        MbusReadAllFrames readCfg = new MbusReadAllFrames(getConfigurationAppReset());
        MbusReadAllFrames readData = new MbusReadAllFrames(getDataAppReset());
        InstallProtocol ip = new InstallProtocol();
        // Status of the configuration and data reads
        TaskStatus cfgStatus = TaskStatus.UNDONE;
        TaskStatus dataStatus = TaskStatus.UNDONE;
        // Prepare a SavedBy object with the name and version of the calling software
        SavedBy sb = new SavedBy();
        sb.setSwName(swName);
        sb.setSwVersion(swVersion);
        ip.setSaveDate(new Date());
        ip.setSavedBy(sb);
        LOG.debug("file model done");
        // We copy the properties given by the caller
        if (properties != null) {
            com.prividex.xmlfile.common.elements.Properties xmlProperties = new com.prividex.xmlfile.common.elements.Properties();
            for (String n : properties.stringPropertyNames()) {
                xmlProperties.addProperty(n, properties.getProperty(n));
            }
            ip.setProperties(xmlProperties);
        }
        LOG.debug("Properties set");
        // The device object represents the data read from the other side of the wire
        Device dev = new Device();
        Data data = new Data();
        // Start the generic mbus read
        LOG.debug("read configuration");
        // The task status is logged but not checked; frames come from getFrameResults of the task
        // whatever the status.
        Tuple<TaskStatus, Map<String, IMbusRecord>> cfgRes = dataConn.executeMbusTask(readCfg);
        cfgStatus = cfgRes.getLeft();
        LOG.debug("read configuration with status " + cfgStatus.toString());
        LOG.debug("process configuration");
        // Store the read frames and collect the preprocessed properties
        FrameSet fs = new FrameSet();
        Properties allProp = new Properties();
        fs.setApplicationReset(getConfigurationAppReset());
        // Each decoded frame becomes one MbusBlock in the order read; preprocessed properties are
        // merged, and a later frame overwrites an equal key.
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
        // Start the generic mbus read
        LOG.debug("read data");
        Tuple<TaskStatus, Map<String, IMbusRecord>> billingRes = dataConn.executeMbusTask(readData);
        dataStatus = billingRes.getLeft();
        // The log text says configuration although this is the data read status.
        LOG.debug("read configuration with status " + dataStatus.toString());
        LOG.debug("process data");
        // Store the read frames and collect the preprocessed properties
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
        // Storage is done. Just the postprocessing to be done
        data.addFrameSet(fs);
        // We save the device and assign it to the model
        dev.setData(data);
        ip.setDevice(dev);
        // Properties collected from the frames are added after postProcess, so they are added last
        // and can replace values with the same key.
        postProcess(ip);
        for(Map.Entry<Object,Object> e : allProp.entrySet()){
            ip.getProperties().addProperty(e.getKey().toString(), e.getValue().toString());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Model) model).output(out, ip);
        // The whole document is held in memory; the caller receives a stream over that byte copy.
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public int getConfigurationAppReset() {
        // return the application reset for the first executed task of the configuration read
        return SuperlinkCApplicationReset.ALL.getValue();
    }

    @Override
    public int getDataAppReset() {
        // return the application reset for the first executed task
        return SuperlinkCApplicationReset.ALL.getValue();
    }

    @Override
    public boolean hasPdfExport() {
        // PDF export is not supported
        return false;
    }

    @Override
    public String getPdfTemplate() {
        throw new UnsupportedOperationException("PDF Export not supported");
    }

    @Override
    public int getEstimatedTasksNumber() {
        // Always 1: a list of one application reset value.
        return Arrays.asList(SuperlinkCApplicationReset.ALL.getValue()).size();
    }

    /**
     * Image name is only used for PDF export, which this device does not support.
     */
    @Override
    public String getDeviceImageName() {
        throw new UnsupportedOperationException("PDF Export not supported");
    }

    @Override
    public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp) {
        // No one-page records; callers get null, not an empty map.
        return null;
    }

    @Override
    public String getModelNumber() {
        return SUPERLINK_C_MODEL_NUMBER;
    }
}
