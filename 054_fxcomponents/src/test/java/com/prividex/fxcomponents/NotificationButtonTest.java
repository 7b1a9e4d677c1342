package com.prividex.fxcomponents;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fxcomponents.INotificationItem.Severity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An auto-hiding notification closes its list again once the delay has passed.
 */
class NotificationButtonTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	@Test
	void autoHideClosesTheListOnTheFxThread() throws Exception {
		NotificationButton button = FxToolkit.onFx(() -> new NotificationButton(true, 100, Severity.INFO));
		FxToolkit.shown(() -> new StackPane(button));
		CompletableFuture<Boolean> hiddenOnFxThread = new CompletableFuture<>();
		FxToolkit.onFx(() -> {
			// without the fade the hide reaches the window at once, where JavaFX checks the thread
			button.poNotifications.setAnimated(false);
			button.poNotifications.showingProperty().addListener((obs, was, showing) -> {
				if (!showing) {
					hiddenOnFxThread.complete(Platform.isFxApplicationThread());
				}
			});
			button.addNotification(new NotificationItem("done", Severity.INFO));
			return null;
		});
		assertTrue(hiddenOnFxThread.get(5, TimeUnit.SECONDS));
	}
}
