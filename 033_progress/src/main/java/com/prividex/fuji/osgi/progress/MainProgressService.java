/*
 * Tracks running main tasks in a synchronized observable map, pairing each with a
 * ProgressDetailsModule, and shows those views together in one progress dialog. Registering a main
 * task also makes it the calling thread's current task, so that thread's later sub-task
 * registrations attach to it. Threads without one fall back to a lazily created default task.
 * Additions to the map drive the dialog through a listener installed at activation, governed by
 * the auto-display flag and the user's minimized choice. Module progress is mirrored into the
 * status service.
 */
package com.prividex.fuji.osgi.progress;

import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.dialogs.SonDialogProgressDetails;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global and centralized service for handling the progress information of the
 * currently executing tasks
 *
 */
@Component(
	configurationPid = "com.prividex.fuji.osgi.progress.ProgressDialogConfiguration",
	configurationPolicy = ConfigurationPolicy.OPTIONAL,
	enabled = true,
	immediate = true)
@Designate(ocd = ProgressDialogConfiguration.class)
public class MainProgressService implements ProgressService {

	protected final static Logger	logs	= LoggerFactory.getLogger(MainProgressService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService	translatorService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ConfigurationAdmin			configAdmin;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private StageService				stageService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService				statusService;

	private Translator translator;
	/**
	 * Each main task maps to its view; this hash map's iteration order decides the dialog's module
	 * order and which key getDefaultTask returns.
	 */
	private ObservableMap<MainTaskStatusProvider, ProgressDetailsModule>	taskModulesMap				= FXCollections.synchronizedObservableMap(FXCollections.observableHashMap());
	/**
	 * Set by registerMainTask and read by hasMainTask and registerTask; cleared only when the same
	 * thread unregisters that task.
	 */
	private ThreadLocal<MainTaskStatusProvider>								mainTaskContext = new ThreadLocal<>();
	private SonDialogProgressDetails										dialog;
	boolean autoDisplayDialog = false;
	
	/**
	 * Mirrors the flag into an existing dialog as its minimized state, so turning auto-display off
	 * keeps an open dialog from reappearing on new tasks.
	 */
	@Modified
	public void modified(ProgressDialogConfiguration properties) {
		logs.info("Modified ProgressDialogConfiguration");
		if (properties != null) {
			autoDisplayDialog = properties.autoDisplayProgressDialog();
			if (dialog != null) {
				dialog.setMinimzedUserState(!autoDisplayDialog);
			}
		}
	}

	/**
	 * Without properties it writes a default of true through Configuration Admin instead of
	 * setting the field, so autoDisplayDialog keeps its false initial value here.
	 */
	@Activate
	void activate(ComponentContext context, ProgressDialogConfiguration properties) {
		translator = translatorService.getTranslator(MainProgressService.class);
		if (properties == null) {
			setAutoDisplayProgressDialog(true);
		} else {
			modified(properties);
		}
		// Runs on the thread that put the entry. Once a dialog exists, the user's minimized state
		// decides; before that, the auto-display flag does. Removals are handled in
		// unregisterTask.
		taskModulesMap.addListener(new MapChangeListener<MainTaskStatusProvider, ProgressDetailsModule>() {
			
			@Override
			public void onChanged(Change<? extends MainTaskStatusProvider, ? extends ProgressDetailsModule> change) {
				if (change.wasAdded()) {
					if (dialog != null) {
						if (!dialog.isMinimzedUserState())
							showProgressDialog();
					} else {
						if (autoDisplayDialog)
							showProgressDialog();
					}
					
				}
			}
		});
	}

	/**
	 * Returns whether any task is tracked at call time; off the FX thread the dialog is only
	 * scheduled and may see a different map when it runs.
	 */
	@Override
	public boolean showProgressDialog() {
		if (Platform.isFxApplicationThread()) {
			showDialog();
		} else {
			Platform.runLater(()->{ showDialog(); });
		}
		return !taskModulesMap.isEmpty();
	}
	
	private void showDialog() {
		if (taskModulesMap.size() == 0) {
			return;
		}
		// Each show closes any open dialog and builds a fresh one.
		createDialog();
		
		dialog.getProgressModulesContainer().getChildren().clear();
		// Iterating a synchronized map's entry set requires holding the map's lock.
		synchronized (taskModulesMap) {
			for (Map.Entry<MainTaskStatusProvider, ProgressDetailsModule> entry : taskModulesMap.entrySet()) {
				// Inserting at index 0 lists modules in the reverse of the map's iteration order.
				dialog.getProgressModulesContainer().getChildren().add(0, entry.getValue());
			}
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}	
	}
	
	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.close();
		}
	}

	private SonDialogProgressDetails createDialog() {
		if (dialog != null) {
			dialog.close();
		}
		// The new dialog gets the main stage's focus owner, and on the next line its stylesheets.
		dialog = new SonDialogProgressDetails(
				null, 
				stageService.getStage().getScene().getFocusOwner(), 
				translator.getCurrentBundle(), 
				translatorService, 
				configAdmin);
		dialog.getScene().getStylesheets().addAll(stageService.getStylesheets());
		return dialog;
	}

	@Override
	public MainTaskStatusProvider getDefaultTask() {
		// With entries present, the key returned is whichever the iterator yields first, which is
		// the default task only when it is the sole entry.
		if (taskModulesMap.size() == 0) {
			createDefaultTask();
		}
		return taskModulesMap.entrySet().iterator().next().getKey();
	}
	
	private MainTaskStatusProvider getCurrentThreadMainTask() {
		return mainTaskContext.get();
	}

	/**
	 * The put fires the map listener, which may show the dialog with this module included. The two
	 * listeners forward module progress to the status service on the thread that changes it.
	 */
	@Override
	public void registerMainTask(MainTaskStatusProvider mainTask) {
		final ProgressDetailsModule progressModule = new ProgressDetailsModule(this, mainTask);
		mainTaskContext.set(mainTask);
		taskModulesMap.put(mainTask, progressModule);
		statusService.setCurrentTaskName(mainTask.getTaskName());
		progressModule.getMainTaskProgress().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				statusService.setMainProgress(newValue.doubleValue());
			}
		});;
		progressModule.getSubTaskProgress().addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				statusService.setProgress(newValue.doubleValue());				
			}
		});;
		
	}
	
	@Override
	public boolean hasMainTask() {
		return getCurrentThreadMainTask() != null; 
	}

	/**
	 * getDefaultTask creates a task when none is tracked, so the fallback branch always runs when
	 * the thread has no main task.
	 */
	@Override
	public void registerTask(TaskStatusProvider task) {
		if (getCurrentThreadMainTask() != null) {
			getCurrentThreadMainTask().registerSubTask(task);;
		} else if (getDefaultTask() != null) {
			getDefaultTask().registerSubTask(task);
		}
	}

	/**
	 * Matches keys with equals; an untracked mainTask is ignored.
	 */
	@Override
	public void registerTask(MainTaskStatusProvider mainTask, TaskStatusProvider childTask) {
		for (Map.Entry<MainTaskStatusProvider, ProgressDetailsModule> entry : taskModulesMap.entrySet()) {
			if (entry.getKey().equals(mainTask)) {
				entry.getKey().registerSubTask(childTask);
			}
		}
	}

	/**
	 * Example: with the default task and one named task tracked, removing the named one leaves
	 * size 1, so the dialog closes and status progress resets to 0. With three tracked, removing
	 * one leaves 2 and the dialog stays.
	 */
	@Override
	public void unregisterTask(TaskStatusProvider task) {
		//Removing the main task
		if (task instanceof MainTaskStatusProvider) {
			if (taskModulesMap.containsKey(task)) {
				taskModulesMap.remove(task);
			}
			if (mainTaskContext.get() != null && mainTaskContext.get().equals(task)) {
				mainTaskContext.remove();
			}
			if (taskModulesMap.size() < 2) {
				// Decided on the FX thread, after a show that registering the task handed there.
				if (Platform.isFxApplicationThread()) {
					closeDialog();
				} else {
					Platform.runLater(()->{ closeDialog(); });
				}
				statusService.setProgress(0);
				statusService.setMainProgress(0);
			}
			statusService.setCurrentTaskName("");
			return;
		} 
		
		//Try removing a sub task
		if (getDefaultTask().getSubTasks().contains(task)) {
			getDefaultTask().unregisterTask(task);
			return;
		}
		
		// Otherwise the first main task holding it loses it straight from its sub-task list; a
		// task found nowhere is ignored.
		if (taskModulesMap.entrySet().stream().filter((t)-> t.getKey().getSubTasks().contains(task)).findFirst().isPresent()) {
			taskModulesMap.entrySet().stream().filter((t)-> t.getKey().getSubTasks().contains(task)).findFirst().get().getKey().getSubTasks().remove(task);;
		}
		
		
	}
	

	@Override
	public boolean isAutoDisplayProgressDialog() {
		return autoDisplayDialog;
	}

	/**
	 * dialog is assigned only in createDialog, so this requires a dialog shown at least once.
	 */
	@Override
	public void setMinimizedUserState(boolean minimzed) {
		dialog.setMinimzedUserState(minimzed);
	}

	/**
	 * Persists the flag under the component's configuration PID; the field changes only when
	 * modified runs. An IOException is printed, not rethrown.
	 */
	@Override
	public void setAutoDisplayProgressDialog(boolean autoDisplay) {
		Dictionary<String, Object> props = new Hashtable<String, Object>();
		props.put("autoDisplayProgressDialog", autoDisplay);
		try {
			Configuration config = configAdmin.getConfiguration("com.prividex.fuji.osgi.progress.ProgressDialogConfiguration", "?");
			
			//configure for factory pid state
			boolean isUnconfigured = config.getProperties()==null;
			// A configuration with no properties yet is new, so its bundle location is cleared
			// before the first update.
			if (isUnconfigured) {
			    // set bundle location
			    config.setBundleLocation(null);
			}
			
			config.update(props);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	

	
	/**
	 * The estimate is the largest sub-task count ever seen, and progress is the current count over
	 * it. Example: four registrations then one removal gives 3/4 = 0.75. Progress is 0 before any
	 * registration.
	 */
	private void createDefaultTask() {
		MainTaskStatusProvider defaultTask = new MainTaskStatusProvider() {
			
			
			private ObservableList<TaskStatusProvider> subTasks = FXCollections.observableArrayList();
			private ArrayList<TaskStatusListener> listeners = new ArrayList<>();
			private int estimatedTasksNumber = 0;
						
			@Override
			public void registerSubTask(TaskStatusProvider task) {
				subTasks.add(task);
				if (subTasks.size() > estimatedTasksNumber) {
					estimatedTasksNumber = subTasks.size();
				}
			}
			
			@Override
			public void unregisterTask(TaskStatusProvider task) {
				if (subTasks.contains(task)) {
					subTasks.remove(task);
				}
				
			}

			public void removeTaskListener(TaskStatusListener l) {
				listeners.remove(l);
			}

			@Override
			public void addTaskListener(TaskStatusListener l) {
				listeners.add(l);
			}
			@Override
			public ObservableList<TaskStatusProvider> getSubTasks() {
				return subTasks;
			}
			@Override
			public int getEstimatedTasksNumber() {
				return estimatedTasksNumber;
			}
			@Override
			public float getProgress() {
				if (estimatedTasksNumber == 0) {
					return 0;
				}
				return ((float)getSubTasks().size())/getEstimatedTasksNumber();
			}
			@Override
			public String getTaskName() {
				return "Default Task";
			}
		};
		registerMainTask(defaultTask);
	}

	

}
