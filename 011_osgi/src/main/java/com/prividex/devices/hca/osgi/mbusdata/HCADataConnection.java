/*
 * Provides the HCA-specific buffered M-Bus connection that the device screens read from and write
 * to. Activation wraps the data service's current connection, installs the HCA encoder when the
 * connection accepts one, and applies access rights. It then reads the device on a background
 * thread, and disconnects with a notification unless that read ends DONE. Writes go through
 * createWriteTask, which addresses the device by fabrication number once it is known. cloneValues
 * writes old/new record sets and re-reads. Records are exposed by key through get. The component
 * is declared disabled, so it exists only while some component enables it under the name
 * "HCADataConnection".
 */
package com.prividex.devices.hca.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.EncodableConsumer;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.hca.HCAApplicationReset;
import com.prividex.tasks.hca.HCAClone;
import com.prividex.tasks.hca.HCAEncoder;
import com.prividex.tasks.hca.HCAWriteRecords;
import com.prividex.tasks.sontexradio.Prividex566Device;
import com.prividex.tasks.supercomp.SupercomPApplicationReset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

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
 * The connection is published under its own class and under BufferedMBusDataConnection, so
 * consumers may bind to either type. The name must equal the string other components pass to
 * enableComponent.
 */
@Component(service = { HCADataConnection.class, BufferedMBusDataConnection.class }, immediate = true, enabled = false, name = "HCADataConnection")
public class HCADataConnection extends BufferedMBusDataConnection implements MBusDataConnection,
        ParametrizedSupplier<IMbusRecord, String> {
    private final Logger LOG = LoggerFactory.getLogger(HCADataConnection.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    // This reference may be null whenever no access level service is present. writeDirect,
    // createWriteTask and fixAccessRight test for null and pass null access records in that case.
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
    private AccessLevelService accessLevelSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ProgressService progressService;

    // Created in activate; cloneValues uses it to turn the keys below into status texts.
    private Translator translator;

    // Set to true only for the span of a writeDirectNoDrop call and reset to false afterwards.
    private boolean noDropAccessRights = false;

    @TranslationKey("Write to device")
    private static final String KEY_WRITE_TO_DEVICE = "key.writetodevice";

    @TranslationKey("Re-read device")
    private static final String KEY_RE_READ_DEVICE = "key.rereaddevice";

    @TranslationKey("Write failed with exception")
    private static final String KEY_WRITE_FAILED_WITH_EXCEPTION = "key.writefailedwithexception";

    @SuppressWarnings("unused")
    @Activate
    public void activate(ComponentContext context) {
        translator = translatorFactory.getTranslator(this.getClass());
        // get the underlying data connection from the data service
        setDataConnection(dataSrv.getMBusDataConnection());

        // The HCA encoder is installed only when the underlying connection accepts one; otherwise
        // encoding is left to that connection.
        if (dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
            ((EncodableConsumer) dataSrv.getMBusDataConnection()).setEncodable(new HCAEncoder());
        }

        // Access rights are applied before the read thread starts, so the initial refresh runs
        // with the current access records.
        fixAccessRight();

        // The read runs on its own thread, so activate returns without waiting on device I/O.
        // Nothing joins this thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
                TaskStatus status = TaskStatus.UNDONE;
                String failureMessage = "Reading the device data failed";
                try {
                    // Two application resets are read in turn. The estimated task count comes from
                    // the array length, here 2, so the progress display matches.
                    Integer[] appResets = { HCAApplicationReset.CONFIGURATION.getValue(),
                            HCAApplicationReset.ALL.getValue() };
                    mainTask.setEstimatedTasksNumber(appResets.length);
                    progressService.registerMainTask(mainTask);
                    status = refresh(Arrays.asList(appResets));
                    // For each error, the text built so far plus "\n" + the exception + "\n\t" +
                    // the message key is passed to getString, and the result becomes the new
                    // message. With two errors, the final text therefore carries both entries
                    // after the base sentence.
                    if (getLastErrors() != null && !getLastErrors().isEmpty()) {
                        for (TaskError err : getLastErrors()) {
                            Translator t = translatorFactory.getTranslator(err.getClass());
                            failureMessage = t.getString(failureMessage.concat("\n" + err.getException())
                                    .concat("\n\t" + err.getMessageKey()));
                            LOG.debug("Failure message is : " + failureMessage);
                        }
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into "null". status is still
                    // UNDONE here, so the failure branch below runs.
                    failureMessage = failureMessage.concat("with exception ").concat(e.getClass().toString())
                            .concat(String.valueOf(e.getMessage()));
                }
                // Any result other than DONE, including UNDONE left by an exception, shows the
                // message and disconnects the data service.
                if (!TaskStatus.DONE.equals(status)) {
                    LOG.debug(failureMessage);
                    statusService.setNotification(failureMessage);
                    dataSrv.disconnect();
                }
                // The main task is unregistered whether the read succeeded or not.
                progressService.unregisterTask(mainTask);
            }

        });
        t.start();
    }

    public IStatusService getStatusService() {
        return statusService;
    }

    protected TranslatorFactoryService getTranslatorFactory() {
        return translatorFactory;
    }

    // An absent optional access level service gives null access records.
    public TaskStatus writeDirect(Collection<IMbusRecord> records) {
        return writeDirect(records, accessLevelSrv != null ? accessLevelSrv.getAccessLevelRecords(this) : null);
    }

    // This overload writes with the access records currently supplied by the access level service,
    // or null when there is none.
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
        return createWriteTask(recordsToWrite, accessLevelSrv != null ? accessLevelSrv.getAccessLevelRecords(this) : null);
    }

    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite, Collection<IMbusRecord> access) {
        HCAWriteRecords writeTask = new HCAWriteRecords(new HCAEncoder(this), recordsToWrite, access);
        Prividex566Device dev;
        // address the device by its fabrication number when it is already known
        if (getRecord("FabricationNumber-0-0-0-0") != null) {
            dev = new Prividex566Device(getRecord("FabricationNumber-0-0-0-0").getValueAsLong());
        } else {
            dev = new Prividex566Device();
        }
        writeTask.setDevice(dev);
        return writeTask;
    }

    // Wraps writeDirect so the flag reads true for that one write and false again afterwards.
    public TaskStatus writeDirectNoDrop(Collection<IMbusRecord> records) {
        noDropAccessRights = true;
        LOG.debug("Create with " + noDropAccessRights);
        TaskStatus status = writeDirect(records);
        noDropAccessRights = false;
        return status;
    }

    // Writes a single StartProcess-0-0-0-0 record holding cmd and reports the result under name.
    // For example, with name "Reset", ERROR gives the error "Reset failed" and CANCELLED gives the
    // warning "Reset cancelled". A status not named here, such as UNDONE, leaves only the
    // transient status.
    public void writeStartProcess(String name, int cmd) {
        statusService.setTransientStatus(name);
        TaskStatus status = writeDirectNoDrop(
                Arrays.asList((IMbusRecord) new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), cmd)));
        // DONE cannot equal any of the statuses in the chain below, so each call produces at most
        // one final message.
        if (TaskStatus.DONE.equals(status)) {
            statusService.setNotification(name + " done");
        }
        if (TaskStatus.ERROR.equals(status)) {
            statusService.setError(name + " failed");
        } else if (TaskStatus.TIMEOUT.equals(status)) {
            statusService.setError(name + " timed out");
        } else if (TaskStatus.CANCELLED.equals(status)) {
            statusService.setWarning(name + " cancelled");
        }
    }

    protected MBusDeviceTask createCloneTask(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords) {
        LOG.debug("Create with " + noDropAccessRights);
        return new HCAClone(oldRecords, newRecords, accessLevelSrv.getAccessLevelRecords(this));
    }

    // Progress moves in thirds: 1/3 before the clone, 2/3 after it, 3/3 after the re-read, then
    // back to 0. lastErrors ends up as the clone task's errors on success, or as one
    // SimpleTaskError wrapping the exception on failure.
    public void cloneValues(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords) {
        // clear last error
        lastErrors = null;

        // Access rights are refreshed before the clone, so it runs with the current access level.
        fixAccessRight();
        double totalSteps = 3;
        double currentStep = 1;
        Map<String, IMbusRecord> ret = null;
        LOG.debug("Start write, status service is " + statusService);
        statusService.setTransientStatus(translator.getString(KEY_WRITE_TO_DEVICE));
        statusService.setMainProgress(currentStep / totalSteps);
        try {
            HCAClone cloneTask = (HCAClone) createCloneTask(oldRecords, newRecords);
            ret = (Map) executeMbusTask(cloneTask).getRight();
            currentStep++;
            statusService.setMainProgress(currentStep / totalSteps);
            LOG.debug("Start refreshing values");
            statusService.setTransientStatus(translator.getString(KEY_RE_READ_DEVICE));
            // The device is re-read with its configuration and data application resets, so the
            // buffered records reflect what the clone wrote.
            refresh(Arrays.asList(SupercomPApplicationReset.CONFIGURAATION.getValue(),
                    SupercomPApplicationReset.DATA.getValue()));
            currentStep++;
            statusService.setMainProgress(currentStep / totalSteps);
            lastErrors = cloneTask.getErrors();
            statusService.setMainProgress(0);
            LOG.debug("Write done");
        } catch (Exception e) {
            statusService.setMainProgress(0);
            // A fresh list replaces any earlier value, so the exception is the only error
            // reported.
            lastErrors = new ArrayList<>();
            lastErrors.add(new SimpleTaskError(e, KEY_WRITE_FAILED_WITH_EXCEPTION));
        }
    }

    protected void fixAccessRight() {

        // Without an access level service, the access right is cleared to null rather than left at
        // an earlier value.
        if (accessLevelSrv != null) {
            Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
            setAccessRight(records);
        } else {
            setAccessRight(null);
        }
    }

    @Deactivate
    public void deactivate(ComponentContext context) {
        // Registrations are dropped before the underlying connection is detached.
        unregisterAll();
        setDataConnection(null);
    }

    // Re-reads with the same two application resets as the initial read in activate.
    public TaskStatus refresh() {

        Integer[] appResets = { HCAApplicationReset.CONFIGURATION.getValue(), HCAApplicationReset.ALL.getValue() };
        return refresh(Arrays.asList(appResets));
    }

    @Override
    public IMbusRecord get(String param) {

        return getRecord(param);
    }

    // This setter and unsetAccessLevelService let the access level service come and go while the
    // component stays active.
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
    public void setAccessLevelService(AccessLevelService service) {
        LOG.debug("Set AccessLevelService " + service);
        this.accessLevelSrv = service;
    }

    public void unsetAccessLevelService(AccessLevelService service) {
        LOG.debug("Unset AccessLevelService " + service);
        // The field is cleared only when the departing service is the one currently held, so
        // unbinding an old instance after a newer one was set keeps the newer one.
        if (service.equals(this.accessLevelSrv)) {
            this.accessLevelSrv = null;
        }
    }

}
