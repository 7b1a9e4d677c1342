package com.prividex.fxcomponents.datetime;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fxcomponents.FxToolkit;

import java.util.Map;
import java.util.Set;

import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The date and time panel refreshes itself on a timer of its own.
 */
class DeviceDateTimeUIImplTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	/** A screen replaces its panel, as it does when the time zone type changes. */
	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void replacedPanelEndsItsRefreshTimer() throws Exception {
		DeviceDateTimeController controller = new DeviceDateTimeController() {
			public void setDeviceDateTimeUi(DeviceDateTimeUI ui) {
			}

			public Map<String, Object> getAdminConfig() {
				return null;
			}
		};
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		VBox screen = FxToolkit.onFx(() -> new VBox(new DeviceDateTimeUIImpl(controller)));
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().orElseThrow();
		assertTrue(timer.isDaemon());

		FxToolkit.onFx(() -> {
			screen.getChildren().setAll(new DeviceDateTimeUIImpl(controller));
			return null;
		});
		timer.join(10000);
		assertFalse(timer.isAlive());
	}
}
