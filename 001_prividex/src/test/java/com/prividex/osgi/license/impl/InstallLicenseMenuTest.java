/*
 * Drives the install-licence menu item end to end on the JavaFX thread, with the item's services
 * replaced by dynamic proxies written into its private fields. The licence service proxy records
 * the name of every method called on it. The list is cleared after activation, so the final empty
 * check shows that the refused key led to no further call. The item is fired with runLater, which
 * leaves the test thread free to find each window by polling, fill in and submit the key dialog,
 * and dismiss the refusal message. The future completes when fire returns, and the test waits for
 * it at the end.
 */
package com.prividex.osgi.license.impl;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.programTranslators;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.license.api.SonProductDefinition;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.superprog.license.impl.SuperProgProductDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * The "install licence" entry of the License menu opens the key dialog, takes a key with the
 * customer's and company's names and reports the refusal of the licence library (its stand-in
 * refuses every key); nothing is registered. Needs the JavaFX toolkit (Xvfb or headless Monocle).
 */
class InstallLicenseMenuTest {

	/**
	 * Builds a JDK proxy for the one interface and routes every call to h; the unchecked cast
	 * holds because the proxy implements type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	/**
	 * Uses getDeclaredField, which sees only fields declared on the target's own class; a field
	 * inherited from a superclass would throw NoSuchFieldException.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** The root of the open window holding a node with that id, waiting for it to show. */
	private static Parent window(String id) throws Exception {
		// Polls up to 200 times at 50 ms intervals, about ten seconds in all. Each scan runs on
		// the FX thread through FxToolkit.onFx, where the windows and their scenes are updated.
		for (int i = 0; i < 200; i++) {
			Parent root = FxToolkit.onFx(() -> {
				for (Window w : Window.getWindows()) {
					// lookup takes a CSS selector, so ids are passed with their leading '#'; only
					// showing Stages count, so a dialog that has already closed is skipped.
					if (w instanceof Stage && w.isShowing() && w.getScene().getRoot().lookup(id) != null) {
						return w.getScene().getRoot();
					}
				}
				return null;
			});
			if (root != null) {
				return root;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + id);
	}

	@Test
	void installLicenceTakesAKeyAndReportsItsRefusal() throws Exception {
		FxToolkit.start();
		// Synchronized because the proxy can be called on the FX thread while the test thread
		// reads the list.
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		SonProductDefinition definition = new SuperProgProductDefinition();
		InstallLicenseMenuBarItem menu = new InstallLicenseMenuBarItem();
		set(menu, "translatorFactory", programTranslators());
		set(menu, "licenseService", service(LicenseService.class, (p, m, a) -> {
			calls.add(m.getName());
			// Only the product-definition query gets an answer, the one definition, so the menu
			// has a product to build its install item for; every other call returns null.
			return m.getName().equals("getRegisteredProductDefinitions") ? List.of(definition) : null;
		}));
		set(menu, "stageService", service(StageService.class,
				(p, m, a) -> m.getName().equals("getStylesheets") ? List.of() : null));
		set(menu, "mainFrameService", service(IMainFrameService.class, (p, m, a) -> null));
		FxToolkit.onFx(() -> {
			menu.activate(null);
			return null;
		});
		// Drops the calls made during activation, so the list then holds only what the install
		// path calls.
		calls.clear();

		// Finds the item by its translated text, so this depends on programTranslators supplying
		// the English text.
		MenuItem install = menu.toplevel.getItems().stream()
				.filter(i -> i.getText().equals("Install new license Superprog")).findFirst().orElseThrow();
		CompletableFuture<Void> clicked = new CompletableFuture<>();
		// Fired through runLater rather than onFx, so the test thread is not held while the item
		// handles the click with its dialogs open.
		Platform.runLater(() -> {
			install.fire();
			clicked.complete(null);
		});

		Parent keyDialog = window("#tfCustomerName");
		FxToolkit.onFx(() -> {
			TextField key = (TextField) keyDialog.lookup("#tfNamePattern");
			Button ok = (Button) keyDialog.lookup("#btnOk");
			// OK starts disabled and becomes enabled once the key field holds a 55-character text,
			// five letters repeated eleven times.
			assertTrue(ok.isDisabled());
			key.setText("ABCDE".repeat(11));
			assertFalse(ok.isDisabled(), key.getText());
			// without the names the dialog stays and says why
			ok.fire();
			Label warning = (Label) keyDialog.lookup("#lbWarningText");
			assertTrue(warning.isVisible());
			assertEquals("Customer name must have at least 2 characters\nand company name at least 3 characters", warning.getText());
			((TextField) keyDialog.lookup("#tfCustomerName")).setText("Jo Tester");
			((TextField) keyDialog.lookup("#tfCompanyName")).setText("Tests Ltd");
			// The second attempt has both names filled in, so it passes the form checks and the
			// key goes on to validation.
			ok.fire();
			return null;
		});

		// The refusal appears in a separate window, found by its message label.
		Parent refusal = window("#lblWrnMessage");
		FxToolkit.onFx(() -> {
			assertEquals("The provided license key is invalid", ((Label) refusal.lookup("#lblWrnMessage")).getText());
			((Button) refusal.lookup(".button")).fire();
			return null;
		});
		// Waits for the click handler to return, bounded at 30 seconds in addition to the window
		// polls.
		clicked.get(30, TimeUnit.SECONDS);
		// the refused key is neither registered nor does the licence service refresh
		assertEquals(List.of(), calls);
	}
}
