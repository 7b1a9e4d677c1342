/*
 * Adds a single Device menu entry, labelled "Start LoRaWAN join process", that writes command code
 * 0xCC to the connection's StartProcess record when clicked. activate must run first, because it
 * builds the translator and installs the click handler that calls executeCommand. executeCommand
 * wraps the write in a JavaFX Task on a new thread. It registers a one-step main task with the
 * progress service and reports the outcome through the status service. getMenuBarItems exposes
 * this component itself as the menu bar content.
 */
package com.prividex.devices.supercomp.osgi.info.menuitems;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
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
import com.prividex.tasks.api.TaskStatus;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.MenuItem;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class LoraRejoinMenuBarItem implements AppMenu, AppMenuBarContent {
	private final static Logger LOG = LoggerFactory.getLogger(LoraRejoinMenuBarItem.class);
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomPDataConnection dataConn;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactoryService;
	
 	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
 	private ProgressService progressService;

	/**
	 * Starts empty and receives this component on the first getMenuBarItems call.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();
	
	@TranslationKey("Start LoRaWAN join process")
	private static final String KEY_LORA_REJOIN = "key.lorarejoin";	

	/**
	 * Value written into the StartProcess record to request this command.
	 */
	private static final int CMD_LORA_REJOIN = 0xCC;
	
	
	final MenuItem toplevel = new MenuItem();
	private Translator t;
	
	@Activate
	public void activate(ComponentContext context) {
		// The translator service comes from FxUtils here, overwriting the injected reference
		// before the translator is built from it.
		translatorFactoryService = FxUtils.getTranslatorService(this);
		t = translatorFactoryService.getTranslator(LoraRejoinMenuBarItem.class);
		
		toplevel.setText(t.getString(KEY_LORA_REJOIN));
		// The label is looked up again on each click and used as the task name, so progress and
		// status messages carry the translated text.
		toplevel.setOnAction(event -> executeCommand(t.getString(KEY_LORA_REJOIN), CMD_LORA_REJOIN));
	}
	
	@Deactivate
	public void deactivate(ComponentContext context) {
	}
	

	private void executeCommand(String name, int cmd){
		// The Task is started directly on a plain thread, so call() runs off the JavaFX
		// application thread and its returned status is not read by this class.
		Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
			@Override
			protected TaskStatus call() throws Exception {
				statusService.setTransientStatus(name);
				BaseMbusTask mainTask = new BaseMbusTask(name);				 
 				// One step is announced because the whole command is the single writeDirect call
 				// below.
 				mainTask.setEstimatedTasksNumber(1);
 				progressService.registerMainTask(mainTask);
 				TaskStatus status;
 				try {
 					// Sends a one-record list: key StartProcess-0-0-0-0, value the command code,
 					// here 0xCC (204).
 					status = dataConn.writeDirect(Arrays.asList(new IMbusRecord[]{new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), Integer.valueOf(cmd))}));
 				} catch (Exception e) {
 					LOG.error("Command " + name + " failed", e);
 					progressService.unregisterTask(mainTask);
 					statusService.setError(name + " " + t.getString("key.failed"));
 					// Rethrowing fails the Task and skips the rest of call().
 					throw e;
 				}
				// DONE is checked apart from the chain below; any status other than DONE, ERROR,
				// TIMEOUT or CANCELLED posts no message but still unregisters the task.
				if (TaskStatus.DONE.equals(status)) {
					statusService.setNotification(name + " " + t.getString("key.done"));
				}
				
				if (TaskStatus.ERROR.equals(status)) {
					statusService.setError(name + " " + t.getString("key.failed"));
				}
				else if (TaskStatus.TIMEOUT.equals(status)) {
					statusService.setError(name + " " + t.getString("key.timedout"));
				}
				else if (TaskStatus.CANCELLED.equals(status)) {
					statusService.setWarning(name + " " + t.getString("key.cancelled"));
				}				
				// Reached only if writeDirect returns; an exception unregisters the main task in
				// the catch above.
				progressService.unregisterTask(mainTask);
				return status;
			}				
		};
		new Thread(taskStatus).start();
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
		return this.toplevel;
	}

	@Override
	public int getWeight() {
		return 12100;
	}

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {		
		// The emptiness check keeps repeated calls from adding this component again.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}
		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;

	}
	
}
