/*
 * Connects the SQ1 device model to the shared MBus data connection from MBusDataService, and adds
 * SQ1-specific reading, writing and cloning on top of the buffered base class. On activation it
 * installs an SQ1Encoder on the underlying connection when that connection accepts one, passes the
 * access-level records to the base class and starts a background read. Writes go through
 * createWriteTask, which builds an SQ1WriteRecords task from the current access records and the
 * noDropAccessRights flag that writeDirectNoDrop raises. cloneValues runs an SQ1Clone task, may
 * refresh afterwards, and leaves its outcome in lastErrors instead of throwing.
 */
package com.prividex.devices.sq1.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.DeviceReadException;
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
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.sontexradio.Superaqua1Device;
import com.prividex.tasks.sq1.SQ1ApplicationReset;
import com.prividex.tasks.sq1.SQ1Clone;
import com.prividex.tasks.sq1.SQ1Encoder;
import com.prividex.tasks.sq1.SQ1WriteRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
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
 * Declared disabled, so the component starts only when something enables it by the name
 * SQ1DataConnection, as SQ1Guard does on a CONNECTED event; once enabled it is offered under three
 * service types.
 */
@Component(service = { SQ1DataConnection.class, BufferedMBusDataConnection.class,
        StdInstallerPasswordConnection.class }, immediate = true, enabled = false, name = "SQ1DataConnection")
public class SQ1DataConnection extends BufferedMBusDataConnection
        implements MBusDataConnection, ParametrizedSupplier<IMbusRecord, String>, StdInstallerPasswordConnection {

    private final Logger LOG = LoggerFactory.getLogger(SQ1DataConnection.class);

    // Source of the shared data connection: activate wires it into the base class, and the
    // background read disconnects it when the read fails.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    // Optional, so it may be null; fixAccessRight and the write paths check for that, and the clone
    // path records an error if it is absent.
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
    private AccessLevelService accessLevelSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    // True only while writeDirectNoDrop runs; createWriteTask reads it when it builds the
    // SQ1WriteRecords task.
    private boolean noDropAccessRights = false;

    private Translator translator;

    @Activate
    public void activate(ComponentContext context) {
        translator = translatorFactory.getTranslator(getClass());
        // The base class needs its connection before any refresh or write; deactivate clears it
        // again.
        setDataConnection(dataSrv.getMBusDataConnection());
        // Only a connection that accepts an encoder gets the SQ1Encoder; any other connection is
        // used as it is.
        if (dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
            ((EncodableConsumer) dataSrv.getMBusDataConnection()).setEncodable(new SQ1Encoder());
        }
        // Access records are set before the background read starts.
        fixAccessRight();
        // The first read runs on its own thread, so activate returns without waiting for the
        // device.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Stays UNDONE if anything throws before refresh returns, which sends that case
                // into the failure branch below.
                TaskStatus status = TaskStatus.UNDONE;
                DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
                String failureMessage = "Reading the device data failed";
                try {
                    // Reads the CONFIGURATION group and then ALL, the same pair that refresh()
                    // uses; the array length, here 2, sets the progress estimate.
                    Integer par[] = new Integer[]{SQ1ApplicationReset.CONFIGURATION.getValue(), SQ1ApplicationReset.ALL.getValue()};
                    mainTask.setEstimatedTasksNumber(par.length);
                    progressService.registerMainTask(mainTask);
                    status = refresh(Arrays.asList(par));
                    // Each error appends its exception and message key to the accumulated message,
                    // and the whole text so far is passed through a translator for that error's
                    // class.
                    if (getLastErrors() != null && !getLastErrors().isEmpty()) {
                        for (TaskError err : getLastErrors()) {
                            Translator t = translatorFactory.getTranslator(err.getClass());
                            failureMessage = t.getString(failureMessage.concat("\n" + err.getException()).concat("\n\t" + err.getMessageKey()));
                            LOG.debug("Failure message is : " + failureMessage);
                        }
                    }
                } catch (Exception e) {
                    failureMessage = failureMessage.concat("with exception ").concat(e.getClass().toString()).concat(String.valueOf(e.getMessage()));
                }

                // Any status other than DONE, including one left by an exception, shows the
                // message as a notification and disconnects the data service; the main task is
                // unregistered afterwards either way.
                if (!TaskStatus.DONE.equals(status)) {
                    LOG.debug(failureMessage);
                    statusService.setNotification(failureMessage);
                    dataSrv.disconnect();
                }
                progressService.unregisterTask(mainTask);

            }
        });
        t.start();
    }

    // Added to lastErrors when the refresh after a clone ends with a status other than DONE; it
    // carries no exception, only translation keys.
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

    // Wraps any exception thrown in cloneValues; the description is the description key followed
    // by the exception's simple class name, a newline and its message.
    private final class WriteFailedError extends CloneError {

        @TranslationKey("Writing values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
        private static final String KEY_WRITE_FAILED = "key.writefailed";

        @TranslationKey("Writing the values to the device has failed with exception:\n ")
        private static final String KEY_WRITE_FAILED_DESCRIPTION = "key.writefaileddescription";

        @TranslationKey("Check the connection, detect device and try again")
        private static final String KEY_WRITE_FAILED_RESOLUTION = "key.writefailedresolution";

        public WriteFailedError(Exception e) {
            super(KEY_WRITE_FAILED, null, KEY_WRITE_FAILED_DESCRIPTION + e.getClass().getSimpleName() + "\n" + e.getMessage(), KEY_WRITE_FAILED_RESOLUTION);
        }

    }

    // Runs the clone synchronously and reports only through lastErrors: null while it runs, then a
    // list with a RefreshFailedError if the refresh was not DONE plus the clone task's own errors,
    // or a single WriteFailedError if anything threw.
    public void cloneValues(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords, Collection<String> filteredRecords) {
        lastErrors = null;
        fixAccessRight();
        // Progress goes to 2/3 after the clone and to 3/3 after the optional refresh, then is
        // reset to 0 at the end or on failure.
        double totalSteps = 3;
        double currentStep = 1d;
        LOG.debug("Start write, status service is " + statusService);
        try {
            SQ1Clone cloneTask = new SQ1Clone(oldRecords, newRecords, allOldRecords, accessLevelSrv.getAccessLevelRecords(this), filteredRecords);
            Superaqua1Device dev = new Superaqua1Device();
            cloneTask.setDevice(dev);
            // A task that already has errors is not executed, but its errors still reach
            // lastErrors further down.
            if (!cloneTask.hasErrors()) {
                @SuppressWarnings("unused")
                Map dummy = executeMbusTask(cloneTask).getRight();
            }
            currentStep++;
            statusService.setMainProgress(currentStep / totalSteps);
            lastErrors = new ArrayList<>();
            if (cloneTask.needRefresh()) {
                // ID changes are accepted only during this refresh; the finally block turns them
                // off again even when the refresh throws.
                myConn.setAllowIdChange(true);
                try {
                    LOG.debug("Start refreshing values");
                    firePCEvent("Identification");
                    // After a clone, three groups are read again, in the order ALL, CONFIGURATION,
                    // CALIBRATION.
                    TaskStatus status = refresh(Arrays.asList(new Integer[]{
                            SQ1ApplicationReset.ALL.getValue(), SQ1ApplicationReset.CONFIGURATION.getValue(), SQ1ApplicationReset.CALIBRATION.getValue()}));
                    if (!TaskStatus.DONE.equals(status)) {
                        lastErrors.add(new RefreshFailedError());
                    }
                } catch (Exception readException) {
                    // The outer catch takes this exception, so it ends up as a WriteFailedError
                    // that replaces any errors collected so far.
                    throw new DeviceReadException("Refreshing values after clone failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***", readException);
                } finally {
                    myConn.setAllowIdChange(false);
                }
            }
            currentStep++;
            statusService.setMainProgress(currentStep / totalSteps);
            lastErrors.addAll(cloneTask.getErrors());
            statusService.setMainProgress(0d);
            LOG.debug("Configuration copy done");
        } catch (Exception e) {
            statusService.setMainProgress(0d);
            lastErrors = new ArrayList<>();
            lastErrors.add(new WriteFailedError(e));
        }
    }

    // Hands the current access-level records to the base class, or null when no access-level
    // service is bound.
    protected void fixAccessRight() {
        if (accessLevelSrv != null) {
            Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
            setAccessRight(records);
        } else {
            setAccessRight(null);
        }
    }

    // A missing access-level service gives null access records instead of failing.
    private Collection<IMbusRecord> accessRecordsOrNull() {
        // Reads the field once, so an unbind between the null check and the call cannot lead to a
        // null dereference.
        AccessLevelService srv = accessLevelSrv;
        return srv != null ? srv.getAccessLevelRecords(this) : null;
    }

    @Deactivate
    public void deactivate(ComponentContext context) {
        // Unregisters everything the base class registered before dropping the connection.
        unregisterAll();
        setDataConnection(null);
    }

    @Override
    public TaskStatus refresh() {
        Integer par[] = new Integer[]{SQ1ApplicationReset.CONFIGURATION.getValue(), SQ1ApplicationReset.ALL.getValue()};
        return refresh(Arrays.asList(par));
    }

    // Used by the base class after a write; each entry pairs a reset group with the value 255,
    // with CONFIGURATION first.
    @Override
    protected List<Tuple<Integer, Integer>> getRefreshAfterWriteList() {
        return Arrays.asList(new Tuple<>(SQ1ApplicationReset.CONFIGURATION.getValue(), 255),
                new Tuple<>(SQ1ApplicationReset.ALL.getValue(), 255));
    }

    public IStatusService getStatusService() {
        return statusService;
    }

    @Override
    protected TranslatorFactoryService getTranslatorFactory() {
        return translatorFactory;
    }

    // Raises noDropAccessRights for this one write, so createWriteTask passes true to
    // SQ1WriteRecords; every other write sees false.
    public TaskStatus writeDirectNoDrop(Collection<IMbusRecord> records) {
        noDropAccessRights = true;
        LOG.debug("Create with " + noDropAccessRights);
        TaskStatus status = writeDirect(records);
        noDropAccessRights = false;
        return status;
    }

    @Override
    public TaskStatus writeDirect(Collection<IMbusRecord> records) {
        // Supplies the current access records, or null when the service is absent, to the base
        // class overload.
        return writeDirect(records, accessRecordsOrNull());
    }

    @Override
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
        return createWriteTask(recordsToWrite, accessRecordsOrNull());
    }

    @Override
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite, Collection<IMbusRecord> access) {
        LOG.debug("Create with " + noDropAccessRights);
        // Builds the task from a new SQ1Encoder bound to this connection, the records to write,
        // the records from accessRecordsOrNull and the current no-drop flag.
        SQ1WriteRecords writeTask = new SQ1WriteRecords(new SQ1Encoder(this), recordsToWrite,
                accessRecordsOrNull(), noDropAccessRights);
        Superaqua1Device dev = null;
        // When a fabrication number has been read, the device model is created from its long
        // value; otherwise a default device is used.
        if (getRecord("FabricationNumber-0-0-0-0") != null) {
            dev = new Superaqua1Device(getRecord("FabricationNumber-0-0-0-0").getValueAsLong());
        } else {
            dev = new Superaqua1Device();
        }
        writeTask.setDevice(dev);
        return writeTask;
    }

    // Writes a single StartProcess record that carries cmd, without dropping access rights, and
    // turns the result into a status message: DONE gives a notification, ERROR and TIMEOUT give an
    // error, CANCELLED gives a warning, and any other status leaves only the transient status.
    public void writeStartProcess(String name, int cmd) {
        statusService.setTransientStatus(name);
        TaskStatus status = writeDirectNoDrop(Arrays.asList(
                new IMbusRecord[]{new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), cmd)}));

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

    // Lookup for ParametrizedSupplier; the parameter is a record key such as
    // FabricationNumber-0-0-0-0.
    public IMbusRecord get(String param) {
        return getRecord(param);
    }

    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
    public void setAccessLevelService(AccessLevelService s) {
        LOG.debug("Set AccessLevelService " + s);
        accessLevelSrv = s;
    }

    public void unsetAccessLevelService(AccessLevelService s) {
        LOG.debug("Unset AccessLevelService " + s);
        // Clears the field only when the departing service is the bound one, so a replacement
        // bound before this unbind is kept.
        if (s.equals(accessLevelSrv)) {
            accessLevelSrv = null;
        }
    }
}
