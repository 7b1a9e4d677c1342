/*
 * Provides a buffered M-Bus data connection for one device family as an OSGi component declared
 * disabled, so it runs only after something enables it by name. On activation it hands the
 * service's shared connection to the base class and installs the device encoder when that
 * connection accepts one. It then applies access rights and starts a background refresh, whose
 * result decides whether the battery menu component is enabled. cloneValues and writeValues pass
 * the optional access-level records into a device task and leave the outcome in lastErrors for
 * callers to inspect. The noDropAccessRights flag is shared state read by createWriteTask and is
 * set only around a writeDirectNoDrop call.
 */
package com.prividex.devices.slc.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.DeviceReadException;
import com.prividex.fuji.osgi.mbusdata.api.EncodableConsumer;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.superlinkc.SuperlinkCApplicationReset;
import com.prividex.tasks.superlinkc.SuperlinkCClone;
import com.prividex.tasks.superlinkc.SuperlinkCDevice;
import com.prividex.tasks.superlinkc.SuperlinkCEncoder;
import com.prividex.tasks.superlinkc.SuperlinkCPowerSupply;
import com.prividex.tasks.superlinkc.SuperlinkCWriteRecords;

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
 * Writing, reading etc for the SuperCal controller
 *
 */
@Component(service = {
    SuperlinkCDataConnection.class,
    BufferedMBusDataConnection.class
},
        immediate = true,
        name = SuperlinkCDataConnection.SLC_DATA_CONN_NAME,
        enabled = false)
public class SuperlinkCDataConnection extends BufferedMBusDataConnection implements MBusDataConnection,
        ParametrizedSupplier<IMbusRecord, String> {

    private final Logger LOG = LoggerFactory.getLogger(SuperlinkCDataConnection.class);
    // Component name; the guard enables and disables this component by this exact string, so a
    // rename must be matched there.
    public static final String SLC_DATA_CONN_NAME = "SupercomSlcDataConnection";

    /**
     * Our data connection
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;

    /**
     * Access level needed for writing to the configuration
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
    private AccessLevelService accessLevelSrv;

    // Receives failure notifications from the activation refresh and the main progress fraction
    // during cloneValues.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    /**
     * The progress service for detecting device
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    /**
     * The anomales "don't drop access rights at the end" workaround
     */
    private boolean noDropAccessRights = false;

    /**
     * Error key for: {@value }
     */
    @TranslationKey("Write failed with exception")
    private static final String KEY_WRITE_FAILED_WITH_EXCEPTION = "key.writefailedwithexception";

    /**
     * Activate it
     *
     * @param context the component context
     */
    @Activate
    public void activate(final ComponentContext context) {
        // Queries the service for its connection; the encoder check below queries it again rather
        // than reusing this value.
        setDataConnection(dataSrv.getMBusDataConnection());
        // Only connections implementing EncodableConsumer get the device encoder; any other
        // connection is used without one.
        if ((dataSrv.getMBusDataConnection() instanceof EncodableConsumer)){
            ((EncodableConsumer)dataSrv.getMBusDataConnection()).setEncodable(new SuperlinkCEncoder());
        }

        // Runs in the activating thread, before the refresh thread is started.
        fixAccessRight();

        // The device read runs on its own thread so activation returns without waiting; progress
        // is reported through a main task registered with the progress service.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                TaskStatus status = TaskStatus.UNDONE;
                DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
                String failureMessage = "Reading the device data failed";
                try {
                    mainTask.setEstimatedTasksNumber(1);
                    progressService.registerMainTask(mainTask);
                    // Reads with the argument list [0]; if refresh throws, status stays UNDONE and
                    // the catch below builds the message.
                    status = refresh();
                    // Each error adds its exception and message key on new lines, so one error
                    // yields the base text, a newline, the exception, then a newline and tab
                    // before the key.
                    if (getLastErrors() != null
                            && !getLastErrors().isEmpty()) {
                        for (TaskError err : getLastErrors()) {
                            failureMessage = failureMessage.concat("\n" + err.getException())
                                    .concat("\n\t" + err.getMessageKey());
                        }
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of throwing.
                    failureMessage = failureMessage.concat("with exception ")
                            .concat(e.getClass().toString())
                            .concat(String.valueOf(e.getMessage()));
                }
                // Any status other than DONE, including UNDONE after an exception, shows the
                // message as a notification and disconnects the data service.
                if (!TaskStatus.DONE.equals(status)) {
                    LOG.debug(failureMessage);
                    statusService.setNotification(failureMessage);
                    dataSrv.disconnect();
                }
                if (TaskStatus.DONE.equals(status)) {
                    // The power supply code comes from the record DeviceSpecificValue2-0-0-0-0
                    // that the successful refresh just read.
                    SuperlinkCPowerSupply batteryType = SuperlinkCPowerSupply.fromIntegerValue(getConnectionRecord("DeviceSpecificValue2-0-0-0-0").getValueAsInteger());
                    switch (batteryType) {
                        // The three cell-battery variants enable the battery-changed menu item.
                        case ONE_D_CELL:
                        case THREE_D_CELL:
                        case SIX_D_CELL:
                            context.enableComponent("BatteryChangedMenuBarItem");
                            break;
                        // No supply, undetected, mains or unsupported disables the item; any other
                        // value leaves it as it is.
                        case NONE:
                        case NOT_DETECTED:
                        case VAC:
                        case UNSUPPORTED:
                            context.disableComponent("BatteryChangedMenuBarItem");
                            break;
                        default:
                            break;
                    }
                }

                // Removes the progress task after both the success and the failure handling above.
                progressService.unregisterTask(mainTask);
            }
        });
        t.start();
    }

    // Added to lastErrors when the refresh after a clone does not return DONE; its keys tell the
    // user to detect the device again before doing anything else.
    private final class RefreshFailedError extends CloneError {

        @TranslationKey("Refreshing device values failed.\n"
                + "*** PLEASE DETECT THE DEVICE AGAIN ***")
        private static final String KEY_REFRESH_FAILED = "key.refreshfailed";

        @TranslationKey("Refreshing the device values has "
                + "failed after the clone or configuration copy.")
        private static final String KEY_REFRESH_FAILED_DESCRIPTION
                = "key.refreshfaileddescription";

        @TranslationKey("YOU NEED TO DETECT THE DEVICE "
                + "AGAIN BEFORE DOING ANY OTHER OPERATIONS WIHT IT")
        private static final String KEY_REFRESH_FAILED_RESOLUTION
                = "key.refreshfailedresolution";

        public RefreshFailedError() {
            super(KEY_REFRESH_FAILED, null, KEY_REFRESH_FAILED_DESCRIPTION,
                    KEY_REFRESH_FAILED_RESOLUTION);
        }
    }

    // Wraps any exception caught in cloneValues; the description argument is the description key
    // with the exception's simple class name and message appended, e.g. the key followed by
    // "IOException", a newline, and the message.
    private final class WriteFailedError extends CloneError {

        @TranslationKey("Writing values failed.\n"
                + "*** PLEASE DETECT THE DEVICE AGAIN ***")
        private static final String KEY_WRITE_FAILED = "key.writefailed";

        @TranslationKey("Writing the values to the device has "
                + "failed with exception:\n ")
        private static final String KEY_WRITE_FAILED_DESCRIPTION
                = "key.writefaileddescription";

        @TranslationKey("Check the connection, detect device and try again")
        private static final String KEY_WRITE_FAILED_RESOLUTION
                = "key.writefailedresolution";

        public WriteFailedError(final Exception e) {
            super(KEY_WRITE_FAILED, null, KEY_WRITE_FAILED_DESCRIPTION
                    + e.getClass().getSimpleName() + "\n"
                    + e.getMessage(), KEY_WRITE_FAILED_RESOLUTION);
        }
    }

    // Copies configuration through a clone task and refreshes the device if the task asks for it.
    // Progress moves in thirds of the main bar: 2/3 after the task, 3/3 at the end, then reset to
    // 0. lastErrors ends up holding any refresh error followed by the task's errors, or a single
    // WriteFailedError if anything throws.
    public void cloneValues(final Collection<IMbusRecord> oldRecords,
            final Collection<IMbusRecord> newRecords,
            final Collection<IMbusRecord> allOldRecords,
            final Collection<String> filteredRecords) {
        // Cleared to null at the start and rebuilt as a list only after the clone task has run or
        // failed.
        this.lastErrors = null;
        this.fixAccessRight();
        double totalSteps = 3;
        double currentStep = 1;
        LOG.debug("Start write, status service is " + statusService);
        // accessLevelSrv is an optional reference, so its records are taken with the same null
        // check used in fixAccessRight.
        SuperlinkCClone cloneTask = new SuperlinkCClone(oldRecords, newRecords,
                allOldRecords,
                accessLevelRecords(), filteredRecords);

        // The clone task gets a fresh device object with no version or type set, unlike the one
        // built in createWriteTask.
        SuperlinkCDevice dev = new SuperlinkCDevice();
        cloneTask.setDevice(dev);

        try {
            Map<String, IMbusRecord> ret;
            // A task that already has errors after construction is not executed; its errors are
            // still copied into lastErrors below.
            if (!cloneTask.hasErrors()) {
                ret = executeMbusTask(cloneTask).getRight();
            }
            ++currentStep;

            statusService.setMainProgress(currentStep / totalSteps);

            this.lastErrors = new ArrayList<TaskError>();
            // Refreshes only when the clone task reports it is needed; identity changes are
            // allowed just for that refresh and switched off again in finally.
            if (cloneTask.needRefresh()) {
                myConn.setAllowIdChange(true);
                try {
                    LOG.debug("Start refreshing values");
                    this.firePCEvent("Identification");

                    // Unlike refresh(), this reads with the ALL application-reset value instead of
                    // 0.
                    TaskStatus status = refresh(
                            Arrays.asList(new Integer[]{SuperlinkCApplicationReset.ALL.getValue()}));
                    if (!TaskStatus.DONE.equals(status)) {
                        this.lastErrors.add(new RefreshFailedError());
                    }
                } catch (Exception readException) {
                    // The rethrown DeviceReadException reaches the outer catch, which replaces
                    // every error gathered so far with one WriteFailedError.
                    throw new DeviceReadException(
                            "Refreshing values after clone failed.\n"
                            + "*** PLEASE DETECT THE DEVICE AGAIN ***",
                            readException);
                } finally {
                    myConn.setAllowIdChange(false);
                }
            }
            ++currentStep;
            statusService.setMainProgress(currentStep / totalSteps);
            // The clone task's errors are appended after any RefreshFailedError.
            this.lastErrors.addAll(cloneTask.getErrors());
            statusService.setMainProgress(0);
            LOG.debug("Configuration copy done");
        } catch (Exception e) {
            statusService.setMainProgress(0);
            this.lastErrors = new ArrayList<TaskError>();
            this.lastErrors.add(new WriteFailedError(e));

        }

    }

    // Does nothing when the optional access-level service is absent, so no access rights are set
    // by this call.
    protected void fixAccessRight() {
        if (accessLevelSrv != null) {
            Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
            this.setAccessRight(records);
        }
    }

    // Access level records, or null (none, as the service answers without a password) when the
    // optional service is absent.
    private Collection<IMbusRecord> accessLevelRecords() {
        if (accessLevelSrv != null) {
            return accessLevelSrv.getAccessLevelRecords(this);
        }
        return null;
    }

    /**
     * The method responsible for deactivating it
     *
     * @param context the component context
     */
    @Deactivate
    public void deactivate(final ComponentContext context) {
        // Clears the connection set in activate; enabling the component again runs activate and
        // sets it anew.
        this.unregisterAll();
        this.setDataConnection(null);
    }

    // Default refresh reads with the argument list [0]; cloneValues uses the ALL reset value
    // instead.
    public TaskStatus refresh() {
        return refresh(
                Arrays.asList(new Integer[]{0}));
    }

    // Writes the pending records through createWriteTask and stores either the task's errors or
    // one SimpleTaskError for a thrown exception in lastErrors. The device is refreshed only when
    // the task's status is DONE.
    public void writeValues() {
        this.lastErrors = null;
        fixAccessRight();
        MBusDeviceTask writeTask = createWriteTask(this.getRecordsToWrite());

        try {
            Map<String, IMbusRecord> ret = executeMbusTask(writeTask).getRight();
            this.lastErrors = new ArrayList<>(writeTask.getErrors());
        } catch (final Exception e) {
            this.lastErrors = new ArrayList<>();
            this.lastErrors.add(
                    new SimpleTaskError(e, KEY_WRITE_FAILED_WITH_EXCEPTION));
        }

        if (TaskStatus.DONE.equals(writeTask.getStatus())) {
            this.refresh();
        }

    }

    public TaskStatus writeDirect(Collection<IMbusRecord> records) {
        // Passes the optional access records, null when the service is absent, on to the base
        // class write.
        return super.writeDirect(records, accessLevelRecords());
    }
    
    // Sets the flag that createWriteTask reads for the duration of this write and clears it
    // afterwards.
    public TaskStatus writeDirectNoDrop(Collection<IMbusRecord> records) {
        noDropAccessRights = true;
        LOG.debug("Create with " + noDropAccessRights);
        TaskStatus status = writeDirect(records);
        noDropAccessRights = false;
        return status;
    }

    // Single-argument form used by writeValues; it adds the access records itself.
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
        return createWriteTask(recordsToWrite, accessLevelRecords());
    }

    // Fills the device with version and type from the records Version-0-0-0-0 and
    // DeviceType-0-0-0-0, so those records must already have been read. The encoder is given this
    // connection.
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite,
                                             Collection<IMbusRecord> access) {
        LOG.debug("Create with " + noDropAccessRights);
        SuperlinkCWriteRecords writeTask = new SuperlinkCWriteRecords(new SuperlinkCEncoder(this), recordsToWrite,
                access, noDropAccessRights);
        SuperlinkCDevice dev = new SuperlinkCDevice();
        dev.setVersion(getConnectionRecord("Version-0-0-0-0").getValueAsInteger());
        dev.setDeviceType(getConnectionRecord("DeviceType-0-0-0-0").getValueAsInteger());
        writeTask.setDevice(dev);
        return writeTask;

    }

    // Lets this connection act as a supplier of records by name, answering from getRecord.
    @Override
    public IMbusRecord get(String param) {
        return this.getRecord(param);
    }

}
