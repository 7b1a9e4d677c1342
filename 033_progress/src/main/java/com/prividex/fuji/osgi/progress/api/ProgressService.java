/*
 * Service contract for showing a progress dialog, controlling whether it opens automatically or
 * stays minimized, and registering or unregistering tasks, optionally under a main task.
 */
package com.prividex.fuji.osgi.progress.api;

import com.prividex.fuji.osgi.progress.MainTaskStatusProvider;
import com.prividex.tasks.api.TaskStatusProvider;

import org.osgi.annotation.versioning.ProviderType;

/**
 * ProviderType marks this interface as implemented by the providing bundle, so bundles that only
 * call it keep working when methods are added.
 */
@ProviderType
public interface ProgressService {
	boolean showProgressDialog();

	boolean isAutoDisplayProgressDialog();

	void setAutoDisplayProgressDialog(boolean autoDisplay);

	void setMinimizedUserState(boolean minimize);

	void registerMainTask(MainTaskStatusProvider mainTask);
	
	boolean hasMainTask();
	
	void registerTask(TaskStatusProvider progressTask);

	void registerTask(MainTaskStatusProvider mainTask, TaskStatusProvider progressTask);

	void unregisterTask(TaskStatusProvider progressTask);

	MainTaskStatusProvider getDefaultTask();
}
