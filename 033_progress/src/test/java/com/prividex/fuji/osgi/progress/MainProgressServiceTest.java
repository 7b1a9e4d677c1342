/*
 * Checks how MainProgressService reports a main task and its sub tasks through the status service,
 * and how it closes its dialog. Collaborators are given as proxies and written into private fields
 * with inject() before activate. One test records each status listener call as "method
 * first-argument" and compares the whole sequence. The other runs a refresh on its own thread and
 * uses FxToolkit.onFx(() -> null) to wait for the FX thread before reading the dialog field.
 */
package com.prividex.fuji.osgi.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.status.api.IStatusListener;
import com.prividex.fuji.osgi.status.impl.StatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.dialogs.SonDialogProgressDetails;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * The progress of a main task and its sub tasks reaches the status listeners (the status bar)
 * through the status service. Needs the JavaFX toolkit (headless Monocle when no display is set).
 */
class MainProgressServiceTest {

	/**
	 * Answers every call with null; only interfaces whose called methods return reference types or
	 * void can be used this way.
	 */
	private static Object nothing(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null);
	}

	/**
	 * Looks only at the target's own class and not its superclasses, so the field must be declared
	 * there.
	 */
	private static void inject(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void mainTaskProgressReachesStatusListeners() throws Exception {
		// Without a display, JavaFX is started on headless Monocle with the software renderer. The
		// properties have to be set before Platform.startup.
		if (System.getenv("DISPLAY") == null) {
			System.setProperty("glass.platform", "Monocle");
			System.setProperty("monocle.platform", "Headless");
			System.setProperty("prism.order", "sw");
		}
		CompletableFuture<Void> fx = new CompletableFuture<>();
		// Platform.startup throws IllegalStateException if the toolkit already runs, for example
		// after another test; that counts as started.
		try {
			Platform.startup(() -> fx.complete(null));
		} catch (IllegalStateException running) {
			fx.complete(null);
		}
		// Fails the test if the toolkit is not up within 30 seconds.
		fx.get(30, TimeUnit.SECONDS);

		List<String> seen = new CopyOnWriteArrayList<>();
		// Records each listener call as its method name and first argument, for example
		// "updateMainProgress 0.5".
		IStatusListener statusBar = (IStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IStatusListener.class }, (p, m, a) -> seen.add(m.getName() + " " + a[0]));
		StatusService status = new StatusService();
		// The status service passes its updates on to this listener.
		status.set(statusBar);
		Configuration config = (Configuration) nothing(Configuration.class);
		ConfigurationAdmin configAdmin = (ConfigurationAdmin) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConfigurationAdmin.class }, (p, m, a) -> config);

		MainProgressService progress = new MainProgressService();
		inject(progress, "translatorService", nothing(TranslatorFactoryService.class));
		inject(progress, "configAdmin", configAdmin);
		inject(progress, "statusService", status);
		// Activation needs the three fields above to be set first.
		progress.activate(null, null);

		List<TaskStatusListener> subTaskListeners = new CopyOnWriteArrayList<>();
		// a sub task that runs on a device connection reports its status to the progress dialog
		TaskStatusProvider readout = (TaskStatusProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TaskStatusProvider.class, ExecutableTask.class }, (p, m, a) -> {
					// Only addTaskListener is recorded; the listener it receives is how the test
					// later reports the sub task as DONE.
					if ("addTaskListener".equals(m.getName())) {
						subTaskListeners.add((TaskStatusListener) a[0]);
					}
					return null;
				});

		// The later 0.5 fits the 2 passed here, with 1 of 2 steps done once the sub task reports
		// DONE.
		DetectDeviceTask detect = new DetectDeviceTask("Detect device", 2);
		// The framework is open only while the main task is registered, since its progress view
		// looks up its texts then.
		try (AutoCloseable framework = DeviceScreens.framework()) { // the task's progress view finds its texts
			progress.registerMainTask(detect);
		}
		progress.registerTask(readout);
		// Registering the sub task must add exactly one listener to it.
		assertEquals(1, subTaskListeners.size());
		// Reports the sub task as finished, which moves the main progress to 0.5.
		subTaskListeners.get(0).updateStatus(TaskStatus.DONE, null);
		progress.unregisterTask(detect);

		// The expected sequence is: task name, main progress at 0.5, sub progress reset, main
		// progress back to 0.0 on unregister, and finally an empty task name.
		assertEquals(List.of("updateCurrentTaskName Detect device", "updateMainProgress 0.5", "updateProgress 0.0",
				"updateMainProgress 0.0", "updateCurrentTaskName "), seen);
		assertTrue(!progress.hasMainTask());
	}

	/**
	 * A refresh ends on its own thread before the FX thread has shown its dialog; a task left from
	 * before (the default task of a sub task registered without a main task) keeps the map from
	 * emptying. The dialog is closed when the refresh ends all the same.
	 */
	@Test
	void dialogOfARefreshClosesWhenTheRefreshEnds() throws Exception {
		FxToolkit.start();
		Stage stage = FxToolkit.onFx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene(new StackPane()));
			return s;
		});
		MainProgressService progress = new MainProgressService();
		inject(progress, "translatorService", DeviceScreens.keyTranslators());
		// Every configuration the service asks for is a proxy that answers null.
		inject(progress, "configAdmin", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConfigurationAdmin.class }, (p, m, a) -> nothing(Configuration.class)));
		inject(progress, "statusService", nothing(com.prividex.fuji.osgi.status.api.IStatusService.class));
		inject(progress, "stageService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { StageService.class }, (p, m, a) -> m.getName().equals("getStage") ? stage : List.of()));
		progress.activate(null, null);
		// Set directly after activate, so that registering a main task shows the dialog.
		progress.autoDisplayDialog = true;

		// the progress modules find their translators through the framework
		try (AutoCloseable framework = DeviceScreens.framework()) {
			// Registered without a main task, this task stays in the service's map for the whole
			// test.
			progress.registerTask(new DetectDeviceTask("Read device"));
			// Runs nothing, but returns only after the FX thread has handled what was queued
			// before it.
			FxToolkit.onFx(() -> null);
			// Registers and unregisters the refresh on a plain thread, usually before the FX
			// thread has shown the dialog.
			Thread refresh = new Thread(() -> {
				DetectDeviceTask task = new DetectDeviceTask("Refresh device data");
				progress.registerMainTask(task);
				progress.unregisterTask(task);
			});
			refresh.start();
			refresh.join();
			// Waits again for the FX thread, so any queued show or close has run before the check.
			FxToolkit.onFx(() -> null);
		}
		// dialog is private, so its state is read through reflection, on the FX thread.
		Field dialog = MainProgressService.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		assertFalse(FxToolkit.onFx(() -> ((SonDialogProgressDetails) dialog.get(progress)).isShowing()));
	}
}
