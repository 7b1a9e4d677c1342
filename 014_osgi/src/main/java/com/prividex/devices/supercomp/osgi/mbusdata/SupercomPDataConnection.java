/*
 * Connects Supercom P meters to the shared M-Bus data connection and offers reading, direct
 * writes, batched writes and configuration cloning over it. Activation attaches the data service's
 * connection, gives it a SupercomPEncoder if it accepts one, and loads access rights. It then
 * starts a background read of the configuration and data frames, which notifies the user and
 * disconnects if the read fails. Write and clone tasks carry a SupercomPDevice built from the
 * Version and DeviceType connection records, so a read must have filled those records first.
 * writeValues and cloneValues report progress in three steps through the status service and record
 * failures in lastErrors. The component is declared disabled; SupercomPGuard enables it by name
 * when a matching device connects.
 */
package com.prividex.devices.supercomp.osgi.mbusdata;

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
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.sontexradio.SupercomPDevice;
import com.prividex.tasks.supercomp.SupercomPApplicationReset;
import com.prividex.tasks.supercomp.SupercomPClone;
import com.prividex.tasks.supercomp.SupercomPEncoder;
import com.prividex.tasks.supercomp.SupercomPEncoderConstants;
import com.prividex.tasks.supercomp.SupercomPInputUnit;
import com.prividex.tasks.supercomp.SupercomPWriteRecords;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.Volume;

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
 * Implementation of a data connection for Supercom P devices.
 */

@Component(
        service = {
                SupercomPDataConnection.class, 
                BufferedMBusDataConnection.class,
                StdInstallerPasswordConnection.class
                },
        immediate = true,
        enabled = false,
        name = "SupercomPDataConnection")
public class SupercomPDataConnection extends BufferedMBusDataConnection 
        implements MBusDataConnection, 
                    ParametrizedSupplier<IMbusRecord, String>,
                    SupercomPEncoderConstants, 
                    StdInstallerPasswordConnection {

    /**
     * The infamous Logger
     */
    private final Logger LOG = LoggerFactory.getLogger(SupercomPDataConnection.class);
    
    /**
     * The Data service.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private MBusDataService dataSrv;


    /**
     * Access level connector which controls the user level.
     */
    @Reference(cardinality=ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
    private AccessLevelService accessLevelSrv;

    // Receives the transient status text, main progress fraction, notifications and failure
    // messages shown to the user.
    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;    
    // Used once at activation to obtain the translator for this class's translation keys.
    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactory;    
    
    
    /**
     * The progress service.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ProgressService progressService;    
    
    // Passed into every write task; nothing in this class changes it from false.
    private boolean noDropAccessRights = false;
    
    // Set in activate; writeValues and cloneValues use it for their status texts, so they need the
    // component to be active.
    private Translator translator;
    
    /***
     * Initializes this connection.
     * 
     * @param context 
     */
    @Activate
    public void activate(ComponentContext context) {
        // The translator is fetched first so it is ready before any status text is produced.
        translator = translatorFactory.getTranslator(getClass());
        // Reads are delegated to the data service's live connection, and the superclass buffers
        // the records over it.
        this.setDataConnection(dataSrv.getMBusDataConnection());
        // Only connections that accept an encoder get the Supercom P encoder; other connections
        // are used unchanged.
        if(dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
            ((EncodableConsumer)dataSrv.getMBusDataConnection()).setEncodable(new SupercomPEncoder());
        }        
        // Access rights are loaded before the background read starts, so the read already sees
        // them.
        fixAccessRight();
             
        // Detection runs on its own thread, so activation returns at once while the device is read
        // in the background.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
               // This main task only carries progress; it is registered before the read and
               // unregistered afterwards, whether the read succeeds or fails.
               DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
               // Stays UNDONE if an exception is thrown before refreshWithMax returns, which sends
               // control into the failure branch below.
               TaskStatus status = TaskStatus.UNDONE;
               String failureMessage = "Reading the device data failed";
               try {
                   // Two reads are requested, CONFIGURAATION then DATA, each paired with 255 as
                   // its second value for refreshWithMax; the list size of 2 becomes the task
                   // estimate.
                   List<Tuple<Integer, Integer>> appResets = Arrays.asList(new Tuple<Integer, Integer>(SupercomPApplicationReset.CONFIGURAATION.getValue(), 255), new Tuple<Integer, Integer>(SupercomPApplicationReset.DATA.getValue(), 255));
                   mainTask.setEstimatedTasksNumber(appResets.size());
                   progressService.registerMainTask(mainTask);
                   status = refreshWithMax(appResets);
                   // Each error reported by the superclass appends its exception and message key
                   // on new lines, building one text for the log and the notification.
                   if( ( getLastErrors() != null ) && (!getLastErrors().isEmpty()) )
                    {
                        for( TaskError err: getLastErrors() )
                        {
                            failureMessage = failureMessage.concat("\n" + err.getException()).concat("\n\t" + err.getMessageKey());
                        }                       
                    }                     
               } catch( Exception e ) {
                   // Appends the exception class and message; String.valueOf turns a null message
                   // into the text "null" instead of failing.
                   failureMessage = failureMessage.concat("with exception ").concat(e.getClass().toString()).concat(String.valueOf(e.getMessage()));
               }
               // Any status other than DONE, including the UNDONE default after an exception,
               // notifies the user and drops the connection.
               if( !TaskStatus.DONE.equals( status ) ) {
                  //dumping data for debug
                  LOG.debug(failureMessage);
                  statusService.setNotification(failureMessage);
                  dataSrv.disconnect();
               }  
               progressService.unregisterTask(mainTask);
            }
        });
        t.start();
    }

    /**
     * Fix access right for the record values
     */
    protected void fixAccessRight() {
        // Without the optional access-level service, the current access rights are left unchanged.
        if(accessLevelSrv != null) {
            Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
            LOG.debug("Access records: " + records);
            setAccessRight(records);
        }        
    }

    // A missing access-level service gives null access records instead of failing.
    private Collection<IMbusRecord> accessRecordsOrNull() {
        // Reads the optional reference once, so the null check and the call use the same value.
        AccessLevelService srv = accessLevelSrv;
        return srv != null ? srv.getAccessLevelRecords(this) : null;
    }

    public TaskStatus writeDirect(Collection<IMbusRecord> records) {
        return writeDirect(records, accessRecordsOrNull());
    }
    
    // Error checking is turned off only for a write of exactly one record keyed
    // StartProcess-0-0-0-0 whose value is neither 0xB0 nor 0xB1; any other write, including
    // several records, is checked.
    public TaskStatus writeDirect(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRecords) {
        //write without checking errors if first we enable the writing of the records
        if( (records.size() == 1) && "StartProcess-0-0-0-0".equals(records.iterator().next().getKey().toString()) ) {
            // Masking with 0xFE clears bit 0, so 0xB1 & 0xFE = 0xB0 and keeps the check, while a
            // value such as 0x20 gives 0x20 and skips it.
            if( ( records.iterator().next().getValueAsInteger() & 0xFE ) != 0xB0 ) {
                return writeDirect(records, accessRecordsOrNull(), false);
            } else {
                return writeDirect(records, accessRecordsOrNull(), true);
            }
        } else {
            return writeDirect(records, accessRecordsOrNull(), true);
        }            
    }     
    
    // Builds the write task, sets whether records are checked for errors, runs it through the
    // superclass and returns the task's own status.
    private TaskStatus writeDirect(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRecords, boolean checkErrors) {
        LOG.debug("writeDirect {} records", records.size());
        SupercomPWriteRecords task = (SupercomPWriteRecords)createWriteTask(records, accessRecords);
        task.setCheckRecordsForErrors(checkErrors);
        task.undoWork();
        // The right side of the result is a map of records by key.
        Map<String, IMbusRecord> retVal = executeMbusTask(task).getRight();
        // Errors stay on the task; this method reports only the status, so callers do not receive
        // the error list.
        List<? extends TaskError> errors = task.getErrors();
        if( ( errors != null ) && ( errors.size() > 0 ) ) {
        }          
        return task.getStatus();
    }     
    
    // Uses the current access records, or null when no access-level service is bound.
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
        return createWriteTask(recordsToWrite, accessRecordsOrNull());
    }
    
    // The device's Version and DeviceType come from records already read over the connection, so a
    // read must have finished before any write task is created.
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite, Collection<IMbusRecord> access) {
        LOG.debug("Create with " + noDropAccessRights);
        SupercomPWriteRecords writeTask = new SupercomPWriteRecords(new SupercomPEncoder(SupercomPDataConnection.this), recordsToWrite, access, noDropAccessRights);
        SupercomPDevice dev = new SupercomPDevice();
        dev.setVersion(getConnectionRecord("Version-0-0-0-0").getValueAsInteger());
        dev.setDeviceType(getConnectionRecord("DeviceType-0-0-0-0").getValueAsInteger());
        writeTask.setDevice(dev);
        return writeTask;
    }    
    
    
    
    // Access records for the clone come from the service at creation time rather than from a
    // parameter.
    protected MBusDeviceTask createCloneTask(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords, Collection<String> filteredRecords) {
        LOG.debug("Create with " + noDropAccessRights);
        SupercomPClone cloneTask = new SupercomPClone(oldRecords, newRecords, allOldRecords, accessRecordsOrNull(), filteredRecords);
        SupercomPDevice dev = new SupercomPDevice();
        dev.setVersion(getConnectionRecord("Version-0-0-0-0").getValueAsInteger());
        dev.setDeviceType(getConnectionRecord("DeviceType-0-0-0-0").getValueAsInteger());
        cloneTask.setDevice(dev);
        return cloneTask;
    }        
    
    
    /***
     * Deactivates this component.
     * 
     * @param context
     */
    @Deactivate
    public void deactivate(ComponentContext context) {
        // Releases registrations, then detaches the data connection so this component no longer
        // reads from or writes to it.
        unregisterAll();
        this.setDataConnection(null);
    }

    @Override
    public TaskStatus refresh() {
        // Passes the two values 0x80 and 0x00 to the inherited refresh.
        return refresh(Arrays.asList(0x80, 0x00));
    }   
    
    @Override
	public IMbusRecord get(String param) {
		// Makes buffered records available to consumers that look them up by key string.
		return getRecord(param);
	}

    // Rebuilt on every call to getWriteWithoutPrevious; it holds the result of the last call.
    Collection<String> writeWithoutPreviousValue = null;
    // Keys added to every write-without-previous list, whatever the counter units are.
    final static String[] writeAlways = { 
            "AccessCodeOperator-0-0-1-0", 
            "SecurityKey-0-0-0-0",
            "SecurityKey-1-0-0-0",
            "_APP_COUNTER_UNIT-1-0-0-0",
            "_APP_COUNTER_UNIT-2-0-0-0",
            "_APP_COUNTER_PULSE_FACTOR_UNIT-1-0-0-0",
            "_APP_COUNTER_PULSE_FACTOR_UNIT-2-0-0-0"            
    };
    // Starts each call from writeAlways and adds the quantity records that follow each counter's
    // unit. For example, if counter 1's unit decodes to a Volume, Volume-1-0-0-0 and
    // Volume-1-1-0-0 are added.
    protected Collection<String> getWriteWithoutPrevious() {
        writeWithoutPreviousValue = new ArrayList<>(20);
        writeWithoutPreviousValue.addAll( Arrays.asList(writeAlways) );
        
        IMbusRecord rec = getRecord("_APP_COUNTER_UNIT-1-0-0-0");
        // With no counter-unit record buffered, no quantity keys are added for that counter.
        if( rec != null ) {
            SupercomPInputUnit newInUnit1 = SupercomPInputUnit.fromIntegerValue(rec.getValueAsInteger());
            LOG.debug("New in unit 1 {}", newInUnit1);
            // Only Energy, Volume and Mass units add keys; a unit of any other kind adds nothing.
            if( newInUnit1.get() instanceof Energy ) {
                writeWithoutPreviousValue.add("Energy-1-0-0-0");
                writeWithoutPreviousValue.add("Energy-1-1-0-0");
            } else if( newInUnit1.get() instanceof Volume ) {
                writeWithoutPreviousValue.add("Volume-1-0-0-0");
                writeWithoutPreviousValue.add("Volume-1-1-0-0");
            } else if( newInUnit1.get() instanceof Mass ) {
                writeWithoutPreviousValue.add("Mass-1-0-0-0");
                writeWithoutPreviousValue.add("Mass-1-1-0-0");
            }
        }
        
        // Counter 2 follows the same rules as counter 1, with keys ending in 2.
        rec = getRecord("_APP_COUNTER_UNIT-2-0-0-0");
        if( rec != null ) {
            SupercomPInputUnit newInUnit2 = SupercomPInputUnit.fromIntegerValue(rec.getValueAsInteger());
            LOG.debug("New in unit 2 {}", newInUnit2);
            
            if( newInUnit2.get() instanceof Energy ) {
                writeWithoutPreviousValue.add("Energy-2-0-0-0");
                writeWithoutPreviousValue.add("Energy-2-1-0-0");
            } else if( newInUnit2.get() instanceof Volume ) {
                writeWithoutPreviousValue.add("Volume-2-0-0-0");
                writeWithoutPreviousValue.add("Volume-2-1-0-0");
            } else if( newInUnit2.get() instanceof Mass ) {
                writeWithoutPreviousValue.add("Mass-2-0-0-0");
                writeWithoutPreviousValue.add("Mass-2-1-0-0");
            }
        }  
        return writeWithoutPreviousValue;
    }


    @TranslationKey("Write to device")
    private final static String KEY_WRITE_TO_DEVICE = "key.writetodevice";
    @TranslationKey("Re-read device")
    private final static String KEY_RE_READ_DEVICE = "key.rereaddevice";
    
    
    
    /**
     * Starts the execution of the write task.
     */
    public void writeValues() {
        // Clears the previous outcome, so lastErrors stays null while a write is in progress.
        lastErrors = null;
        fixAccessRight();
        // The progress bar shows 1/3 at the start, 2/3 after the write and 3/3 after the re-read,
        // then returns to 0.
        double totalSteps = 3.; // start refresh and last
        double currentStep = 1.0 ;
        LOG.debug("Start write, status service is " + statusService);
        statusService.setTransientStatus(translator.getString(KEY_WRITE_TO_DEVICE));
        statusService.setMainProgress(currentStep / totalSteps);
        getRecordsToWrite();
        SupercomPWriteRecords writeTask = (SupercomPWriteRecords)createWriteTask(getRecordsToWrite());
        try {
            // The write runs on the calling thread and blocks until the device answers.
            Map<String, IMbusRecord> ret = executeMbusTask(writeTask).getRight();
            currentStep += 1.0;
            statusService.setMainProgress(currentStep/totalSteps); 
            LOG.debug("Start refreshing values");
            statusService.setTransientStatus(translator.getString(KEY_RE_READ_DEVICE));
            
            // Resets the four parameter-activation records, then reads the configuration and data
            // frames again, both with 0x20, so the buffer shows what the device now holds.
            cleanAppKeys(); 
            
            //reading the configuration frame
            readFrame(SupercomPApplicationReset.CONFIGURAATION.getValue(), 0x20);
            //reading the data frame
            readFrame(SupercomPApplicationReset.DATA.getValue(), 0x20);            

            currentStep += 1.0;
            statusService.setMainProgress(currentStep/totalSteps);            
            // Errors come from the write task even when the re-read succeeds; an empty or null
            // list means no errors were recorded.
            lastErrors = writeTask.getErrors();
            statusService.setMainProgress(0);
            LOG.debug("Write done");
        }catch(Exception e) {
            // Any exception during the write or the re-read replaces the outcome with a single
            // WriteFailedError, and progress returns to 0.
            statusService.setMainProgress(0);
            lastErrors = new ArrayList<>();
            lastErrors.add( new WriteFailedError(e) );
        }               
    }
    
    // Called only after a write, before the frames are read back.
    private void cleanAppKeys() {
        resetValue( "StateOfParameterActivation_OR-1-0-0-0" );
        resetValue( "StateOfParameterActivation_OR-2-0-0-0" );
        resetValue( "StateOfParameterActivation_AND_NOT-1-0-0-0" );
        resetValue( "StateOfParameterActivation_AND_NOT-2-0-0-0" );
    }
        
			
	// Error shown when a write or clone throws; its description adds the exception's class name
	// and message after the description key.
	private final class WriteFailedError extends CloneError {
		@TranslationKey("Writing values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
		private static final String KEY_WRITE_FAILED = "key.writefailed";
		@TranslationKey("Writing the values to the device has failed with exception:\n ")
		private static final String KEY_WRITE_FAILED_DESCRIPTION = "key.writefaileddescription";
		@TranslationKey("Check the connection, detect device and try again")
		private static final String KEY_WRITE_FAILED_RESOLUTION = "key.writefailedresolution";
		
		public WriteFailedError(Exception e) {
			super(	KEY_WRITE_FAILED,
					null,
					KEY_WRITE_FAILED_DESCRIPTION + e.getClass().getSimpleName() + "\n" + e.getMessage(),
					KEY_WRITE_FAILED_RESOLUTION);
		}
	}    
    
    
	@TranslationKey("Write failed with exception")
	private static final String KEY_WRITE_FAILED_WITH_EXCEPTION = "key.writefailedwithexception";
	@TranslationKey("Write failed with error")
	private static final String KEY_WRITE_FAILED_WITH_ERROR = "key.writefailedwitherror";
	@TranslationKey("Write successful")
	private static final String KEY_WRITE_SUCCESSFUL = "key.writesuccessfull";
    /**
     * Starts the execution of the clone task.
     */
    public void cloneValues(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords, Collection<String> filteredRecords) {
        // Same three-step progress as writeValues: start, after the clone, after the optional
        // refresh.
        lastErrors = null;
    	fixAccessRight();
        double totalSteps = 3.; // start refresh and last
        double currentStep = 1.0 ;
        LOG.debug("Start write, status service is " + statusService);
        statusService.setTransientStatus(translator.getString(KEY_WRITE_TO_DEVICE));
        statusService.setMainProgress(currentStep/totalSteps);
        try {
            // Creating the task may already record errors, for example from the filtered records,
            // which then skip execution.
            SupercomPClone cloneTask = (SupercomPClone)createCloneTask(oldRecords, newRecords, allOldRecords, filteredRecords);
            // If the task has errors, nothing is sent to the device, but those errors still reach
            // lastErrors below.
            if( !cloneTask.hasErrors() ) {
                Map<String, IMbusRecord> ret = executeMbusTask(cloneTask).getRight();
            }
            currentStep += 1.0;
            statusService.setMainProgress(currentStep/totalSteps);
            
            // Starts an empty list, so a clone without errors leaves an empty lastErrors rather
            // than null.
            lastErrors = new ArrayList<>();
            
            // The refresh runs only when the clone task asks for it. During the refresh the
            // connection accepts a changed device id, and the finally block turns this off again
            // on success or failure.
            if(cloneTask.needRefresh())    
            {
                //allow id change for the refresh after the clone
                myConn.setAllowIdChange(true);
                try {
                    LOG.debug("Start refreshing values");
                    statusService.setTransientStatus(translator.getString(KEY_RE_READ_DEVICE));
                    // Fires the Identification change event before the re-read.
                    firePCEvent("Identification");
                    // Reads the CONFIGURAATION and DATA frames again; a status other than DONE
                    // adds RefreshFailedError and keeps the clone's own errors.
                    TaskStatus status = refresh(Arrays.asList(SupercomPApplicationReset.CONFIGURAATION.getValue(), SupercomPApplicationReset.DATA.getValue()));
                    if( !TaskStatus.DONE.equals(status) ) {
                        lastErrors.add(new RefreshFailedError());
                    }
                } 
                catch (Exception readException)
                {
                        // Wraps the read failure with a message asking to detect the device again;
                        // the finally block still resets the id-change flag.
                        throw new DeviceReadException("Refreshing values after clone failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***", readException);
                }
                finally
                {
                    //disable allow id change
                    myConn.setAllowIdChange(false);
                }
            }
                            
            currentStep += 1.0;
            statusService.setMainProgress(currentStep/totalSteps);            
            // Clone errors are appended after any refresh error.
            lastErrors.addAll( cloneTask.getErrors() );
            statusService.setMainProgress(0);
            LOG.debug("Configuration copy done");
        }catch(Exception e) {
            statusService.setMainProgress(0);
            // Any exception replaces everything collected so far with a single WriteFailedError.
            LOG.debug("Refreshing values after clone failed", e);
            lastErrors = new ArrayList<>();
            lastErrors.add( new WriteFailedError(e) );
        }               
    }       
    
    // Added when the refresh after a clone ends in a status other than DONE; it uses translation
    // keys only and holds no exception.
    private final class RefreshFailedError extends CloneError {
		@TranslationKey("Refreshing device values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
		private static final String KEY_REFRESH_FAILED = "key.refreshfailed";
		@TranslationKey("Refreshing the device values has failed after the clone or configuration copy.")
		private static final String KEY_REFRESH_FAILED_DESCRIPTION = "key.refreshfaileddescription";
		@TranslationKey("YOU NEED TO DETECT THE DEVICE AGAIN BEFORE DOING ANY OTHER OPERATIONS WIHT IT")
		private static final String KEY_REFRESH_FAILED_RESOLUTION = "key.refreshfailedresolution";
		
		public RefreshFailedError() {
			super(	KEY_REFRESH_FAILED,
					null,
					KEY_REFRESH_FAILED_DESCRIPTION,
					KEY_REFRESH_FAILED_RESOLUTION);
		}    	
    }    
}
