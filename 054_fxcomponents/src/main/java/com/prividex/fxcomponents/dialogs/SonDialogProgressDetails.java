/*
 * Progress window for a list of running tasks: the constructor translates the hide tooltip, binds
 * Escape to cancelling and Ctrl+M to hiding, and hides the cancel button. Cancelling walks the
 * task list and calls cancel on each task that is an ExecutableTask. Hiding sets a CANCEL result,
 * closes the window and marks it as minimized by the user, a flag callers can read back. The
 * module container and root grid are exposed so callers can place progress views and ask for a
 * relayout.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskStatusProvider;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogProgressDetails.fxml")
public final class SonDialogProgressDetails extends SonADialog {

	private static final Logger LOG = LoggerFactory.getLogger(SonDialogProgressDetails.class);
	@FXML
	private Button btnCancel;

	@FXML
	private GridPane root;

	@FXML
	private Button btnHide;

	@FXML
	private FlowPane fpProgressModulesContainer;

	@FXML
	private HBox hbTxRx;
	@FXML
	private Tooltip tooltipHide;

	@TranslationKey("Hide dialog")
	private static final String KEY_HIDE = "key.hide";

	private ConfigurationAdmin configurationAdmin;

	private boolean minimzedUserState;

	/**
	 * Holds the caller's list itself, not a copy, so tasks added later are also reached by cancel;
	 * may be null.
	 */
	List<TaskStatusProvider> tasks;

	public SonDialogProgressDetails(ObservableList<TaskStatusProvider> tasks, Node ownerWindow, ResourceBundle bundle,
			TranslatorFactoryService translatorFactoryService, ConfigurationAdmin configAdmin) {
		super("/com/prividex/fxcomponents/dialogs/views/SonDialogProgressDetails.fxml", ownerWindow, bundle);
		this.configurationAdmin = configAdmin;
		this.tasks = tasks;
		tooltipHide.setText(translatorFactoryService.getTranslator(SonDialogProgressDetails.class).getString(KEY_HIDE));
		LOG.info("Presenting progress dialog to user. Total {} tasks ", (tasks == null) ? 0 : tasks.size());
		KeyCombination abort = new SonKeyCombination("Abort", KeyCode.ESCAPE);
		// Escape runs the same path as the cancel button, with a null event.
		registerShortcut(abort, () -> cancel_OnAction(null));
		KeyCombination minimize = new SonKeyCombination(
				translatorFactoryService.getTranslator(SonDialogProgressDetails.class).getString(KEY_HIDE), KeyCode.M,
				KeyCombination.CONTROL_DOWN);
		registerShortcut(minimize, () -> minimizeDialog());

		// hide cancel button
		btnCancel.setVisible(false);
	}

	/**
	 * Sets no result and does not close the window. The first loop only logs which tasks can be
	 * cancelled and the second cancels them, so tasks that are not ExecutableTask keep running.
	 */
	@FXML
	public void cancel_OnAction(ActionEvent event) {
		LOG.info("User cancelled all ongoing tasks");
		if((tasks==null) || (tasks.isEmpty())){
			LOG.info("No tasks in the list");
		}

		if(tasks!=null){
			for(TaskStatusProvider taskStatusListener:tasks){
				if(taskStatusListener instanceof ExecutableTask){
					LOG.info("Task "+taskStatusListener.toString()+" is Executable");
				}
				else LOG.info("Task "+taskStatusListener.toString()+" is NOT Executable");
			}
			for(TaskStatusProvider task: tasks){
				if(task instanceof ExecutableTask){
					ExecutableTask executable = (ExecutableTask) task;
					executable.cancel();
					LOG.info("Task "+task.toString()+" cancelled by user");
				}
			}
		}
	}

	@FXML
	public void hide_OnAction(ActionEvent event) {
		minimizeDialog();
	}

	public FlowPane getProgressModulesContainer() {
		return fpProgressModulesContainer;
	}

	/**
	 * The flag is set after close and is never cleared in this class except through the setter, so
	 * once true it stays true until a caller resets it.
	 */
	public void minimizeDialog() {
		setResult(SonTDialogResult.CANCEL);
		close();
		LOG.info("User hide progress dialog.");
		setMinimzedUserState(true);
	}

	/**
	 * Asks both the module container and the root grid for a new layout pass.
	 */
	public void requestLayout() {
		fpProgressModulesContainer.requestLayout();
		root.requestLayout();
	}

	@SuppressWarnings({ "unchecked" })
	private void saveAutodDisplayConfig(boolean autoDisplay) {
		// A fresh table holding only this key: Configuration.update replaces all properties, so
		// any other keys in that configuration are dropped.
		Dictionary<String, Object> props = new Hashtable<>();

		props.put("autoDisplayProgressDialog", autoDisplay);

		//save properties to configuration manager
		try {
			Configuration config = configurationAdmin.getConfiguration("com.prividex.fuji.osgi.progress.ProgressDialogConfiguration", "?");
			boolean isUnconfigured = config.getProperties() == null;
			// A configuration with no properties yet has its bundle location cleared, so it is not
			// bound to the calling bundle.
			if (isUnconfigured) {
				config.setBundleLocation(null);
			}
			config.update(props);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isMinimzedUserState() {
		return minimzedUserState;
	}

	public void setMinimzedUserState(boolean minimzedUserState) {
		this.minimzedUserState = minimzedUserState;
	}

	public GridPane getRoot() {
		return root;
	}
}
