/*
 * Starts the JavaFX toolkit and builds ten screens, giving each a translator that echoes keys and
 * activating each the way the component runtime would. It then binds sub-screens through the bind
 * methods and adds five top-level screens to a NavMenu on the FX thread. The menu fills itself
 * asynchronously, so the check polls until the entries appear, then asserts their order, their
 * icons and the bound sub-screens. Every read or change of JavaFX nodes goes through onFx, which
 * runs the work on the FX thread and blocks until it finishes.
 */
package com.prividex.prog000.device.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.MenuItem;
import com.prividex.fuji.osgi.ui.main.NavMenu;
import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.translate.Translator;
import com.prividex.prog000.data.datalog.DatalogScreen;
import com.prividex.prog000.data.history.HistoryScreen;
import com.prividex.prog000.data.screen.DataScreen;
import com.prividex.prog000.device.inputsoutputs.InputOutputScreen;
import com.prividex.prog000.device.modules.ModulesScreen;
import com.prividex.prog000.installationProtocol.screen.InstallationProtocolScreen;
import com.prividex.prog000.metering.screen.MeteringScreen;
import com.prividex.prog000.metrology.screen.MetrologyScreen;
import com.prividex.prog000.metrology.screen.verify.VerifyScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.service.component.ComponentContext;
import org.slf4j.LoggerFactory;

/**
 * The top-level screens of 083-087 (registered as AppScreen services) fill the main navigation in
 * their subsystem order, each with its icon, and the sub-screens bound to them through their
 * reference methods show up beneath them. Needs the JavaFX toolkit (headless Monocle when no
 * display is set). Outside the framework the translator a screen looks up through its bundle is
 * handed in directly; it answers with the translation key.
 */
class MainNavigationScreensTest {

	/**
	 * Runs the job on the JavaFX application thread and blocks the calling thread for its result.
	 * A failure in the job surfaces from get as an ExecutionException, and a job that never runs
	 * ends in a TimeoutException after 30 seconds.
	 */
	private static <T> T onFx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable t) {
				// Throwable rather than Exception, so an Error in the job also completes the
				// future instead of leaving the caller waiting for the timeout.
				result.completeExceptionally(t);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/**
	 * The headless properties are set before Platform.startup because the toolkit reads them when
	 * it starts. Platform.startup throws IllegalStateException when the toolkit is already running
	 * in this JVM, so a second call just goes on.
	 */
	private static void startFx() throws Exception {
		if (System.getenv("DISPLAY") == null) {
			System.setProperty("glass.platform", "Monocle");
			System.setProperty("monocle.platform", "Headless");
			System.setProperty("prism.order", "sw");
		}
		CompletableFuture<Void> fx = new CompletableFuture<>();
		try {
			Platform.startup(() -> fx.complete(null));
		} catch (IllegalStateException running) {
			fx.complete(null);
		}
		// Waits until the startup runnable has run, so later Platform.runLater calls find a
		// running toolkit.
		fx.get(30, TimeUnit.SECONDS);
	}

	/** The component runtime's part: translator from the bundle, activation with a context. */
	private static <S extends GenericScreenContainer<?>> S running(S screen) throws Exception {
		// The proxy returns the first argument of any getString call whose first argument is a
		// String, and null for every other method. Labels therefore come out as bare keys, such as
		// "key.device".
		Translator keys = (Translator) Proxy.newProxyInstance(Translator.class.getClassLoader(),
				new Class<?>[] { Translator.class },
				(p, m, a) -> "getString".equals(m.getName()) && a[0] instanceof String ? a[0] : null);
		// The translator is written into GenericScreenContainer's field t, and setAccessible lifts
		// the access check for that write.
		Field translator = GenericScreenContainer.class.getDeclaredField("t");
		translator.setAccessible(true);
		translator.set(screen, keys);
		// A bundle that answers null to every call; it is only handed out through getUsingBundle.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> null);
		// Hashtable because ComponentContext.getProperties returns a Dictionary; component.id 1 is
		// the only property offered.
		Hashtable<String, Object> props = new Hashtable<>(Map.of("component.id", 1L));
		ComponentContext ctx = (ComponentContext) Proxy.newProxyInstance(ComponentContext.class.getClassLoader(),
				new Class<?>[] { ComponentContext.class }, (p, m, a) -> switch (m.getName()) {
				case "getProperties" -> props;
				case "getUsingBundle" -> bundle;
				default -> null;
				});
		// getMethod finds only a public activate(ComponentContext); an exception thrown inside
		// activate reaches the caller wrapped in InvocationTargetException.
		screen.getClass().getMethod("activate", ComponentContext.class).invoke(screen, ctx);
		return screen;
	}

	/**
	 * Keeps the order of the tree items, so comparing with a List checks their order as well as
	 * their texts.
	 */
	private static List<String> texts(List<TreeItem<MenuItem>> items) {
		return items.stream().map(i -> i.getValue().getText()).collect(Collectors.toList());
	}

	@Test
	void screensFillTheMainNavigation() throws Exception {
		// Must come first: onFx relies on Platform.runLater, which throws IllegalStateException
		// while the toolkit is not started.
		startFx();
		DataScreen data = running(new DataScreen());
		DeviceScreen device = running(new DeviceScreen());
		MeteringScreen metering = running(new MeteringScreen());
		InstallationProtocolScreen installation = running(new InstallationProtocolScreen());
		MetrologyScreen metrology = running(new MetrologyScreen());
		HistoryScreen history = running(new HistoryScreen());
		DatalogScreen datalog = running(new DatalogScreen());
		ModulesScreen modules = running(new ModulesScreen());
		InputOutputScreen io = running(new InputOutputScreen());
		VerifyScreen verify = running(new VerifyScreen());

		// the reference bind methods the component runtime calls
		data.setDataContent(datalog, Map.of());
		data.setDataContent(history, Map.of());
		device.setDeviceContent(io);
		device.setDeviceContent(modules);
		metrology.setMetrologyContent(verify, Map.of());

		// the main frame's navigation, with the logger the main frame hands it
		NavMenu nav = onFx(NavMenu::new);
		nav.set(LoggerFactory.getLogger(MainNavigationScreensTest.class));
		// Screens are added in a different order from the expected one (installation, data,
		// metrology, device, metering against device, metering, metrology, data, installation), so
		// a passing order check shows the menu orders its entries itself.
		for (AppScreen screen : List.<AppScreen>of(installation, data, metrology, device, metering)) {
			onFx(() -> {
				nav.addMenu(screen);
				return null;
			});
		}
		@SuppressWarnings("unchecked")
		TreeView<MenuItem> tree = (TreeView<MenuItem>) nav.getCenter();
		// Keys rather than labels, because the proxy translator echoes each key.
		List<String> expected = List.of("key.device", "key.metering", "key.metrology", "key.data",
				"key.installationProtocol");
		// Polls for at most 10 seconds; if the menu is still incomplete, the loop ends and the
		// assertions below report the state as found.
		long until = System.currentTimeMillis() + 10_000;
		// the navigation fills itself through queued FX work
		while (System.currentTimeMillis() < until && !onFx(() -> {
			List<TreeItem<MenuItem>> items = tree.getRoot().getChildren();
			// Besides the order, the loop waits for device (index 0) and data (index 3) to carry
			// one child each, since their sub-entries may arrive after the top-level entries.
			return texts(items).equals(expected) && items.get(0).getChildren().size() == 1
					&& items.get(3).getChildren().size() == 1;
		})) {
			Thread.sleep(20);
		}

		// The children are copied on the FX thread, so the loop below iterates a fixed list even
		// if the tree changes again.
		List<TreeItem<MenuItem>> top = onFx(() -> List.copyOf(tree.getRoot().getChildren()));
		assertEquals(expected, texts(top));
		for (TreeItem<MenuItem> item : top) {
			ImageView icon = (ImageView) onFx(() -> item.getValue().getGraphic());
			assertNotNull(icon.getImage(), item.getValue().getText());
			assertFalse(icon.getImage().isError(), item.getValue().getText());
			// Width 24 with no error shows that each icon image loaded and that it has that width.
			assertEquals(24, icon.getImage().getWidth(), item.getValue().getText());
		}

		// the bound sub-screens; the lightest one is shown through its parent entry, the others
		// are listed beneath it
		MenuItem dataItem = top.get(3).getValue();
		// Index 3 is data in the expected order; comparing sets ignores that datalog was bound
		// before history.
		assertEquals(Set.of(history, datalog), onFx(() -> Set.copyOf(dataItem.getSubMenuScreens())));
		// The data entry shows history's content, although datalog was bound first.
		assertSame(history.getContent(), onFx(dataItem::getNode));
		// Only datalog is listed as a child, so the screen shown through the parent entry is not
		// repeated beneath it.
		assertEquals(List.of("key.datalog"), onFx(() -> texts(top.get(3).getChildren())));
		MenuItem deviceItem = top.get(0).getValue();
		assertEquals(Set.of(modules, io), onFx(() -> Set.copyOf(deviceItem.getSubMenuScreens())));
		assertSame(modules.getContent(), onFx(deviceItem::getNode));
		assertEquals(List.of("key.inputsoutputs"), onFx(() -> texts(top.get(0).getChildren())));
		// Metrology is index 2; only its set of sub-screens is checked, not its child entries.
		assertEquals(Set.of(verify), onFx(() -> Set.copyOf(top.get(2).getValue().getSubMenuScreens())));
	}
}
