package com.prividex.fuji.osgi.ui.display;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.FxToolkit;

import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The LCD positions module starts in OFF mode, where the selected list and the move buttons are
 * disabled.
 */
class LCDPositionsListModuleTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	@Test
	@SuppressWarnings("rawtypes")
	void offModeAtStartDisablesSelectedListAndMoveButtons() throws Exception {
		FxToolkit.onFx(() -> {
			LCDPositionsListModule module = new LCDPositionsListModule(DeviceScreens.programTranslators(Locale.ENGLISH));
			assertTrue(module.lookup("#selectedValuesListView").isDisabled());
			for (Node button : ((Pane) module.lookup("#buttonsTilePane")).getChildren()) {
				assertTrue(button.isDisabled());
			}
			return null;
		});
	}
}
