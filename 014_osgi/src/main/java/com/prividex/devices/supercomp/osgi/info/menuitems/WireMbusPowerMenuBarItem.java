/*
 * Adds a Device submenu with two entries that write command codes 0xB0 and 0xB1 to the
 * StartProcess record, labelled as enabling and disabling wired Mbus power. On activation it seeds
 * an integer property from the connection's Version record and binds it to that record. It then
 * derives one disabled binding, shared by the submenu and both entries, that keeps them greyed out
 * while the version is below 13. Each click runs executeCommand on a new thread, which registers a
 * one-step progress task and writes the command. After a DONE result it asks the connection to
 * refresh, then posts the outcome to the status service.
 */
package com.prividex.devices.supercomp.osgi.info.menuitems;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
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

@Component(immediate = true)
public class WireMbusPowerMenuBarItem implements AppMenu, AppMenuBarContent {
	private final static Logger LOG = LoggerFactory.getLogger(WireMbusPowerMenuBarItem.class);
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomPDataConnection dataConn;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactoryService;
	
 	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
 	StageService stageService;
 	

 	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
 	ProgressService progressService;

 	private List<MenuItem> menusToRemove = new ArrayList<>();
	
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();
	
	@TranslationKey("Wired Mbus powered")
	private static final String KEY_WIRED_MBUS_POWER = "key.wiredmbuspower";

	@TranslationKey("Enable wired Mbus power")
	private static final String KEY_WIRED_MBUS_POWER_ENABLE = "key.wiredmbuspowerenable";

	@TranslationKey("Disable wired Mbus power")
	private static final String KEY_WIRED_MBUS_POWER_DISABLE = "key.wiredmbuspowerdisable";

	@TranslationKey("failed")
	public static final String KEY_FAILED = "key.failed";

	@TranslationKey("timed out")
	public static final String KEY_TIMED_OUT = "key.timedout";

	@TranslationKey("cancelled")
	public static final String KEY_CANCELLED = "key.cancelled";

	@TranslationKey("done")
	public static final String KEY_DONE = "key.done";

	final Menu toplevel = new Menu();
	/**
	 * Lowest version that enables the menu, compared with lessThan.
	 */
	private final int FIRST_WIRED_MBUS_POWER_VERSION = 13;
	private final int ENABLE_WIRED_MBUS_POWER = 0xB0;
	private final int DISABLE_WIRED_MBUS_POWER = 0xB1;
	private Translator translator;
	/**
	 * Starts at 0, so the menu stays disabled until a Version of at least 13 is read.
	 */
	IntegerProperty versionProperty = new SimpleIntegerProperty(0);
	
	/**
	 * Built in activate and shared by the submenu and every entry from addCommandMenu.
	 */
	private BooleanBinding menuDisabled;

	
	
	@Activate
	public void activate(ComponentContext context) {
		translatorFactoryService = FxUtils.getTranslatorService(this);
		translator = translatorFactoryService.getTranslator(this.getClass());

		// Seeds the property when the connection already holds the record; on null the property
		// keeps 0.
		IMbusRecord ver = dataConn.getRecord("Version-0-0-0-0");
		if (ver != null) {
			versionProperty.set(ver.getValueAsInteger());
		}

		try {
			// If binding throws IllegalAccessException, the trace is printed and activation goes
			// on with the seeded value.
			dataConn.bindProperty(versionProperty, this, Arrays.asList("Version-0-0-0-0"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Menu is enabled only from the first version supporting wired Mbus power
		menuDisabled = versionProperty.lessThan(FIRST_WIRED_MBUS_POWER_VERSION);
		
		toplevel.setText(translator.getString(KEY_WIRED_MBUS_POWER));
		// Example: version 12 makes lessThan(13) true and disables the submenu; version 13 makes
		// it false and enables it.
		toplevel.disableProperty().bind(menuDisabled);
		// menuDisabled must already exist here, since addCommandMenu binds each new entry's
		// disable property to it.
		addCommandMenu(translator.getString(KEY_WIRED_MBUS_POWER_ENABLE),ENABLE_WIRED_MBUS_POWER);
		addCommandMenu(translator.getString(KEY_WIRED_MBUS_POWER_DISABLE),DISABLE_WIRED_MBUS_POWER);
	}
	
	
	@Deactivate
	public void deactivate(ComponentContext context) {
		for (MenuItem mi : menusToRemove) {
			toplevel.getItems().remove(mi);
		}
	}
	
	private void addCommandMenu(String name, int cmd){
		MenuItem newMenuItem = new MenuItem(name);
		// The lambda captures this entry's own label and code.
		newMenuItem.setOnAction(event -> executeCommand(name, cmd));
		newMenuItem.disableProperty().bind(menuDisabled);
		toplevel.getItems().add(newMenuItem);
	}
	
	private void executeCommand(String name, int cmd){
		Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
			@Override
			protected TaskStatus call() throws Exception {
				statusService.setTransientStatus(name);
				BaseMbusTask mainTask = new BaseMbusTask(name);				 
 				mainTask.setEstimatedTasksNumber(1);
 				progressService.registerMainTask(mainTask);
				
				TaskStatus status;
				try {
 				// Sends a one-record list with key StartProcess-0-0-0-0 and value 0xB0 (176) or
 				// 0xB1 (177).
 				status = dataConn.writeDirect(Arrays.asList(new IMbusRecord[]{new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), Integer.valueOf(cmd))}));
				if (TaskStatus.DONE.equals(status)) {
					// Both entries pass one of these codes, so every DONE result leads to a
					// refresh before the notification.
					if ((cmd == ENABLE_WIRED_MBUS_POWER) || (cmd == DISABLE_WIRED_MBUS_POWER)) {
						// refresh runs inside the try, so an exception from it is reported as
						// failed, like a failed write.
						dataConn.refresh();
					}
					
					statusService.setNotification(name + " " + translator.getString(KEY_DONE));
				}
				} catch (Exception e) {
					statusService.setError(name + " " + translator.getString(KEY_FAILED));
					progressService.unregisterTask(mainTask);
					throw e;
				}
				
				// DONE was handled inside the try; this chain covers the other known outcomes, and
				// any other status posts nothing.
				if (TaskStatus.ERROR.equals(status)) {
					statusService.setError(name + " " + translator.getString(KEY_FAILED));
				}
				else if (TaskStatus.TIMEOUT.equals(status)) {
					statusService.setError(name + " " + translator.getString(KEY_TIMED_OUT));
				}
				else if (TaskStatus.CANCELLED.equals(status)) {
					statusService.setWarning(name + " " + translator.getString(KEY_CANCELLED));
				}				
				// Skipped if writeDirect or refresh throws; the catch above unregisters the main task then.
				progressService.unregisterTask(mainTask);
				return status;
			}				
		};
		// Each click gets its own thread, so the write runs off the thread that handled the click.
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
		// Both items share the name Command and the Device location; they differ in weight, 13000
		// here against 12100 for the LoRaWAN item.
		return 13000;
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
