package com.prividex.fuji.osgi.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;

import com.prividex.fuji.osgi.ui.launcher.StageServiceImpl;
import com.prividex.fuji.osgi.util.ConfigAdminSupport;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.osgi.appdef.superprog.DefaultSuperprogAppDefinition;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * The keyboard shortcuts that the main frame registers through the stage service fire from a key
 * press in the main frame. Needs the JavaFX toolkit (headless Monocle when no display is set).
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

	@Test
	void registeredShortcutsFire() throws Exception {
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

		Translator translator = (Translator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Translator.class }, (p, m, a) -> "getString".equals(m.getName()) ? a[0] : null);
		TranslatorFactoryService translators = fake(TranslatorFactoryService.class, Map.of("getTranslator", translator));
		Configuration general = fake(Configuration.class, Map.of("getProperties", new Hashtable<>(Map.of("delayInSeconds", 3))));
		ConfigurationAdmin configAdmin = fake(ConfigurationAdmin.class, Map.of("listConfigurations", new Configuration[] { general }));
		String userDir = Files.createTempDirectory("superprog").toString();
		List<String> closeRequests = new CopyOnWriteArrayList<>();

		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				Stage stage = new Stage();
				stage.setOnCloseRequest(e -> closeRequests.add(e.getEventType().getName()));
				StageServiceImpl stageService = new StageServiceImpl(stage, userDir, null);
				// the basic tier: the licence service hands out the refused licence
				LicenseService licences = fake(LicenseService.class,
						Map.of("getLicense", fake(SonLicense.class, Map.of("getStatus", SonLicenseStatus.INVALID))));
				MainFrame frame = new MainFrame(null, new ConfigAdminSupport(null, configAdmin, null, translators), null,
						translators, stageService, null, licences, new DefaultSuperprogAppDefinition(), null, null);
				frame.registerShortcuts();
				frame.setDataConn(new BufferedMBusDataConnection());

				// F10 quits through the stage's close request; F7 does no more than the Write
				// button, which the basic tier disables; other keys do nothing
				Event.fireEvent(frame, press(KeyCode.F7));
				Event.fireEvent(frame, press(KeyCode.F2));
				assertEquals(List.of(), closeRequests);
				Event.fireEvent(frame, press(KeyCode.F10));
				assertEquals(List.of("WINDOW_CLOSE_REQUEST"), closeRequests);
				assertTrue(frame.lookup("#btWrite").isDisabled());
				assertFalse(frame.lookup("#statusTransient").toString().contains("key.writeclicked"));
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		done.get(30, TimeUnit.SECONDS);
	}
}
