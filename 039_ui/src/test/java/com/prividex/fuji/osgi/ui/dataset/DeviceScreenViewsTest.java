package com.prividex.fuji.osgi.ui.dataset;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.LoadException;
import javafx.scene.image.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every view of the device screens shared by all families (dataset, history, readout, deviation
 * curves, display, installation protocol, liquids, tariffs, verify, firmware upgrade) loads with
 * FXMLLoader against its controller class: each fx:id resolves, every @FXML field of the controller
 * gets its node and every @FXML handler is bound in the view. Custom controls inside a view are
 * built by the loader, so their own views load too. The controller is allocated without running
 * its constructor (which needs the running program's services); an exception thrown by its
 * initialize method is therefore not a failure, the fields are checked after it as well. The arrow
 * images the list modules put on their buttons must be there and decode. Needs the JavaFX toolkit
 * (headless Monocle when it is on the class path and no display is set).
 */
class DeviceScreenViewsTest {

	private static final String CHART = "/com/prividex/fxcomponents/chart/views/SonLineChart.fxml";

	private static final String[][] VIEWS = {
			{"/com/prividex/fuji/osgi/ui/dataset/views/DefaultFramePane.fxml", "com.prividex.fuji.osgi.ui.dataset.DefaultFramePane"},
			{"/com/prividex/fuji/osgi/ui/dataset/views/CustomFramePane.fxml", "com.prividex.fuji.osgi.ui.dataset.CustomFramePane"},
			{"/com/prividex/fuji/osgi/ui/dataset/views/SelectionListsModule.fxml", "com.prividex.fuji.osgi.ui.dataset.SelectionListsModule"},
			{"/com/prividex/fuji/osgi/ui/history/views/HistoryTableScreen.fxml", "com.prividex.fuji.osgi.ui.history.HistoryTableScreen"},
			{"/com/prividex/fuji/osgi/ui/history/views/HistoryTableView.fxml", "com.prividex.fuji.osgi.ui.history.HistoryTableView"},
			{"/com/prividex/fuji/osgi/ui/history/views/CheckBoxContainer.fxml", "com.prividex.fuji.osgi.ui.history.CheckBoxContainer"},
			{CHART, "com.prividex.fuji.osgi.ui.history.HistoryGraphView"},
			{"/com/prividex/fuji/osgi/ui/readout/views/ReadoutScreen.fxml", "com.prividex.fuji.osgi.ui.readout.ReadoutScreen"},
			{"/com/prividex/fuji/osgi/ui/readout/views/CheckBoxReadoutContainer.fxml", "com.prividex.fuji.osgi.ui.readout.CheckBoxReadoutContainer"},
			{"/com/prividex/fuji/osgi/ui/readout/views/ReadoutAutomatic.fxml", "com.prividex.fuji.osgi.ui.readout.ReadoutAutomatic"},
			{CHART, "com.prividex.fuji.osgi.ui.readout.ReadoutGraphView"},
			{"/com/prividex/fuji/osgi/ui/deviationcurves/views/BasicCurvesEditor.fxml", "com.prividex.fuji.osgi.ui.deviationcurves.BasicCurvesEditor"},
			{"/com/prividex/fuji/osgi/ui/deviationcurves/views/CurvesEditor.fxml", "com.prividex.fuji.osgi.ui.deviationcurves.CurvesEditor"},
			{CHART, "com.prividex.fuji.osgi.ui.deviationcurves.DeviationGraph"},
			{"/com/prividex/fuji/osgi/ui/display/views/LCDDisplayCustomCell.fxml", "com.prividex.fuji.osgi.ui.display.LCDDisplayCustomCell"},
			{"/com/prividex/fuji/osgi/ui/display/views/LCDPositionsListModule.fxml", "com.prividex.fuji.osgi.ui.display.LCDPositionsListModule"},
			{"/com/prividex/fuji/osgi/ui/display/views/SelectionListsModule.fxml", "com.prividex.fuji.osgi.ui.display.SelectionListsModule"},
			{"/com/prividex/fuji/osgi/ui/installationProtocol/views/InstallationProtocolView.fxml", "com.prividex.fuji.osgi.ui.installationProtocol.InstallationProtocolView"},
			{"/com/prividex/fuji/osgi/ui/liquids/views/LiquidsParameters.fxml", "com.prividex.fuji.osgi.ui.liquids.LiquidsParametersController"},
			{"/com/prividex/fuji/osgi/ui/tariffs/views/TariffOutput.fxml", "com.prividex.fuji.osgi.ui.tariffs.TariffOutput"},
			{"/com/prividex/fuji/osgi/ui/tariffs/views/TariffBasicParameters.fxml", "com.prividex.fuji.osgi.ui.tariffs.TariffBasicParameters"},
			{"/com/prividex/fuji/osgi/ui/tariffs/views/TariffExtendedParameters.fxml", "com.prividex.fuji.osgi.ui.tariffs.TariffExtendedParameters"},
			{"/com/prividex/fuji/osgi/ui/verify/views/VerifyFlowGrid.fxml", "com.prividex.fuji.osgi.ui.verify.VerifyFlowGrid"},
			{"/com/prividex/fuji/osgi/ui/verify/views/VerifyCalculatorGrid.fxml", "com.prividex.fuji.osgi.ui.verify.VerifyCalculatorGrid"},
			{"/com/prividex/fuji/osgi/fwupgrade/ui/impl/views/FwUpgradeView.fxml", "com.prividex.fuji.osgi.fwupgrade.ui.impl.FwUpgradeView"}
	};

	/** Empty handlers that no control of the screen calls. */
	private static final List<String> UNBOUND = List.of("HistoryTableView.runSimulation");

	private static final String[] ARROWS = {
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_up.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_down.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_left.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_right.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow-double-right.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_up.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_down.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_left.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_right.png"
	};

	@BeforeAll
	static void toolkit() throws Exception {
		if (System.getenv("DISPLAY") == null) {
			try {
				Class.forName("com.sun.glass.ui.monocle.MonoclePlatformFactory");
				System.setProperty("glass.platform", "Monocle");
				System.setProperty("monocle.platform", "Headless");
				System.setProperty("prism.order", "sw");
				System.setProperty("prism.text", "t2k");
			} catch (ClassNotFoundException e) {
				// a display is needed then
			}
		}
		CompletableFuture<Void> up = new CompletableFuture<>();
		try {
			Platform.startup(() -> up.complete(null));
		} catch (IllegalStateException alreadyRunning) {
			up.complete(null);
		}
		up.get(30, TimeUnit.SECONDS);
		Platform.setImplicitExit(false);
	}

	@Test
	void everyViewBindsItsControllerAndItsImagesLoad() throws Exception {
		List<String> problems = new ArrayList<>();
		for (String[] view : VIEWS) {
			CompletableFuture<Void> done = new CompletableFuture<>();
			Platform.runLater(() -> {
				try {
					check(view[0], Class.forName(view[1]), problems);
					done.complete(null);
				} catch (Throwable t) {
					done.completeExceptionally(t);
				}
			});
			try {
				done.get(30, TimeUnit.SECONDS);
			} catch (ExecutionException e) {
				problems.add(view[0] + " (" + view[1] + "): " + e.getCause());
			}
		}
		for (String arrow : ARROWS) {
			URL url = DeviceScreenViewsTest.class.getResource(arrow);
			if (url == null || new Image(url.toExternalForm()).isError()) {
				problems.add("missing or broken image " + arrow);
			}
		}
		if (!problems.isEmpty()) {
			fail(String.join("\n", problems));
		}
	}

	private static void check(String path, Class<?> controllerClass, List<String> problems) throws Exception {
		URL url = DeviceScreenViewsTest.class.getResource(path);
		if (url == null) {
			problems.add("missing view " + path);
			return;
		}
		String fxml;
		try (InputStream in = url.openStream()) {
			fxml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object controller = allocate(controllerClass);
		FXMLLoader loader = new FXMLLoader(url);
		loader.setController(controller);
		Matcher root = Pattern.compile("<fx:root type=\"([\\w.]+)\"").matcher(fxml);
		if (root.find()) {
			loader.setRoot(Class.forName(root.group(1)).getConstructor().newInstance());
		}
		try {
			loader.load();
		} catch (LoadException e) {
			if (!failedInInitialize(e, controllerClass)) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				problems.add(path + " (" + controllerClass.getSimpleName() + "): " + e.getMessage() + " " + cause);
				return;
			}
		}
		for (Class<?> c = controllerClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(FXML.class)) {
					f.setAccessible(true);
					if (f.get(controller) == null) {
						problems.add(path + ": no node for @FXML " + c.getSimpleName() + "." + f.getName());
					}
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(FXML.class) && !m.getName().equals("initialize")
						&& !UNBOUND.contains(c.getSimpleName() + "." + m.getName())
						&& !fxml.contains("\"#" + m.getName() + "\"")) {
					problems.add(path + ": handler " + c.getSimpleName() + "." + m.getName() + " is not bound");
				}
			}
		}
	}

	/** The view itself loaded; only the controller's initialize failed (it runs after injection). */
	private static boolean failedInInitialize(Throwable e, Class<?> controllerClass) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				for (StackTraceElement s : t.getCause().getStackTrace()) {
					if (s.getMethodName().equals("initialize") && isInHierarchy(s.getClassName(), controllerClass)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean isInHierarchy(String className, Class<?> c) {
		for (; c != null; c = c.getSuperclass()) {
			if (className.equals(c.getName()) || className.startsWith(c.getName() + "$")) {
				return true;
			}
		}
		return false;
	}

	private static Object allocate(Class<?> c) throws Exception {
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		return unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, c);
	}
}
