/*
 * Connects to a W1 device over M-Bus as an OSGi component: it reads the device's records, writes
 * records back and copies a configuration between devices. On activation it takes its services
 * from the getters, binds the shared data connection with a W1Encoder, applies the access-level
 * records and starts a background read of three application-reset groups. Writes build a
 * W1WriteRecords task that carries the access records and the noDropAccessRights flag. cloneValues
 * runs a SupercomW1Clone task, may refresh the device afterwards, and leaves the outcome in
 * lastErrors for callers to read.
 */
package com.prividex.devices.supercomw1.osgi.mbusdata;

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
import com.prividex.tasks.sontexradio.SupercomW1Device;
import com.prividex.tasks.supercomw1.SupercomW1Clone;
import com.prividex.tasks.supercomw1.W1ApplicationReset;
import com.prividex.tasks.supercomw1.W1Encoder;
import com.prividex.tasks.supercomw1.W1WriteRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WXDataConnection extends BufferedMBusDataConnection
        implements MBusDataConnection, ParametrizedSupplier<IMbusRecord,String>, StdInstallerPasswordConnection {

	private final Logger LOG = LoggerFactory.getLogger(WXDataConnection.class);
	
	private MBusDataService dataSrv;
	private AccessLevelService accessLevelSrv;
	private IStatusService statusService;
	private TranslatorFactoryService translatorFactory;
	private ProgressService progressService;
	
	/**
	 * Only writeDirectNoDrop sets this to true, and it sets it back to false once the write
	 * returns; createWriteTask passes the current value into each W1WriteRecords task it builds.
	 */
	protected boolean noDropAccessRights = false;

	private Translator translator;
	
	/**
	 * The services must be fetched first because the translator, the data connection and the
	 * access records all depend on them; the device read then runs on its own thread, so
	 * activation returns before the device answers.
	 */
	@Activate
	public void activate(ComponentContext context) {
		this.translatorFactory = getTranslatorFactory();
		this.statusService = getStatusService();
		this.progressService = getProgressService();
		this.dataSrv = getMBusDataService();
		this.accessLevelSrv = getAccessLevelService();
		this.translator = translatorFactory.getTranslator(getClass());
		setDataConnection(dataSrv.getMBusDataConnection());
		// The encoder is installed only when the connection accepts one; other connection types
		// get none.
		if(dataSrv.getMBusDataConnection() instanceof EncodableConsumer) {
			((EncodableConsumer)dataSrv.getMBusDataConnection()).setEncodable(new W1Encoder());
			
		}
		fixAccessRight();
		// Initial device read runs in the background
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Starts as UNDONE so that an exception thrown before refresh returns still takes
				// the failure path below.
				TaskStatus status = TaskStatus.UNDONE;

				DetectDeviceTask mainTask = new DetectDeviceTask("Read device task");
				
				String failureMessage = "Reading the device data failed";
				try{					
					Integer[] appResets = new Integer[]{W1ApplicationReset.CONFIGURATION_FULL.getValue(), W1ApplicationReset.STX_CONFIGURATION.getValue(), W1ApplicationReset.ALL_FULL.getValue()};
					// The estimate is 3, one step for each application-reset group read by
					// refresh.
					mainTask.setEstimatedTasksNumber(appResets.length);
					progressService.registerMainTask(mainTask);
					
					System.out.println("APP RESET" + appResets.toString() + "   " + appResets.length);
					
					status = refresh(Arrays.asList(appResets));
					if(getLastErrors()!=null && !getLastErrors().isEmpty()){
						for(TaskError err : getLastErrors()){
							Translator t = translatorFactory.getTranslator(err.getClass());
							// Each error adds its exception and message key to the running
							// message, so after two errors the text holds both entries in order.
							failureMessage = t.getString(failureMessage.concat("\n" + err.getException()).concat("\n\t" + err.getMessageKey()));
							LOG.debug("Failure message is : " + failureMessage);
						}
					}
				}
				catch(Exception e){
					failureMessage= failureMessage.concat("with exception ").concat(e.getClass().toString()).concat(String.valueOf(e.getMessage()));
				}
				
				// Any status other than DONE, including UNDONE after an exception, shows the
				// message as a notification and drops the connection.
				if(!TaskStatus.DONE.equals(status) ){
						LOG.debug(failureMessage);			
						statusService.setNotification(failureMessage);
						dataSrv.disconnect();
				}
				 
				// The main task is unregistered on both success and failure.
				progressService.unregisterTask(mainTask);				
			}
		});	
		t.start();
	}
	
	
	
	protected abstract AccessLevelService getAccessLevelService();
	
	protected abstract MBusDataService getMBusDataService();

	protected abstract ProgressService getProgressService();
	
	
	/**
	 * When no AccessLevelService is bound, null is passed, which clears the access right.
	 */
	protected void fixAccessRight() {
		if(accessLevelSrv!=null) {
			Collection<IMbusRecord> records = accessLevelSrv.getAccessLevelRecords(this);
			setAccessRight(records);
		} else setAccessRight(null);
	}
	
	@Deactivate
	public void deactivate(ComponentContext context) {
		// Clearing the data connection after unregistering leaves the component with no live link
		// once it is deactivated.
		unregisterAll();
		setDataConnection(null);
	}
	
	/**
	 * Uses the same three reset groups, in the same order, as the background read in activate.
	 */
	public TaskStatus refresh() {
		Integer[] appResets = new Integer[]{W1ApplicationReset.CONFIGURATION_FULL.getValue(), W1ApplicationReset.STX_CONFIGURATION.getValue(), W1ApplicationReset.ALL_FULL.getValue()};
		return refresh(Arrays.asList(appResets));
		
	}
	
	/**
	 * Each tuple pairs a reset value with 255, the same form cloneValues passes to refreshWithMax.
	 */
	protected List<Tuple<Integer,Integer>> getRefreshAfterWriteList(){
		return Arrays.asList(new Tuple<Integer, Integer>(W1ApplicationReset.CONFIGURATION_FULL.getValue(),255),new Tuple<Integer, Integer>(W1ApplicationReset.ALL_FULL.getValue(),255));
	}
	/**
	 * The flag is raised only for the duration of this one write, so later writes go back to the
	 * default false.
	 */
	public TaskStatus writeDirectNoDrop(Collection<IMbusRecord> records) {
		noDropAccessRights=true;
		LOG.debug("Create with " + noDropAccessRights);
		TaskStatus status = writeDirect(records);
		noDropAccessRights=false;
		return status;
		
	}
	public TaskStatus writeDirect(Collection<IMbusRecord> records) {
		// Writes without access records if no AccessLevelService is bound.
		AccessLevelService srv = accessLevelSrv;
		return writeDirect(records, srv != null ? srv.getAccessLevelRecords(this) : null);
	}
	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite) {
		return createWriteTask(recordsToWrite, accessLevelSrv != null ? accessLevelSrv.getAccessLevelRecords(this) : null);
	}
	
	/**
	 * The device id comes from the FabricationNumber record when one has been read; without it a
	 * default device is used.
	 */
	protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite, Collection<IMbusRecord> access) {
		LOG.debug("Create with " + noDropAccessRights);
		W1WriteRecords writeTask = new W1WriteRecords(new W1Encoder(this), recordsToWrite, accessLevelSrv.getAccessLevelRecords(this),noDropAccessRights);
		SupercomW1Device dev = null;
		if(getRecord("FabricationNumber-0-0-0-0")!=null){
			dev = new SupercomW1Device(getRecord("FabricationNumber-0-0-0-0").getValueAsLong());
		} else {
			dev =new SupercomW1Device();
		}
	
		writeTask.setDevice(dev);
		return writeTask;
	}
	
	/**
	 * The write sends one StartProcess record whose value is cmd, and the status is mapped to a
	 * message: DONE gives a notification, ERROR and TIMEOUT give errors, CANCELLED gives a
	 * warning, and any other status shows nothing after the transient status.
	 */
	public void writeStartProcess(String name, int cmd) {
		statusService.setTransientStatus(name);
		TaskStatus status =  writeDirectNoDrop(Arrays.asList(new IMbusRecord[] {new MbusRecord(new MbusKey("StartProcess0-0-0-0"), cmd)}));
		if(TaskStatus.DONE.equals(status))
			statusService.setNotification(name+" done");
		if(TaskStatus.ERROR.equals(status))
			statusService.setError(name+" failed");
		else if(TaskStatus.TIMEOUT.equals(status))
			statusService.setError(name+" timed out");
		else if(TaskStatus.CANCELLED.equals(status))
			statusService.setWarning(name+" cancelled");
		
		
	}
	
	/**
	 * Lets the record store act as a lookup by key for ParametrizedSupplier users.
	 */
	@Override
	public IMbusRecord get(String param) {
		return getRecord(param);
	}

	/**
	 * The reference is optional, dynamic and greedy, so the service can arrive or be replaced
	 * while the component runs, and it may be absent.
	 */
	@Reference(cardinality=ReferenceCardinality.OPTIONAL, policy=ReferencePolicy.DYNAMIC, policyOption=ReferencePolicyOption.GREEDY)
	public void setAccessLevelService(AccessLevelService s) {
		LOG.debug("Set AccessLevelService " + s);
		this.accessLevelSrv = s;
	}

	public void unsetAccessLevelService(AccessLevelService s) {
		LOG.debug("Unset AccessLevelService " + s);
		// The field is cleared only when the service leaving is the one held, so a replacement
		// bound before the old one is unset stays in place.
		if(s.equals(accessLevelSrv))
			accessLevelSrv = null;
	}
	
	
	
	/**
	 * Added to lastErrors when the refresh after a clone does not end with DONE.
	 */
	private final class RefreshFailedError extends CloneError {
		@TranslationKey("Refreshing device values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
		private final static String KEY_REFRESH_FAILED = "key.refreshfailed";
		@TranslationKey("Refreshing the device values has failed after the clone or configuration copy.")
		private final static String KEY_REFRESH_FAILED_DESCRIPTION = "key.refreshfaileddescription";
		@TranslationKey("YOU NEED TO DETECT THE DEVICE AGAIN BEFORE DOING ANY OTHER OPERATIONS WIHT IT")
		private final static String KEY_REFRESH_FAILED_RESOLUTION = "key.refreshfailedresolution";
		
		public RefreshFailedError() {
			super(KEY_REFRESH_FAILED, null, KEY_REFRESH_FAILED_DESCRIPTION, KEY_REFRESH_FAILED_RESOLUTION);
		}
		
	}
	
private final class WriteFailedError extends CloneError {
		
		@TranslationKey("Writing values failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***")
		private final static String KEY_WRITE_FAILED = "key.writefailed";
		@TranslationKey("Writing the values to the device has failed with exception:\n ")
		private final static String KEY_WRITE_FAILED_DESCRIPTION = "key.writefaileddescription";
		@TranslationKey("Check the connection, detect device and try again")
		private final static String KEY_WRITE_FAILED_RESOLUTION = "key.writefailedresolution";
		
		/**
		 * The description is the key followed by the exception's simple class name and its
		 * message, each on its own line.
		 */
		public WriteFailedError(Exception e) {
			super(KEY_WRITE_FAILED, null, KEY_WRITE_FAILED_DESCRIPTION+e.getClass().getSimpleName()+"\n"+e.getMessage(), KEY_WRITE_FAILED_RESOLUTION);
		}
		
	}



/**
 * lastErrors is null while the clone runs, then holds the refresh and clone errors, or one
 * WriteFailedError if any exception escapes.
 */
public void cloneValues(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,Collection<String> filteredRecords) {
	lastErrors=null;
	
	fixAccessRight();
	// Progress runs from 1/3: the first increment reports 2/3 after the clone task, the second
	// reports 3/3 after the refresh, and then progress is reset to 0.0.
	double totalSteps = 3.0;
	double currentStep = 1.0;
	
	LOG.debug("Start write, status service is " + statusService);
	try {
	
	SupercomW1Clone cloneTask = new SupercomW1Clone(oldRecords, newRecords, allOldRecords, accessLevelSrv.getAccessLevelRecords(this), filteredRecords);
	SupercomW1Device dev =null;

	dev = new SupercomW1Device();
	
	cloneTask.setDevice(dev);
	
		
		
		// A clone task that already holds errors after construction is never sent to the device,
		// though the refresh and the error collection below still run.
		if(!cloneTask.hasErrors()){
			Map<?, ?> errors = executeMbusTask(cloneTask).getRight();
		}
		
		statusService.setMainProgress(++currentStep/totalSteps);
		
		TaskStatus status;
		
		// The device id may change during the post-clone refresh; the finally block or the else
		// branch below turns this back off.
		this.myConn.setAllowIdChange(true);
		
		lastErrors = new ArrayList<TaskError>();
		
		if(cloneTask.needRefresh()) {
			try {
				
				LOG.debug("Start refreshing values");

				firePCEvent("Identification");
				// The groups are read in the reverse of the order used by refresh.
				status =refreshWithMax(Arrays.asList(new Tuple<Integer, Integer>(W1ApplicationReset.ALL_FULL.getValue(),255),new Tuple<Integer, Integer>(W1ApplicationReset.STX_CONFIGURATION.getValue(),255),new Tuple<Integer, Integer>(W1ApplicationReset.CONFIGURATION_FULL.getValue(),255)));
				if(!TaskStatus.DONE.equals(status))
					lastErrors.add(new RefreshFailedError());
				
				
			} catch(Exception readException) {
				// This exception is caught by the outer handler, which replaces every collected
				// error with a single WriteFailedError.
				throw new DeviceReadException("Refreshing values after clone failed.\n*** PLEASE DETECT THE DEVICE AGAIN ***", readException);
			} finally {
				this.myConn.setAllowIdChange(false);
			}
		} else {
			this.myConn.setAllowIdChange(false);
		}

		
		statusService.setMainProgress(++currentStep/totalSteps);

		// The clone task's own errors come after any refresh error.
		lastErrors.addAll(cloneTask.getErrors());
		statusService.setMainProgress(0.0);
		LOG.debug("Configuration copy done");
	} catch(Exception e) {
		statusService.setMainProgress(0.0);
		this.lastErrors = new ArrayList<TaskError>();
		lastErrors.add(new WriteFailedError(e));
	}

}
}
