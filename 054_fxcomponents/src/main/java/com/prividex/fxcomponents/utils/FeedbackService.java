/*
 * Collects feedback data in the background and then opens a feedback dialog with it. When the
 * service starts, `running` shows a wait dialog on the FX thread. The background task queues a
 * screenshot of the node's scene and then a scan of support files onto the FX thread, blocking on
 * each result and storing it in fields. When the task ends, one of `succeeded`, `failed` or
 * `cancelled` closes the wait dialog. `succeeded` alone reads those fields to build a
 * `FeedbackDialog`, optionally styled with the icon and stylesheets.
 */
package com.prividex.fxcomponents.utils;

import com.prividex.fxcomponents.dialogs.FeedbackDialog;
import com.prividex.fxcomponents.dialogs.SonDialogWait;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.function.Function;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FeedbackService extends Service<Void> {

	private static final Logger LOG = LoggerFactory.getLogger(FeedbackService.class);

	/**
	 * Written by the worker thread in `call()` and read on the FX thread in `succeeded()`, which
	 * the service invokes only after the task has completed.
	 */
	private List<File> technicalData;
	private File screenshot;
	private ResourceBundle resourceBundle;
	private final SonDialogWait waitDialog;
	private Node node;
	private Function<List<Path>, Void> sendFunction; 
	private File baseDir;
	private File supportDir;
	private Image icon;
	private Collection<String> stylesheets;

	public FeedbackService(Node node, ResourceBundle resourceBundle, File baseDir, Function<List<Path>, Void> sendFunction) {
		// Passes null icon and stylesheets, so `succeeded` leaves the dialog's icons and
		// stylesheets unchanged.
		this(node, resourceBundle, baseDir, sendFunction, null, null);
	}

	public FeedbackService(Node node, ResourceBundle resourceBundle, File baseDir, Function<List<Path>, Void> sendFunction, Image icon, Collection<String> stylesheets) {
		this.waitDialog = new SonDialogWait(node);
		this.node = node;
		this.sendFunction = sendFunction;
		this.resourceBundle = resourceBundle;
		this.baseDir = baseDir;
		// The folder beneath `baseDir` named "support" is handed to `FeedbackDialog`; nothing in
		// this class creates or reads it.
		this.supportDir = new File(baseDir, "support");
		this.icon = icon;
		this.stylesheets = stylesheets;
	}

	@Override
	protected Task<Void> createTask() {
		final Task<Void> task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				LOG.info("Retreiving screenshot of the current screen...");

				// Trying generate screenshot of current screen as png
				Future<File> screenshotFuture = FeedbackUtils.takeScreenshotAsync(node.getScene(),
						"png");
				// Blocks this worker thread until the FX thread has run the snapshot. An exception
				// there surfaces as an `ExecutionException`, fails the task, and leads to
				// `failed()` instead of the dialog.
				screenshot = screenshotFuture.get();

				LOG.info("Retreiving support files...");

				// Trying generate all support files
				Future<List<File>> suportFilesFuture = FeedbackUtils.takeSupportFilesAsync(baseDir);
				// Runs only after the screenshot has finished, so the two steps never overlap. An
				// empty list is a normal result when no "logs" or "settings" folders are found.
				technicalData =	suportFilesFuture.get();

				LOG.info("Finished retrieving data for feedback assistant.");

				return null;
			}			
		};	
		return task;
	}

	@Override
	protected void running() {		
		waitDialog.show();
	}

	@Override
	protected void succeeded() {
		waitDialog.close();
		FeedbackDialog feedbackDialog = new FeedbackDialog(sendFunction, technicalData, screenshot, supportDir, node, resourceBundle);
		if(icon!=null) {
			feedbackDialog.getStage().getIcons().add(icon);
		}
		if(stylesheets!=null) {
			// These are added on top of whatever stylesheets the dialog's scene already has.
			feedbackDialog.getScene().getStylesheets().addAll(stylesheets);
		}
		// Blocks inside the success callback until the user closes the feedback dialog.
		feedbackDialog.showAndWait();
	}

	@Override
	protected void failed() {
		waitDialog.close();
		LOG.error("An error occured while trying to retrieve data for the feedback assistant.", exceptionProperty().get());
	}

	@Override
	protected void cancelled() {
		waitDialog.close();
	}

}
