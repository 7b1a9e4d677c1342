/*
 * Adds a "Seal device" entry to the Device menu that asks for confirmation and then sends a
 * process command to the device through Supercal731DataConnection. On activation, sealingState is
 * seeded from the connection's DeviceWriteProtect record, and the item's disabled state is bound
 * to it, so the item greys out once that value is above zero. Confirmed commands run on a
 * background thread. A StartProcess record is written, the configuration is reloaded, and each
 * outcome is reported through the status service while the progress service tracks the work.
 * getMenuBarItems exposes this object itself as the single menu content.
 */
package com.prividex.fuji.osgi.mbusdata.supercal731;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.appdef.superprog.ApplicationDefinition;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;

import java.util.Arrays;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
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

/**
 * Immediate, so the menu entry is built as soon as all mandatory static references are bound; with
 * the static policy, a change in any of them restarts the component.
 */
@Component(immediate = true)
public class SealSc5MenuBarItem implements AppMenu, AppMenuBarContent {

	private static final Logger LOG = LoggerFactory.getLogger(SealSc5MenuBarItem.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	StageService stageService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IMainFrameService mainFrameService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ProgressService progressService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ApplicationDefinition applicationDef;

	public static final String DEFAULT_SEAL_DEVICE = "Seal device";
	@TranslationKey("Seal device")
	public static final String KEY_SEAL_DEVICE = "key.sealDevice";
	@TranslationKey("done")
	public static final String KEY_DONE = "key.done";
	@TranslationKey("cancelled")
	public static final String KEY_CANCELLED = "key.cancelled";
	@TranslationKey("failed")
	public static final String KEY_FAILED = "key.failed";
	@TranslationKey("timed out")
	public static final String KEY_TIMED_OUT = "key.timedOut";

	public static final String DEFAULT_SEAL_DEVICE_MESSAGE = "Do you want to seal this device?";
	@TranslationKey("Do you want to seal this device?")
	public static final String KEY_SEAL_DEVICE_MESSAGE = "key.sealDeviceMessage";
	public static final String DEFAULT_SEAL_DEVICE_ADDITIONAL_MESSAGE = "Sealing of the device is non-reversible action!\nYou need to break the hardware seal to bring \nthe device back to unsealed state";
	@TranslationKey("Sealing of the device is non-reversible action!\nYou need to break the hardware seal to bring \nthe device back to unsealed state")
	public final String KEY_SEAL_DEVICE_ADDITIONAL_MESSAGE = "key.sealDeviceAdditionalMessage";

	/**
	 * Starts at 0, so the menu item is enabled until the named record reports a value above 0.
	 */
	@BoundMBusRecord("DeviceWriteProtect-0-0-0-0")
	IntegerProperty sealingState = new SimpleIntegerProperty(0);

	private MenuItem toplevel;

	private Translator translator;

	/**
	 * Filled lazily by getMenuBarItems and emptied on deactivate, so a reactivated instance adds
	 * itself again.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

	@Activate
	public void activate(ComponentContext context) {

		// An existing translator is kept; one must exist before the menu text is built and before
		// getName can use its translated branch.
		if (translator == null) {
			translator = translatorFactory.getTranslator(SealSc5MenuBarItem.class);
		}

		// Copies the value the connection already holds so the item's enabled state is right from
		// the start; with no record yet the property stays 0.
		IMbusRecord rec = dataConn.getConnectionRecord("DeviceWriteProtect-0-0-0-0");
		if (rec != null) {
			sealingState.set(rec.getValueAsInteger());
		}

		// Registration happens before the item is built; the connection receives this object,
		// whose sealingState field carries the @BoundMBusRecord annotation.
		dataConn.register(this);

		toplevel = new MenuItem(translator.getString(KEY_SEAL_DEVICE));
		// Copies getWeight, here 30000, into the item's node properties under the key "weight".
		toplevel.getProperties().put("weight", getWeight());
		toplevel.setOnAction((evt) -> {

			final SonDialogConfirm dialog = new SonDialogConfirm(translator.getString(KEY_SEAL_DEVICE_MESSAGE),
					translator.getString(KEY_SEAL_DEVICE_ADDITIONAL_MESSAGE), mainFrameService.getParent(), translator.getCurrentBundle());
			dialog.getScene().getStylesheets().addAll(stageService.getStylesheets());
			dialog.getStage().getIcons().add(applicationDef.getIconImage());
			// showAndWait blocks the handler until the user answers; only YES sends the command,
			// and any other result does nothing.
			dialog.showAndWait();
			if (dialog.getResult().equals(SonTDialogResult.YES)) {
				// The translated item text doubles as the task name used in status and progress
				// messages.
				executeCommand(translator.getString(KEY_SEAL_DEVICE), 0xB3);
			}
		});
		// A binding rather than a one-off set, so later changes to sealingState are followed: 0
		// enables the item and 1 disables it.
		toplevel.disableProperty().bind(sealingState.greaterThan(0));

	}

	@Deactivate
	public void deactivate(ComponentContext context) {
		// Clears the lazily built list so getMenuBarItems adds this instance again after a
		// reactivation.
		menuBarItems.clear();
	}

	/**
	 * Each stage runs only if the previous one returned DONE: first cmd is written to
	 * StartProcess, then refreshWithMax runs with the two reset tuples, then a full refresh and a
	 * "done" notification follow. ERROR, TIMEOUT or CANCELLED from the stage that stopped the
	 * chain is reported as error, error or warning, and the last status is the task's value.
	 */
	private void executeCommand(String name, int cmd) {

		Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
			@Override
			protected TaskStatus call() throws Exception {
				statusService.setTransientStatus(name);

				BaseMbusTask mainTask = new BaseMbusTask(name);
				// One sub-task is announced so the progress display has an expected count before
				// the work starts.
				mainTask.setEstimatedTasksNumber(1);
				progressService.registerMainTask(mainTask);
				try {

				// write the process command
				TaskStatus status = dataConn.writeDirect(Arrays
						.asList(new MbusRecord(new MbusKey("StartProcess-0-0-0-0"), cmd)));

				// A write that does not return DONE skips both refreshes, so the message below
				// reflects the write's own status.
				if (TaskStatus.DONE.equals(status)) {
					// reload configuration
					status = dataConn.refreshWithMax(Arrays.asList(
							new Tuple(Supercal5ApplicationReset.CONFIGURAATION.getValue(), 1),
							new Tuple(Supercal5ApplicationReset.ALL.getValue(), 1)));
				}

				// Reached only when the reload also returned DONE; a failed reload is reported by
				// the branches below instead.
				if (TaskStatus.DONE.equals(status)) {
					dataConn.refresh();
					statusService.setNotification(name + " " + translator.getString(SealSc5MenuBarItem.KEY_DONE));
				}

				// Any status other than DONE and these three produces no message.
				if (TaskStatus.ERROR.equals(status)) {
					statusService.setError(name + " " + translator.getString(SealSc5MenuBarItem.KEY_FAILED));
				} else if (TaskStatus.TIMEOUT.equals(status)) {
					statusService.setError(name + " " + translator.getString(SealSc5MenuBarItem.KEY_TIMED_OUT));
				} else if (TaskStatus.CANCELLED.equals(status)) {
					statusService.setWarning(name + " " + translator.getString(SealSc5MenuBarItem.KEY_CANCELLED));
				}

				return status;
				} finally {
					// The progress task is unregistered on every returned status and on an exception.
					progressService.unregisterTask(mainTask);
				}
			}
		};
		// Runs on the JavaFX application thread only when call throws; the returned-status paths
		// above never reach this handler.
		taskStatus.setOnFailed(event -> {
			LOG.error(name + " failed", taskStatus.getException());
			statusService.setError(name + " " + translator.getString(SealSc5MenuBarItem.KEY_FAILED));
		});

		// A new thread is started for each confirmed command, so the menu handler returns at once.
		new Thread(taskStatus).start();

	}

	@Override
	public String getName() {
		// Before activation no translator exists, so the untranslated default is returned.
		return translator == null ? DEFAULT_SEAL_DEVICE : translator.getString(KEY_SEAL_DEVICE);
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
		return 30000;
	}

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// Adds this instance only once; later calls return the same list without duplicating it.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}
		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;
	}

}
