/*
 * Declares what the progress dialog needs from a per-main-task view: a title, its node, sub-task
 * wiring and clearing of messages.
 */
package com.prividex.fuji.osgi.progress;

import com.prividex.tasks.api.TaskStatusProvider;

import javafx.scene.Node;

public interface IProgressDialogModule {

	public void setTitle(String title);

	public Node getView();

	public void setTaskListener(MainTaskStatusProvider mainTask, TaskStatusProvider subTask);

	public void setMainTask(MainTaskStatusProvider mainTaskStatusProvider);

	public void clearNotifications();

}
