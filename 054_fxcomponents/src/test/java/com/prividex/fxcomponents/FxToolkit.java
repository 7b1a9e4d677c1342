/*
 * start brings the toolkit up at most once per JVM, guarded by a static flag under the class lock.
 * onFx hands a Callable to the FX thread and blocks the caller for up to 30 seconds for its
 * result, and shown builds on onFx. start must run before onFx, because runLater needs a running
 * toolkit.
 */
package com.prividex.fxcomponents;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the JavaFX toolkit once for the tests (headless Monocle when it is on the class path and
 * no display is set) and runs code on the FX thread.
 */
public final class FxToolkit {

	private static boolean started;

	private FxToolkit() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// The Monocle and Prism properties must be set before Platform.startup, because the
		// toolkit reads them only when it starts.
		if (System.getenv("DISPLAY") == null && isPresent("com.sun.glass.ui.monocle.MonoclePlatformFactory")) {
			System.setProperty("glass.platform", "Monocle");
			System.setProperty("monocle.platform", "Headless");
			System.setProperty("prism.order", "sw");
			System.setProperty("prism.text", "t2k");
		}
		CompletableFuture<Void> up = new CompletableFuture<>();
		try {
			Platform.startup(() -> up.complete(null));
		} catch (IllegalStateException alreadyRunning) {
			up.complete(null);
		}
		up.get(30, TimeUnit.SECONDS);
		// Without this, closing the last window would stop the FX thread, and later tests would
		// hang in onFx.
		Platform.setImplicitExit(false);
		started = true;
	}

	public static <T> T onFx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// The job's own exception is rethrown as is, so tests see the real failure. Errors
			// stay wrapped in the ExecutionException, and a timeout surfaces as TimeoutException.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

	/** The content shown in a window of its own, styled, as a screen shows it. */
	public static Stage shown(Callable<Node> content) throws Exception {
		return onFx(() -> {
			// The content must be a Parent; anything else fails here with ClassCastException,
			// which onFx rethrows.
			Parent root = (Parent) content.call();
			Stage stage = new Stage();
			stage.setScene(new Scene(root));
			stage.show();
			// CSS is applied right after showing, so that sizes read by the caller reflect the
			// styles.
			root.applyCss();
			return stage;
		});
	}

	private static boolean isPresent(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
