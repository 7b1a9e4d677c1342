/*
 * Opens the remote connection view from the Device menu entry, using real JavaFX windows and a
 * live Felix framework. The menu item's fields are filled by reflection with dynamic proxies. The
 * data service proxy is registered in the framework, which stands in as the program's bundle, and
 * the connector proxy returns the given link only for the URI that service reports. Each test
 * fires the menu entry, polls for the window it expects and checks its controls. It always ends by
 * clearing the helper bundle and stopping the framework.
 */
package com.prividex.osgi.remote.access.ui.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.osgi.mbss.remote.ws.RemoteDevice;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusConnectionProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import javax.microedition.io.Connection;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.io.ConnectorService;

/**
 * The "enable remote" entry of the Device menu opens the remote connection view on the data link
 * of the connected device (a probe connection that provides its M-Bus link); a connection without
 * one gets the "only optical probe" message. The menu item finds the data service in its bundle's
 * context (a framework here, handed out through the test's FrameworkUtil helper). Needs the JavaFX
 * toolkit (Xvfb or headless Monocle).
 */
class EnableRemoteMenuItemTest {

	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type, InvocationHandler h) {
		// Every interface call goes to h. A handler that returns null for a method with a
		// primitive return type makes the proxy throw NullPointerException, which is why the data
		// link proxy answers false for boolean methods.
		return (T) Proxy.newProxyInstance(EnableRemoteMenuItemTest.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField only sees fields declared on the runtime class itself, so a field
		// inherited from a superclass throws NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** The bundle FrameworkUtil answers for the program's classes (see 001's TestBundleHelper). */
	private static void bundleOfTheProgram(Bundle bundle) throws Exception {
		// The helper is found by name at run time, and its static field is written. Passing null
		// in the finally blocks keeps a stopped framework from reaching later tests.
		Field f = Class.forName("com.prividex.osgi.license.impl.TestBundleHelper").getDeclaredField("bundle");
		f.setAccessible(true);
		f.set(null, bundle);
	}

	private static Window window(Predicate<Window> which) throws Exception {
		// Polls at most 200 times with 50 ms pauses, roughly 10 s, and then fails. Each look reads
		// Window.getWindows on the FX thread.
		for (int i = 0; i < 200; i++) {
			Window found = FxToolkit.onFx(() -> Window.getWindows().stream()
					.filter(w -> w.isShowing() && which.test(w)).findFirst().orElse(null));
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such window");
	}

	/** The menu item activated with the services the framework hands it; the connector opens the given link. */
	private static EnableRemoteMenuItem menu(Felix framework, Connection link) throws Exception {
		// The fields are injected directly instead of by the component runtime, so the names given
		// to set must match the item's declared fields.
		EnableRemoteMenuItem menu = new EnableRemoteMenuItem();
		set(menu, "translatorFactory", DeviceScreens.keyTranslators());
		set(menu, "stageService", service(StageService.class,
				(p, m, a) -> m.getName().equals("getStylesheets") ? List.of() : null));
		set(menu, "connector", service(ConnectorService.class,
				(p, m, a) -> m.getName().equals("open") && "probe://ttyUSB0;".equals(a[0]) ? link : null));
		set(menu, "helpRegistry", service(IDocumentationRegistryService.class, (p, m, a) -> null));
		// Registered in the framework's own context, which is where the menu item looks, because
		// bundleOfTheProgram pointed the helper at this framework.
		framework.getBundleContext().registerService(MBusDataService.class, service(MBusDataService.class,
				(p, m, a) -> m.getName().equals("getConnectionUri") ? "probe://ttyUSB0;" : null), null);
		FxToolkit.onFx(() -> {
			// the program's bundle holds the help page
			Bundle program = service(Bundle.class, (p, m, a) -> m.getName().equals("getEntry")
					? EnableRemoteMenuItem.class.getResource((String) a[0]) : Version.emptyVersion);
			// Activation runs on the FX thread, and every ComponentContext call answers the
			// program bundle proxy.
			menu.activate(service(ComponentContext.class, (p, m, a) -> program));
			return null;
		});
		return menu;
	}

	@Test
	void enableRemoteOpensTheRemoteConnectionView(@TempDir Path storage) throws Exception {
		FxToolkit.start();
		// A fresh storage directory per test keeps the framework cache from carrying state between
		// runs.
		Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
		framework.start();
		// Felix is itself the system bundle, so its context is the one that holds the service
		// registered in menu().
		bundleOfTheProgram(framework);
		try {
			// Synchronized because the link may be called from threads other than the test thread.
			List<String> linkCalls = Collections.synchronizedList(new ArrayList<>());
			MBusConnection datalink = service(MBusConnection.class, (p, m, a) -> {
				linkCalls.add(m.getName());
				// Records every call so the test can later check for close; boolean methods answer
				// false so that unboxing does not fail.
				return m.getReturnType() == boolean.class ? false : null;
			});
			// The probe implements both interfaces, so the menu item can take its M-Bus link; the
			// test below passes a plain Connection instead.
			Connection probe = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { Connection.class, MBusConnectionProvider.class },
					(p, m, a) -> m.getName().equals("getMBusConnection") ? datalink : null);
			EnableRemoteMenuItem menu = menu(framework, probe);
			assertEquals("key.remoteaccess", menu.getName());

			// runLater returns at once, and window() then polls until the view shows.
			Platform.runLater(() -> menu.getContent().fire());
			RemoteConnectionClientView view = (RemoteConnectionClientView) window(w -> w instanceof RemoteConnectionClientView);
			FxToolkit.onFx(() -> {
				assertTrue(view.isShowing());
				assertEquals(RemoteDevice.SERVER, ((TextField) view.getScene().lookup("#connectionServer")).getText());
				assertFalse(((Button) view.getScene().lookup("#connectButton")).isDisabled());
				assertTrue(((Button) view.getScene().lookup("#disconnectButton")).isDisabled());
				// closing the view releases the device's link
				((Button) view.getScene().lookup("#closeButton")).fire();
				assertFalse(view.isShowing());
				return null;
			});
			// Checked after the view is closed; the message includes the recorded calls to help
			// when the assertion fails.
			assertTrue(linkCalls.contains("close"), linkCalls.toString());
		} finally {
			bundleOfTheProgram(null);
			framework.stop();
			// Waits at most 10 s for the framework to finish stopping.
			framework.waitForStop(10000);
		}
	}

	@Test
	void aConnectionWithoutAnMBusLinkIsRefused(@TempDir Path storage) throws Exception {
		FxToolkit.start();
		Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
		framework.start();
		bundleOfTheProgram(framework);
		try {
			// This Connection is not an MBusConnectionProvider, so the menu item has no link to
			// use.
			EnableRemoteMenuItem menu = menu(framework, service(Connection.class, (p, m, a) -> null));
			Platform.runLater(() -> menu.getContent().fire());
			// The message window is recognised by its warning label; the expected texts are the
			// keys themselves, as produced by the translator set in menu().
			Window info = window(w -> w.getScene().lookup("#lblWrnMessage") != null);
			FxToolkit.onFx(() -> {
				assertEquals("key.remoteconnection", ((Label) info.getScene().lookup("#lblWrnMessage")).getText());
				assertEquals("key.remoteconnectioninfo", ((TextArea) info.getScene().lookup("#taMessage")).getText());
				assertFalse(Window.getWindows().stream().anyMatch(w -> w instanceof RemoteConnectionClientView));
				((Button) info.getScene().lookup(".button")).fire();
				return null;
			});
		} finally {
			bundleOfTheProgram(null);
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
