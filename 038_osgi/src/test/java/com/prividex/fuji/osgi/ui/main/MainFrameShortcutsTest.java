/*
 * Builds a real MainFrame from proxy services and exercises it on the FX thread: shortcuts, the
 * Feedback dialog, scrolling of an oversized page, and the shortcuts overview. The fake helper and
 * the frame helper give the constructor a translator that echoes its keys, a single general
 * configuration, and a licence service whose licence is INVALID. Each test starts the toolkit,
 * works on the FX thread through Platform.runLater or FxToolkit.onFx, and then checks nodes that
 * it finds by id, style class or text. The feedback test also writes files into a temporary user
 * folder and reads back the zip that the dialog writes.
 */
package com.prividex.fuji.osgi.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;

import com.prividex.fuji.osgi.ui.launcher.StageServiceImpl;
import com.prividex.fuji.osgi.util.ConfigAdminSupport;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.osgi.appdef.superprog.DefaultSuperprogAppDefinition;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * The keyboard shortcuts that the main frame registers through the stage service fire from a key
 * press in the main frame; Help > Feedback collects the logs; a page larger than the window scrolls
 * in the content area. Needs the JavaFX toolkit (headless
 * Monocle when no display is set).
 */
class MainFrameShortcutsTest {

	/**
	 * Each proxy call returns the map entry stored under the method's name, or null. If a method
	 * returns a primitive and has no entry, the proxy throws NullPointerException, so such methods
	 * need an answer here.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName()));
	}

	private static KeyEvent press(KeyCode key) {
		// A key press with empty character and text and no modifier keys.
		return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false);
	}

	/** The main frame with the services its constructor needs, for the given stage. */
	private static MainFrame frame(Stage stage, String userDir) {
		// getString returns its first argument, so texts such as window titles come out as their
		// keys, for example "key.superprog_shortcuts". getCurrentBundle loads the bundle by name,
		// and every other method returns null.
		Translator translator = (Translator) Proxy.newProxyInstance(MainFrameShortcutsTest.class.getClassLoader(),
				new Class<?>[] { Translator.class }, (p, m, a) -> "getString".equals(m.getName()) ? a[0]
						: "getCurrentBundle".equals(m.getName()) ? ResourceBundle.getBundle("com_prividex_superprog") : null);
		TranslatorFactoryService translators = fake(TranslatorFactoryService.class, Map.of("getTranslator", translator));
		// listConfigurations answers any filter with this one configuration, whose properties hold
		// delayInSeconds 3.
		Configuration general = fake(Configuration.class, Map.of("getProperties", new Hashtable<>(Map.of("delayInSeconds", 3))));
		ConfigurationAdmin configAdmin = fake(ConfigurationAdmin.class, Map.of("listConfigurations", new Configuration[] { general }));
		// the basic tier: the licence service hands out the refused licence
		LicenseService licences = fake(LicenseService.class,
				Map.of("getLicense", fake(SonLicense.class, Map.of("getStatus", SonLicenseStatus.INVALID))));
		// Only the configuration support, translators, stage service, licence service and
		// application definition are given; every other argument is null.
		return new MainFrame(null, new ConfigAdminSupport(null, configAdmin, null, translators), null, translators,
				new StageServiceImpl(stage, userDir, null), null, licences, new DefaultSuperprogAppDefinition(), null, null);
	}

	@Test
	void registeredShortcutsFire() throws Exception {
		FxToolkit.start();
		String userDir = Files.createTempDirectory("superprog").toString();
		// Close requests are recorded on the FX thread and compared there.
		List<String> closeRequests = new CopyOnWriteArrayList<>();

		// The work runs in runLater rather than on the test thread. The future carries any
		// assertion failure back, and get waits at most 30 seconds before throwing.
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				Stage stage = new Stage();
				// The stage is never shown, yet the test expects F10 to raise its close request.
				stage.setOnCloseRequest(e -> closeRequests.add(e.getEventType().getName()));
				MainFrame frame = frame(stage, userDir);
				// Shortcuts must be registered before keys are fired, or every key would do
				// nothing.
				frame.registerShortcuts();
				// Gives the frame a data connection before F7 and the other keys are fired.
				frame.setDataConn(new BufferedMBusDataConnection());

				// F10 quits through the stage's close request; F7 does no more than the Write
				// button, which the basic tier disables; other keys do nothing
				Event.fireEvent(frame, press(KeyCode.F7));
				Event.fireEvent(frame, press(KeyCode.F2));
				// F7 and F2 must not close the window.
				assertEquals(List.of(), closeRequests);
				Event.fireEvent(frame, press(KeyCode.F10));
				assertEquals(List.of("WINDOW_CLOSE_REQUEST"), closeRequests);
				assertTrue(frame.lookup("#btWrite").isDisabled());
				// The status text must not show the write-clicked key, because the Write button is
				// disabled and F7 must not get round that.
				assertFalse(frame.lookup("#statusTransient").toString().contains("key.writeclicked"));
				done.complete(null);
			} catch (Throwable t) {
				// Catching Throwable also passes on an AssertionError, which would otherwise be
				// lost on the FX thread and leave get waiting until the timeout.
				done.completeExceptionally(t);
			}
		});
		done.get(30, TimeUnit.SECONDS);
	}

	/** The user folder the launcher was given holds the logs and settings the feedback collects. */
	@Test
	void feedbackCollectsTheLogsAndOpenEmailReturns() throws Exception {
		FxToolkit.start();
		// Creates a temporary folder with a logs subfolder and keeps the parent folder as the user
		// base.
		Path appDir = Files.createDirectories(Files.createTempDirectory("superprog").resolve("logs")).getParent();
		Files.writeString(appDir.resolve("logs").resolve("superprog.log"), "log line");
		Files.writeString(Files.createDirectories(appDir.resolve("settings")).resolve("general.config"), "x=1");
		// The feedback reads the user base from this property, which the finally block clears so
		// that later tests do not see it.
		System.setProperty("prividex.superproc.user_base_dir", appDir.toString());
		try {
			FxToolkit.onFx(() -> {
				Stage stage = new Stage();
				MainFrame frame = frame(stage, appDir.toString());
				stage.setScene(new Scene(frame));
				stage.show();
				((MenuBar) frame.lookup(".menu-bar")).getMenus().stream().flatMap(m -> m.getItems().stream())
						.filter(i -> "Feedback".equals(i.getText())).findFirst().get().fire();
				return null;
			});
			Button openEmail = null;
			// The dialog opens on a later FX turn, so the test polls every window's scene for the
			// Open Email button for up to about 10 seconds.
			for (int i = 0; i < 100 && openEmail == null; i++) {
				Thread.sleep(100);
				openEmail = FxToolkit.onFx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null)
						.flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
						.filter(b -> "Open Email".equals(((Button) b).getText())).map(b -> (Button) b)
						.findFirst().orElse(null));
			}
			// A final copy of the button that the lambdas can capture.
			Button button = openEmail;
			// the box shows that the screenshot is sent
			assertTrue(FxToolkit.onFx(() -> ((CheckBox) button.getScene().lookup("#cbxScreenshot")).isSelected()));
			// the desktop calls neither hold nor fail the FX thread's handler
			FxToolkit.onFx(() -> {
				button.fire();
				return null;
			});
			// The zip is expected in a support folder next to logs and settings. It should hold
			// the log, the settings file and an entry whose name starts with Snapshot.
			File zip = appDir.resolve("support").resolve("UserFeedback.zip").toFile();
			try (ZipFile entries = new ZipFile(zip)) {
				assertTrue(entries.getEntry("superprog.log") != null);
				assertTrue(entries.getEntry("general.config") != null);
				assertTrue(entries.stream().anyMatch(e -> e.getName().startsWith("Snapshot")));
			}
			// Pressing Open Email must close the dialog.
			assertEquals(false, FxToolkit.onFx(() -> button.getScene().getWindow().isShowing()));
		} finally {
			System.clearProperty("prividex.superproc.user_base_dir");
		}
	}

	@Test
	void pageLargerThanTheWindowScrollsBesideTheNavigation() throws Exception {
		FxToolkit.start();
		String userDir = Files.createTempDirectory("superprog").toString();
		FxToolkit.onFx(() -> {
			Stage stage = new Stage();
			MainFrame frame = frame(stage, userDir);
			// A window of 800 by 600.
			stage.setScene(new Scene(frame, 800, 600));
			stage.show();
			Region page = new Region();
			// The page is larger than the window in both directions, 1500 by 2000.
			page.setMinSize(1500, 2000);
			((NavMenu) frame.lookup("#navMenu")).selectedScreenContents.set(page);
			// applyCss and layout work out sizes at once, without waiting for the next pulse.
			frame.applyCss();
			frame.layout();

			// the status bar stays in the window, the navigation keeps its quarter, the page scrolls
			Node status = frame.lookup("#statusPermanent");
			// The bottom of the status bar must lie within the scene's height of 600, so the large
			// page must not push it out.
			assertTrue(status.localToScene(status.getBoundsInLocal()).getMaxY() <= 600);
			// A quarter of 800 is 200; the limit of 150 leaves room for insets.
			assertTrue(frame.lookup("#navMenuVBox").getBoundsInParent().getWidth() > 150);
			Node scroll = page;
			// Walks up from the page to the nearest ScrollPane; reaching null means the page does
			// not scroll.
			while (scroll != null && !(scroll instanceof ScrollPane)) {
				scroll = scroll.getParent();
			}
			assertTrue(scroll instanceof ScrollPane);
			// Closes the stage so that the window does not stay open for later tests.
			stage.close();
			return null;
		});
	}

	/** Options > Shortcuts shows each registered shortcut and its action whole. */
	@Test
	void shortcutsOverviewShowsEachShortcutWhole() throws Exception {
		FxToolkit.start();
		String userDir = Files.createTempDirectory("superprog").toString();
		List<String> cut = FxToolkit.onFx(() -> {
			MainFrame frame = frame(new Stage(), userDir);
			frame.registerShortcuts();
			((MenuBar) frame.lookup(".menu-bar")).getMenus().stream().flatMap(m -> m.getItems().stream())
					.filter(i -> "Shortcuts".equals(i.getText())).findFirst().get().fire();
			// The overview is found by its title, which is the echoed key. The cast assumes that
			// every open window is a Stage.
			Stage overview = (Stage) Window.getWindows().stream().filter(w -> "key.superprog_shortcuts".equals(((Stage) w).getTitle()))
					.findFirst().get();
			// CSS and layout must run before the labels' skins hold the text they display.
			overview.getScene().getRoot().applyCss();
			overview.getScene().getRoot().layout();
			// A label whose inner Text shows something other than the label's text has been cut
			// short, for example with an ellipsis; the test expects none.
			List<String> found = overview.getScene().getRoot().lookupAll(".label").stream().map(l -> (Label) l)
					.filter(l -> !l.getText().equals(((Text) l.lookup(".text")).getText())).map(Label::getText).toList();
			overview.close();
			return found;
		});
		assertEquals(List.of(), cut);
	}
}
