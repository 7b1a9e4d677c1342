package com.prividex.fuji.osgi.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.ui.launcher.StageServiceImpl;
import com.prividex.fuji.osgi.util.ConfigAdminSupport;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.appdef.superprog.DefaultSuperprogAppDefinition;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * The keyboard shortcuts that the main frame registers through the stage service fire from a key
 * press in the main frame; a page larger than the window scrolls in the content area. Needs the
 * JavaFX toolkit (headless Monocle when no display is set).
 */
class MainFrameShortcutsTest {

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName()));
	}

	private static KeyEvent press(KeyCode key) {
		return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false);
	}

	private static MainFrame frame(Stage stage) throws Exception {
		Translator translator = (Translator) Proxy.newProxyInstance(MainFrameShortcutsTest.class.getClassLoader(),
				new Class<?>[] { Translator.class }, (p, m, a) -> "getString".equals(m.getName()) ? a[0] : null);
		TranslatorFactoryService translators = fake(TranslatorFactoryService.class, Map.of("getTranslator", translator));
		Configuration general = fake(Configuration.class, Map.of("getProperties", new Hashtable<>(Map.of("delayInSeconds", 3))));
		ConfigurationAdmin configAdmin = fake(ConfigurationAdmin.class, Map.of("listConfigurations", new Configuration[] { general }));
		String userDir = Files.createTempDirectory("superprog").toString();
		StageServiceImpl stageService = new StageServiceImpl(stage, userDir, null);
		return new MainFrame(null, new ConfigAdminSupport(null, configAdmin, null, translators), null,
				translators, stageService, null, null, new DefaultSuperprogAppDefinition(), null, null);
	}

	private static void onFx(Callable<Void> job) throws Exception {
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
		fx.get(30, TimeUnit.SECONDS);
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				done.complete(job.call());
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		done.get(30, TimeUnit.SECONDS);
	}

	@Test
	void registeredShortcutsFire() throws Exception {
		List<String> closeRequests = new CopyOnWriteArrayList<>();
		onFx(() -> {
			Stage stage = new Stage();
			stage.setOnCloseRequest(e -> closeRequests.add(e.getEventType().getName()));
			MainFrame frame = frame(stage);
			frame.registerShortcuts();

			// F10 quits through the stage's close request, F7 writes, other keys do nothing
			Event.fireEvent(frame, press(KeyCode.F7));
			Event.fireEvent(frame, press(KeyCode.F2));
			assertEquals(List.of(), closeRequests);
			Event.fireEvent(frame, press(KeyCode.F10));
			assertEquals(List.of("WINDOW_CLOSE_REQUEST"), closeRequests);
			assertTrue(frame.lookup("#statusTransient").toString().contains("key.writeclicked"));
			return null;
		});
	}

	@Test
	void pageLargerThanTheWindowScrollsBesideTheNavigation() throws Exception {
		onFx(() -> {
			Stage stage = new Stage();
			MainFrame frame = frame(stage);
			stage.setScene(new Scene(frame, 800, 600));
			stage.show();
			Region page = new Region();
			page.setMinSize(1500, 2000);
			((NavMenu) frame.lookup("#navMenu")).selectedScreenContents.set(page);
			frame.applyCss();
			frame.layout();

			// the status bar stays in the window, the navigation keeps its quarter, the page scrolls
			Node status = frame.lookup("#statusPermanent");
			assertTrue(status.localToScene(status.getBoundsInLocal()).getMaxY() <= 600);
			assertTrue(frame.lookup("#navMenuVBox").getBoundsInParent().getWidth() > 150);
			Node scroll = page;
			while (scroll != null && !(scroll instanceof ScrollPane)) {
				scroll = scroll.getParent();
			}
			assertTrue(scroll instanceof ScrollPane);
			return null;
		});
	}
}
