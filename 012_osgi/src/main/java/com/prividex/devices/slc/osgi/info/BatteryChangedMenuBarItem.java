/*
 * Adds a Battery Changed entry to the device menu. After the user confirms in a dialog, it sets
 * the device's six operating-time counters to zero and writes the current time as both the device
 * clock and the battery-change timestamp. activate creates the translator and the MenuItem and
 * connects the item's action to batteryChanged. A confirmed dialog calls executeCommand, which
 * performs the write on a new thread inside a JavaFX Task and updates the progress and status
 * services around it. The AppMenu and AppMenuBarContent methods expose the item's name, location,
 * content, weight and list.
 */
package com.prividex.devices.slc.osgi.info;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonDialogWarn;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.TaskStatus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true, enabled = true, name = "BatteryChangedMenuBarItem")
public class BatteryChangedMenuBarItem implements AppMenu, AppMenuBarContent {
	private static final Logger	LOG									= LoggerFactory
																			.getLogger(BatteryChangedMenuBarItem.class);
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperlinkCDataConnection	dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService				statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService	translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IMainFrameService			mainFrameService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService				progressService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	StageService						stageService;

	@TranslationKey(value = "Battery Changed")
	private static final String			BATTERY_CHANGED_KEY					= "key.battery_changed_menu";

	@TranslationKey(value = "Reset")
	private static final String			RESET_VALUES_KEY					= "key.reset_values";

	@TranslationKey(value = "Set")
	private static final String			SET_DATETIME_KEY					= "key.set_datetime";

	@TranslationKey(value = "Confirm battery change on this device?")
	private static final String			BATTERY_CHANGE_CONFIRM_KEY			= "key.battery_changed_confirm";

	@TranslationKey(value = "failed")
	public final String					KEY_FAILED							= "key.failed";

	@TranslationKey(value = "timed out")
	public final String					KEY_TIMED_OUT						= "key.timedout";

	@TranslationKey(value = "cancelled")
	public final String					KEY_CANCELLED						= "key.cancelled";

	@TranslationKey(value = "done")
	public final String					KEY_DONE							= "key.done";

	protected final ObservableList<AppMenuBarContent>	menuBarItems	= FXCollections.observableArrayList();
	
	private MenuItem						toplevel;
	private Translator						translator;

	@Activate
	public void activate(ComponentContext context) {
		// The null checks stop a second activation from replacing the translator or the MenuItem
		// that getContent has already returned. Only the action handler is set again each time.
		if (translator == null) {
			translator = translatorFactory.getTranslator(BatteryChangedMenuBarItem.class);
		}
		if (toplevel == null) {
			LOG.info("Add menu");
			toplevel = new MenuItem(translator.getString(BATTERY_CHANGED_KEY));
			LOG.info("Added menu " + toplevel);
		}
		toplevel.setOnAction(event -> batteryChanged(event));
	}

	/**
	 * The write runs on its own thread, so the dialog handler returns at once. name is used as the
	 * transient status, as the task name and as the prefix of every result message.
	 */
	private void executeCommand(String name) {

		Task<TaskStatus> taskStatus = new Task<TaskStatus>() {

			@Override
			protected TaskStatus call() throws Exception {
				statusService.setTransientStatus(name);

				// One sub-task is estimated, matching the single writeDirect call below.
				BaseMbusTask mainTask = new BaseMbusTask(name);
				mainTask.setEstimatedTasksNumber(1);

				progressService.registerMainTask(mainTask);
				
				// A single timestamp feeds both date records, so the device clock and the
				// battery-change time are identical.
				Calendar cal = Calendar.getInstance();
				Date now = cal.getTime();
				
				// Eight records go out in one writeDirect call: six OperatingTime counters set to
				// 0, then the two date records.
				IMbusRecord[] valuesToWrite = new IMbusRecord[] {
						new MbusRecord(new MbusKey("OperatingTime-0-1-0-0"), 0),
						new MbusRecord(new MbusKey("OperatingTime-0-2-0-0"), 0),
						new MbusRecord(new MbusKey("OperatingTime-0-3-0-0"), 0),
						new MbusRecord(new MbusKey("OperatingTime-1-1-0-0"), 0),
						new MbusRecord(new MbusKey("OperatingTime-1-2-0-0"), 0),
						new MbusRecord(new MbusKey("OperatingTime-1-3-0-0"), 0),
						new MbusRecord(new MbusKey("DateAndTime-0-0-0-0"), new MbusDate(now)),
						new MbusRecord(new MbusKey("DateTimeOfBatteryChange-0-0-1-0"), new MbusDate(now)),};
				TaskStatus status;
				// If the write throws, the error message is set and the task is unregistered
				// before the exception is rethrown. This keeps a stale entry out of the progress
				// display, and the Task then ends in the failed state.
				try {
					status = dataConn.writeDirect(Arrays.asList(valuesToWrite));
				} catch (Exception e) {
					statusService.setError(name + " " + translator.getString(KEY_FAILED));
					progressService.unregisterTask(mainTask);
					throw e;
				}

				// The connection is refreshed only when the write returns DONE. Every other status
				// leaves it untouched and only posts a message.
				if (TaskStatus.DONE.equals(status)) {
					dataConn.refresh();
					statusService.setNotification(name + " " + translator.getString(KEY_DONE));
				}

				// A status other than DONE, ERROR, TIMEOUT or CANCELLED produces no message at
				// all.
				if (TaskStatus.ERROR.equals(status)) {
					statusService.setError(name + " " + translator.getString(KEY_FAILED));
				} else if (TaskStatus.TIMEOUT.equals(status)) {
					statusService.setError(name + " " + translator.getString(KEY_TIMED_OUT));
				} else if (TaskStatus.CANCELLED.equals(status)) {
					statusService.setWarning(name + " " + translator.getString(KEY_CANCELLED));
				}

				// The main task is unregistered on every returned status; an exception from the
				// write unregisters it and sets an error message above.
				progressService.unregisterTask(mainTask);

				return status;
			}

		};

		// No caller reads the TaskStatus returned by call(). The user sees the outcome only
		// through statusService.
		Thread t = new Thread(taskStatus);
		t.start();
	}

	private void batteryChanged(ActionEvent event) {
		// The confirmation dialog is shown modally. It takes a warning icon from the classpath and
		// uses the translator's current bundle and the stage stylesheets.
		SonDialogConfirm cdlg = new SonDialogConfirm(
				new Image(SonDialogWarn.class.getResourceAsStream("/icons/warning_32x32.png")),
				translator.getString(BATTERY_CHANGE_CONFIRM_KEY),
				mainFrameService.getParent(),
				translator.getCurrentBundle(),
				stageService.getStylesheets());

		cdlg.showAndWait();

		// Only an explicit YES starts the write. Any other answer leaves the device unchanged.
		if (cdlg.getResult().equals(SonTDialogResult.YES)) {
			executeCommand(translator.getString(RESET_VALUES_KEY));
		}

	}

	@Override
	public String getName() {
		return translator.getString(BATTERY_CHANGED_KEY);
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
		return 20000;
	}

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// The item adds itself on the first call only, so every call returns the same one-element
		// list.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}
		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;
	}
}
