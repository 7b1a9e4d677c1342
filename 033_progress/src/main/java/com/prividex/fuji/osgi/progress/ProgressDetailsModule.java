/*
 * Shows one main task's progress as an FXML-loaded grid: title, main and sub-task bars, done and
 * error counters, status messages and a cancel button. Each ExecutableTask sub-task gets one
 * status listener, recorded so it is attached once. Its DONE, ERROR and progress reports drive the
 * bars and counters. Each bar value is also written to a DoubleProperty on the calling thread,
 * while the widgets change on the FX thread.
 */
package com.prividex.fuji.osgi.progress;

import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(ProgressDetailsModule.FxmlRelativeFileName)
public class ProgressDetailsModule extends GridPane implements IProgressDialogModule {

	protected final static Logger	LOG					= LoggerFactory.getLogger(ProgressDetailsModule.class);
	static final String	FxmlRelativeFileName			= "com/prividex/fuji/osgi/progress/views/ProgressDetailsModule.fxml";
	static final String FxmlFileName					= "/" + FxmlRelativeFileName;
	//Keys
	@TranslationKey( "Error(s): %d"	)	private static final String KEY_ERRORS					= "key.errors";
	@TranslationKey( "Done %d/%d"	)	private static final String KEY_DONE					= "key.done";

	//FXML MEMBERS
	@FXML GroupBox		gbTitle;
	@FXML Label			lbErrors;
	@FXML Label			lbStatus;
	@FXML VBox			vbSubtitles;
	@FXML VBox			vbPorgressBarsContainer;
	@FXML ProgressBar	pbMainProgress;
	@FXML ProgressBar	pbProgress;
	@FXML Button btnMainProgressCancel;
	
	//Members
	private Translator			translator;
	/**
	 * Counters only grow; totalTasksCounter is overwritten from the main task's estimate whenever
	 * a new sub-task is wired.
	 */
	private int errorCounter = 0;
	private int totalTasksCounter = 0;
	private int completedTasksCounter = 0;
	
	private MainTaskStatusProvider mainTask;
	
	/**
	 * Holds only ExecutableTask sub-tasks; presence means already wired.
	 */
	private Map<TaskStatusProvider, TaskStatusListener> taskListenersMap = new HashMap<TaskStatusProvider, TaskStatusListener>();
	
	/**
	 * Observable copies of the two bar values, read by the service.
	 */
	DoubleProperty mainTaskProgress = new SimpleDoubleProperty();
	DoubleProperty subTaskProgress  = new SimpleDoubleProperty();
	
	/** 
	 * The final constructor for loading the fxml resource
	 */
	public ProgressDetailsModule () {
		//Components
		final TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		if (translatorFactory != null) {
			translator = translatorFactory.getTranslator(ProgressDetailsModule.class);
		}
		//Load Fxml
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, ProgressDetailsModule.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, ProgressDetailsModule.class, FxmlFileName);
		}
	}
	
	/** 
	 * The final constructor for loading the fxml resource
	 */
	public ProgressDetailsModule (ProgressService progressService, MainTaskStatusProvider mainTask) {
		// Wires sub-tasks already present, then later additions; a null main task skips all
		// wiring.
		this();
		this.mainTask = mainTask;
		if (mainTask == null) {
			return;
		}
		mainTask.getSubTasks().stream().forEach((t)-> setTaskListener(mainTask, t));
		mainTask.getSubTasks().addListener(new ListChangeListener<TaskStatusProvider>() {
			
			@Override
			public void onChanged(Change<? extends TaskStatusProvider> c) {
				// A change can hold several ranges, so next() walks them all.
				while (c.next()) {
					if (c.wasAdded()) {
						// Every element of each added range is wired, so a bulk addAll
						// wires all of its tasks.
						c.getAddedSubList().forEach((t)-> setTaskListener(mainTask, t));
					}
				}
			}
		});
	}
	
	/** 
	 * This constructor allows to pass a different translation factory to translate the headers. 
	 * Use this in case the Component might get used in different dependency injection scenarios.
	 * 
	 * @param translatorFactory <b>NOTE:</b> Make sure it's not a <b>null</b> value, otherwise use untranslated instantiation
	 */
	public ProgressDetailsModule(TranslatorFactoryService translatorFactory){
		if (translatorFactory != null) {
			translator = translatorFactory.getTranslator(ProgressDetailsModule.class);
		}
		//Load Fxml
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, ProgressDetailsModule.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, ProgressDetailsModule.class, FxmlFileName);
		}
	}
	
    @FXML
    public void initialize()
    {
    }

	@Override
	public void setTitle(String title) {
		if (Platform.isFxApplicationThread()) {
			gbTitle.setLabel(title);
		} else {
			Platform.runLater(()->{ gbTitle.setLabel(title); });
		}
	}

	@Override
	public Node getView() {
		return this;
	}

	@Override
	public void setMainTask(MainTaskStatusProvider mainTaskStatusProvider) {
		this.mainTask = mainTaskStatusProvider;
	}


	

	@Override
	public void setTaskListener(MainTaskStatusProvider mainTask, TaskStatusProvider subTask) {
		// Sub-tasks that are not ExecutableTask get no map entry, so they pass this check again on
		// every call. The cancel handler is replaced each time, capturing the latest main task.
		setMainTask(mainTask);
		if (taskListenersMap.get(subTask) == null ) {
			setTitle(mainTask.getTaskName());
			totalTasksCounter = mainTask.getEstimatedTasksNumber();
			final TaskStatusListener updateProgressListner = new TaskStatusListener() {
				public void updateStatus(TaskStatus status, String statusMessageKey) {
					// ERROR mirrors DONE but counts an error and leaves the done label. UNDONE
					// with a message adds it as a label, then falls through to default.
					switch (status) {
					case DONE: 
						completedTasksCounter++;
						setProgress(0);
						setMainProgress(mainTask.getProgress());
						setDoneCounter();
						break;
					case ERROR:
						errorCounter++;
						setErrorCounter();
						
						setProgress(0);
						setMainProgress(mainTask.getProgress());
						break;
					case UNDONE:
						if (statusMessageKey != null) {
							setMessage(statusMessageKey);
						}
					default:
						break;
					
					}
				}
				public void updateProgress(int done, int error, int pending) {
					if (pbProgress != null) {
						// Example: done 3, error 1, pending 4 gives 3/8 = 0.375; with all three
						// zero the float division gives NaN.
						float progress = (float)done / (done + error + pending);
						setProgress(progress);
					}
				}
			};

			btnMainProgressCancel.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					LOG.info("user cancelled the main task, list size {}", mainTask.getSubTasks().size());
					// Only ExecutableTask sub-tasks are cancelled; others are logged and skipped.
					for (TaskStatusProvider task : mainTask.getSubTasks()) {
						if (task instanceof ExecutableTask<?>) {
							LOG.info("Cancelling task {}", task);
							@SuppressWarnings("unchecked")
							ExecutableTask<?> executable = (ExecutableTask<?>) task;
							executable.cancel();
						} else {
							LOG.info("Not possible to cancel task {}", task);
						}
					}
					
				}
			});


			if (subTask instanceof ExecutableTask<?>) { 
				subTask.addTaskListener(updateProgressListner);
				taskListenersMap.put(subTask, updateProgressListner);
			}
		}
	}
	
	public void setProgress(double percentage) {
		// Property listeners run on this caller's thread; only the bar change moves to the FX
		// thread.
		setSubTaskProgress(percentage);
		if (Platform.isFxApplicationThread()) {
			pbProgress.setProgress(percentage);
		} else {
			Platform.runLater(()->{ pbProgress.setProgress(percentage); });
		}

	}
	
	public void setMainProgress(double percentage) {
		setMainTaskProgress(percentage);
		if (Platform.isFxApplicationThread()) {
			pbMainProgress.setProgress(percentage);
		} else {
			Platform.runLater(()->{ pbMainProgress.setProgress(percentage); });
		}

	}
	
	public void setMessage(String message) {
		if (Platform.isFxApplicationThread()) {
			vbSubtitles.getChildren().add(new Label(message));
		} else {
			Platform.runLater(()->{ vbSubtitles.getChildren().add(new Label(message)); });
		}
	}
	
	private void setErrorCounter() {
		if (Platform.isFxApplicationThread()) {
			lbErrors.setText(String.format(translator.getString(KEY_ERRORS), errorCounter));
		} else {
			// The deferred lambda reads errorCounter when it runs, so it may show a newer count.
			Platform.runLater(()->{ lbErrors.setText(String.format(translator.getString(KEY_ERRORS), errorCounter)); });
		}

	}
	
	private void setDoneCounter() {
		if (Platform.isFxApplicationThread()) {
			// Example: two completions with an estimate of five display Done 2/5.
			lbStatus.setText(String.format(translator.getString(KEY_DONE), completedTasksCounter, totalTasksCounter));
		} else {
			Platform.runLater(()->{ lbStatus.setText(String.format(translator.getString(KEY_DONE), completedTasksCounter, totalTasksCounter)); });
		}

	}

	@Override
	public void clearNotifications() {
		// Unlike the setters, this changes the scene graph on the caller's thread.
		vbSubtitles.getChildren().clear();
	}

	public DoubleProperty getMainTaskProgress() {
		return mainTaskProgress;
	}

	public void setMainTaskProgress(double mainTaskProgress) {
		this.mainTaskProgress.set(mainTaskProgress);
	}

	public DoubleProperty getSubTaskProgress() {
		return subTaskProgress;
	}

	public void setSubTaskProgress(double subTaskProgress) {
		this.subTaskProgress.set(subTaskProgress);
	}

}
