/*
 * Builds a device menu of LoRaWAN commands and runs each one as a read-modify-write of one
 * configuration record on the meter. activate fills the top-level menu on the JavaFX thread. Each
 * entry's action starts a background Task that reads the record, checks one flag bit inside a
 * 16-bit field of the record's hex string, sets that bit and writes the whole string back.
 * Subclasses choose the menu title and the record key. They must assign the connection, status,
 * translator and progress services before calling activate, because the menu actions use those
 * fields directly.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.license.SonEdition;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLoraForceSendingMenuBarItem implements AppMenu, AppMenuBarContent {
	
	  private static final Logger LOG = LoggerFactory.getLogger(BaseLoraForceSendingMenuBarItem.class);
	  protected Supercal731DataConnection dataConn;
	  protected IStatusService statusService;
	  protected TranslatorFactoryService translatorFactoryService;
	  protected HwModuleService<Sc5HwModule> hwModuleService;
	  private List<MenuItem> menusToRemove = new ArrayList<>();
	  /**
	   * Holds at most this item itself, added on the first getMenuBarItems call.
	   */
	  protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

	  @TranslationKey("Disable LoRaWAN radio")
	  public static final String DISABLE_RADIO = "key.disableradio";
	  @TranslationKey("Reinitialize LoRaWAN radio\n(force a new join at next uplink)")
	  public static final String KEY_REJOIN = "key.rejoin";
	  @TranslationKey("Send telegram\n(force sending uplink)")
	  public static final String SEND_TELEGRAM = "key.sendtelegram";
	  @TranslationKey("Reset LoRaWAN module")
	  public static final String RESET_LORAWAN = "key.resetlorawan";
	  @TranslationKey("LoRaWAN at Slot 1")
	  public static final String KEY_LORA1 = "key.lora1";
	  @TranslationKey("LoRaWAN at Slot 2")
	  public static final String KEY_LORA2 = "key.lora2";

	  /** Bytes of the buffer where are inserted the configurations for set process	*/

	  private final Tuple<Integer, Integer> BYTES_SETPROCESS = new Tuple<>(78, 82);
	  /**
	   * Single menu node returned by getContent; entries are appended to it on the FX thread
	   * during activate.
	   */
	  final Menu toplevel = new Menu();
	  private Translator translator;
	  String mBusConfigurationKey;
	  protected SuperProgLicense myLicense;
	  protected ProgressService progressService;

	  /**
	   * Resolves the translator first, falling back to FxUtils when none was assigned, so the
	   * field is set before the deferred block uses it. The menu is built inside Platform.runLater
	   * because toplevel is a JavaFX node. Every entry sends the same command value and differs
	   * only in pos, the flag bit it sets: 2, 3 and 4 always, and 5 only for a PRIVIDEX-edition
	   * license.
	   */
	  @SuppressWarnings("unchecked")
	  public void activate(ComponentContext context, SuperProgLicense license) {

	    if (translatorFactoryService == null) {
	      translatorFactoryService = FxUtils.getTranslatorService(this);

	    }
	    translator = translatorFactoryService.getTranslator(getClass());

	    Platform.runLater(() -> {
	      toplevel.setText(translator.getString(getUiKey()));
	      // Stores the same value getWeight returns under the "weight" key of the node's
	      // properties map.
	      toplevel.getProperties().put("weight", getWeight());

	      addCommandMenu(translator.getString(DISABLE_RADIO), Supercal5ApplicationReset.MODULES.getValue(), 2);
	      addCommandMenu(translator.getString(KEY_REJOIN), Supercal5ApplicationReset.MODULES.getValue(), 3);
	      addCommandMenu(translator.getString(SEND_TELEGRAM), Supercal5ApplicationReset.MODULES.getValue(), 4);

	      if(license != null) {
	      	// The reset entry is offered only when a license is present and its edition is
	      	// PRIVIDEX (a refused license has no edition).
	      	if(SonEdition.PRIVIDEX.equals(license.getEdition())) {
	      		addCommandMenu(translator.getString(RESET_LORAWAN), Supercal5ApplicationReset.MODULES.getValue(), 5);
	      	}
	      }
	    });
	  }

	  /**
	   * Translation key for the top-level menu title.
	   */
	  protected abstract String getUiKey();

	  /**
	   * Key of the record holding the configuration hex string; used to pick it from the read
	   * result and again as the key written back.
	   */
	  protected abstract String getModuleParamKey();

	  public void deactivate(ComponentContext context) {

	    for (MenuItem mi : menusToRemove) {
	      toplevel.getItems().remove(mi);
	    }
	  }

	  /**
	   * Each click calls executeCommand with the values captured here, so every click starts a
	   * fresh task and a fresh read.
	   */
	  private void addCommandMenu(String name, int cmd, int pos) {
	    MenuItem newMenuItem = new MenuItem(name);

	    newMenuItem.setOnAction((event) -> {
	      executeCommand(name, cmd, pos);
	    });
	    toplevel.getItems().add(newMenuItem);

	  }
	  
	  private void executeCommand(String name, int cmd, int pos) {

		final Task<TaskStatus> myTask = new Task<TaskStatus>() {
	      @Override
	      protected TaskStatus call() throws Exception {
	        
	        statusService.setTransientStatus(name);

	        // The read and the write are the command's progress, which the progress dialog shows.
	        final BaseMbusTask mainTask = new BaseMbusTask(name);
	        mainTask.setEstimatedTasksNumber(2);
	        progressService.registerMainTask(mainTask);
	        try {

	        // The right side holds the records keyed by name, and the left side holds the status,
	        // which picks the error text when the module record is absent.
	        Tuple<TaskStatus, Map<String, IMbusRecord>> readStatus 
	        	= dataConn.readDirect(cmd, 1);
	        
	        // A read result without the module key ends the command with an error status.
	        IMbusRecord moduleRecord = readStatus.getRight() == null ? null : readStatus.getRight().get(getModuleParamKey());
	        if (moduleRecord == null) {
	          statusService.setError(name + " " + translator.getString(
	              TaskStatus.TIMEOUT.equals(readStatus.getLeft()) ? "key.timedOut" : "key.failed"));
	          progressService.unregisterTask(mainTask);
	          return TaskStatus.ERROR;
	        }
	        // The string must be at least 82 characters long. A shorter string, or non-hex
	        // characters from 78 to 82, throws; the catch below then unregisters the task and the
	        // Task fails.
	        String baseString = moduleRecord.getValueAsString();
	        
	        /** convert in binary (16bits) only the bytes of interested: the describing the set process 	*/
	        String binaryString = String.format("%16s",
	            Integer
	            	.toBinaryString(
	            		Integer.parseInt(
	            			baseString.substring(BYTES_SETPROCESS.getLeft(), BYTES_SETPROCESS.getRight()),16))) 
	            	.replace(' ', '0');
	  
	        // Flag pos lives in bit pos+8 of the 16-bit field, that is, in its upper byte.
	        if(pos < 8) /* reading flags */ {
	        		int number = Integer.parseInt(binaryString,2);
	        		// When the highest set bit h lies between 8 and 15, this yields h-8, the pos
	        		// of the highest pending flag: 0x0400 gives 7-|16-21| = 2. With no bit set in
	        		// the upper byte the result is negative, e.g. 0 gives 7-|16-32| = -9.
	        		int bitPositionStillWritten = 7 - Math.abs(16 - Integer.numberOfLeadingZeros(number)); 
	        		// Refuses when a flag at this pos or higher is still set. With 0x0400 pending,
	        		// pos 2 is refused and pos 3 goes ahead.
	        		if(bitPositionStillWritten >= pos) {
	        			
	        			LOG.debug("Command is not being executed");
	        			statusService.setWarning(name + " " + translator.getString("key.cancelled") 
          				+ ", another command is being executed");
	        			progressService.unregisterTask(mainTask);
	        			return TaskStatus.ERROR;
	        		} 
	        		
	        		int binaryNumber = Integer.parseInt(binaryString, 2);
	        		// Example: pos 2 gives mask 1<<10 = 0x0400, so a field of 0000 becomes 0400;
	        		// bits already set are kept.
	        		int mask = 1 << (pos+8);
	        		binaryNumber |= mask;

	        		String newBinaryString = String.format("%16s", Integer.toBinaryString(binaryNumber))
	        				.replace(' ', '0');

	        		int decimal = Integer.parseInt(newBinaryString, 2);
	        		// Four lowercase hex digits replace exactly four characters, so the record
	        		// string keeps its length.
	        		String hexString = String.format("%04x", decimal);

	        		StringBuffer bufferToWriteOnDevice = new StringBuffer(baseString);
	        		bufferToWriteOnDevice.replace(BYTES_SETPROCESS.getLeft(), BYTES_SETPROCESS.getRight(), hexString);

	        		// Writes the whole modified string back under the same key, not just the
	        		// changed field.
	        		TaskStatus status = dataConn.writeDirect(Arrays.asList(
	        				new MbusRecord(new MbusKey(getModuleParamKey()), bufferToWriteOnDevice)));
	        		
	        		// DONE notifies, while ERROR, TIMEOUT and CANCELLED each set their own
	        		// message. Any other status leaves the transient status from the start of the
	        		// task in place.
	        		if (TaskStatus.DONE.equals(status)) {			
	    					statusService.setNotification(name + " " + translator.getString("key.done"));
	    				}
	    				if (TaskStatus.ERROR.equals(status)) {
	    					statusService.setError(name + " " + translator.getString("key.failed"));
	    				} else if (TaskStatus.TIMEOUT.equals(status)) {
	    					statusService.setError(name + " " + translator.getString("key.timedOut")); 
	    				} else if (TaskStatus.CANCELLED.equals(status)) {
	              statusService.setWarning(name + " " + translator.getString("key.cancelled"));
	    				} 
	        		
	        		// If writeDirect throws, the catch below unregisters the main task.
	        		progressService.unregisterTask(mainTask);
	        		
	        		return status;
	        } 	
	        
	        // Reached only for pos 8 or more: nothing is written and the read status is returned.
	        return readStatus.getLeft();
	        } catch (Exception e) {
	          // Unregisters before rethrowing so the progress dialog does not keep a task that
	          // will never finish; the rethrow makes the Task fail.
	          progressService.unregisterTask(mainTask);
	          throw e;
	        }
	        
	        
	      }
	    };

	    // Runs on the FX thread when call throws, including parse errors on the record string, and
	    // reports the failure under the command's name.
	    myTask.setOnFailed(event -> {
	      LOG.error("Command failed", myTask.getException());
	      statusService.setError(name + " " + translator.getString("key.failed"));
	    });

	    //AND END AS STANDALONE THREAD
	    new Thread(myTask).start();

	  }

	  private void executeCommand_old(String name, int cmd, int pos) {

	    Tuple<TaskStatus, Map<String, IMbusRecord>> status 
	    	= dataConn.readDirect(cmd, 1); //read the DeviceSpecificValue19  
	    								   //parameter, in order to get the buffer containing
							       	       //the parameters of configuration related to the current
										   //slot (1 or 2)
	    
	    String baseString = status.getRight().get(getModuleParamKey()).getValueAsString();

	    /** convert in binary (16bits) only the bytes of interested: the describing the set process 	*/
	    String binaryString = String.format("%16s", 
	    		Integer.toBinaryString(
	    				Integer.parseInt(baseString.substring(BYTES_SETPROCESS.getLeft(), 
	    						BYTES_SETPROCESS.getRight()),16))).replace(' ', '0');
	    
	    if(pos < 8) /* reading flags */ { 
	    		int number = Integer.parseInt(binaryString,2);
	    		int bitPositionStillWritten = 7 - Math.abs(16 - Integer.numberOfLeadingZeros(number)); 
	    	
	    		if(bitPositionStillWritten >= pos) {
		    		LOG.debug("Command is not being executed");
		    		statusService.setWarning(name + " " + translator.getString("key.cancelled") 
		    		+ ", another command is being executed");
	    		} else { 
	    			LOG.debug("Command is being executed");
	    			int binaryNumber = Integer.parseInt(binaryString,2);		
	    			int mask = 1 << (pos+8);
	    			binaryNumber |= mask;

	    			String newBinaryString = String.format("%16s", 
	    					Integer.toBinaryString(binaryNumber)).replace(' ', '0');

	    			int decimal = Integer.parseInt(newBinaryString, 2);
	    			String hexString = String.format("%04x", decimal);

	    			StringBuffer bufferToWriteOnDevice = 
	    					new StringBuffer(baseString);
	    			bufferToWriteOnDevice.replace(BYTES_SETPROCESS.getLeft(), 
	    					BYTES_SETPROCESS.getRight(), hexString);

	    			TaskStatus taskStatus = dataConn.writeDirect(
	    					Arrays.asList(new MbusRecord(new MbusKey(getModuleParamKey()), 
	    					bufferToWriteOnDevice)));

	    			if (TaskStatus.DONE.equals(taskStatus)) {
						statusService.setNotification(name + " " + translator.getString("key.done"));
					}
					if (TaskStatus.ERROR.equals(taskStatus)) {
						statusService.setError(name + " " + translator.getString("key.failed"));
					} else if (TaskStatus.TIMEOUT.equals(taskStatus)) {
						statusService.setError(name + " " + translator.getString("key.timedOut")); 
					} else if (TaskStatus.CANCELLED.equals(taskStatus)) {
			              statusService.setWarning(name + " " + translator.getString("key.cancelled"));
						}	    		
	    		}
	    }	
	  }
	  
	  @Override
	  public String getName() {
	    return "Command";
	  }

	  @Override
	  public MenuLocation getLocation() {
	    return MenuLocation.Device;
	  }

	  @Override
	  public MenuItem getContent() {
	    return toplevel;
	  }

	  @Override
	  public int getWeight() {
	    return 12300;
	  }

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// Adds this item only once, so repeated calls return the same one-element list.
		if (menuBarItems.isEmpty()) {
	      menuBarItems.add(this);
	    }
	    LOG.info("Returned items count = " + menuBarItems.size());
	    return menuBarItems;
	}

}
