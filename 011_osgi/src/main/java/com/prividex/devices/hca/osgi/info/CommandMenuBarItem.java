/*
 * Builds a Device menu of three command items for an HCA device and runs the chosen command on a
 * background thread. activate, called once the mandatory references are bound, creates the
 * translated top-level menu and its items. Each item's action calls executeCommand, which
 * registers a progress task, writes one record through the data connection, reports the result
 * through the status service and unregisters the task. The UI host gets the menu through
 * getMenuBarItems and getContent, which return this component and its top-level menu.
 */
package com.prividex.devices.hca.osgi.info;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.tasks.api.TaskStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.Menu;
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

/**
 * Menu items with commands for a HCA device. 
 * <ul>
 * <li>Rejoin</li>
 * <li>Send telegram</li>
 * <li>Storage mode</li>
 * </ul>
 * Each command is written to the device as a StartProcess record.
 */
@Component(immediate=true)
public class CommandMenuBarItem implements AppMenu, AppMenuBarContent {
	private static final Logger LOG = LoggerFactory.getLogger(CommandMenuBarItem.class);
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private HCADataConnection dataConn;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private IStatusService statusService;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	DatasetService<?> datasetService;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    private ProgressService progressService;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFaactoryService;
	/**
	 * deactivate removes the items listed here from the top-level menu; addCommandMenu adds its
	 * items to the menu but not to this list.
	 */
	private List<MenuItem> menusToRemove = new ArrayList<>();
	/**
	 * Holds at most this component itself, added on the first call to getMenuBarItems.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections
			.observableArrayList();
    /**
     * Set in activate and read by executeCommand to translate result messages, so a command can
     * run only after activation.
     */
    Translator t;
	private Menu toplevel;
	
	 @TranslationKey("Commands")
	 public final String KEY_COMMANDS = "key.commands";
	 @TranslationKey("Rejoin")
	 public final String KEY_REJOIN= "key.rejoin";
	 @TranslationKey("Send telegram")
	 public final String KEY_SEND_TELEGRAM = "key.sendtelegram";
	 @TranslationKey("Storage mode")
	 public final String KEY_STORAGE_MODE = "key.storagemode";
	 @TranslationKey("failed")
	 public final String KEY_FAILED= "key.failed";
	 @TranslationKey("timed out")
	 public final String KEY_TIMED_OUT = "key.timedout";
	 @TranslationKey("cancelled")
	 public final String KEY_CANCELLED= "key.cancelled";
	 @TranslationKey("done")
	 public final String KEY_DONE = "key.done";
	@Activate
	public void activate(ComponentContext context) {
		// The translator must exist before the menus are built, because every menu label below is
		// looked up through it.
		t = translatorFaactoryService.getTranslator(CommandMenuBarItem.class);
		toplevel = new Menu(t.getString(KEY_COMMANDS));
		// The integer is the command code, passed unchanged as the value of the written record;
		// the translated label is also the task name and the prefix of each result message.
		addCommandMenu(t.getString(KEY_REJOIN), 211);
		addCommandMenu(t.getString(KEY_SEND_TELEGRAM), 212);
		addCommandMenu(t.getString(KEY_STORAGE_MODE), 173);
	}
	
	@Deactivate
	public void deactivate(ComponentContext context) {
		for(MenuItem mi : menusToRemove) {
			toplevel.getItems().remove(mi);
		}
	}
	 
	
	/**
	 * The action captures name and cmd, so each item runs its own command; items appear in the
	 * order they are added.
	 */
	private void addCommandMenu(String name, int cmd) {
		MenuItem newMenuItem = new MenuItem(name);
        newMenuItem.setOnAction(event -> executeCommand(name, cmd));
        toplevel.getItems().add(newMenuItem);
	}
	
	/**
	 * Returns at once; the Task runs on a new plain thread, so the menu action does not block the
	 * FX thread while writing to the device.
	 */
	private void executeCommand(String name, int cmd) {
		Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
			@Override
			protected TaskStatus call() throws Exception {
				statusService.setTransientStatus(name);
				BaseMbusTask mainTask = new BaseMbusTask(name);
				mainTask.setEstimatedTasksNumber(1);
				progressService.registerMainTask(mainTask);
				TaskStatus status;
				// If the write throws, the progress task is unregistered, the error message is set
				// and the exception is rethrown, so the Task fails instead of returning a status.
				try {
					status = dataConn
						.writeDirect(Arrays.asList(new IMbusRecord[] { new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), Integer.valueOf(cmd))
								}));
				} catch (Exception e) {
					statusService.setError(name +" "+ t.getString(KEY_FAILED));
					progressService.unregisterTask(mainTask);
					throw e;
				}
				
				// DONE reloads device data before notifying, and the chain below adds no message
				// for DONE. A status other than DONE, ERROR, TIMEOUT and CANCELLED produces no
				// message at all. Example: TIMEOUT gives the error "<name> timed out".
				if (TaskStatus.DONE.equals(status)) {
					dataConn.refresh();
					statusService.setNotification(name+" "+t.getString(KEY_DONE));
				} 
				if (TaskStatus.ERROR.equals(status)) {
					statusService.setError(name +" "+ t.getString(KEY_FAILED));
				} else if (TaskStatus.TIMEOUT.equals(status)) {
					statusService.setError(name +" "+t.getString(KEY_TIMED_OUT)); 
				} else if (TaskStatus.CANCELLED.equals(status)) {
					statusService.setWarning(name +" " +t.getString(KEY_CANCELLED)); 
				}
				// Reached only if the write returns; an exception from writeDirect unregisters the
				// main task and sets an error message above.
				progressService.unregisterTask(mainTask);
				return status;
			}
		};
		// Each click starts a separate thread, so repeated clicks can run several writes at the
		// same time.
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
		 
		return toplevel;
	}

	@Override
	public int getWeight() {
		 
		return 0;
	}

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// Adds this component only when the list is empty, so repeated calls keep returning the
		// same one-element list.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}
		LOG.info("Returned items count = "+menuBarItems.size());
		return menuBarItems;
	}

}
