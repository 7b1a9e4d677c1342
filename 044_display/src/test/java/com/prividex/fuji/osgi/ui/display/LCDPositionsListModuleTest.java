/*
 * Checks the LCD positions screen's JavaFX controls, with every check run through FxToolkit.onFx
 * after the toolkit is started once for the class. The first test only builds the list module and
 * looks up its controls by id. The second replaces the positions service with a stub that returns
 * a fixed menu, keeps the property change listener the screen registers, and copies every menu
 * passed to writeToMBus. It then fires the ready event, presses the add button in two LCD modes
 * and checks what was written.
 */
package com.prividex.fuji.osgi.ui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.displayservice.api.LCDPositionsService;
import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.tasks.hca.HCALCDPositionSequence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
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
			// Every child of the buttons pane is checked, so any button added to that pane must
			// also start disabled.
			for (Node button : ((Pane) module.lookup("#buttonsTilePane")).getChildren()) {
				assertTrue(button.isDisabled());
			}
			return null;
		});
	}

	/** The device allows 3 positions and shows 2; the user adds two more, switching the LCD mode in between. */
	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void addingStopsAtTheMaximumNumberOfPositions() throws Exception {
		List<List<?>> written = new ArrayList<>();
		// A one-element array lets the stub lambda store the listener, since a captured local must
		// be effectively final.
		PropertyChangeListener[] ready = new PropertyChangeListener[1];
		// The handler gets the called method and its arguments and answers by method name; any
		// other method returns null.
		LCDPositionsService service = VirtualDevices.service(LCDPositionsService.class, (p, m, a) -> {
			switch (m.getName()) {
			case "addPropertyChangeListener":
				ready[0] = (PropertyChangeListener) a[0];
				return null;
			case "fetchData":
				// Both lists are copied into ArrayLists because List.of lists are immutable, and
				// this way they can be changed in place.
				return new CustomMenu<>(new ArrayList<>(List.of(HCALCDPositionSequence.TOTALIZER, HCALCDPositionSequence.DATE)),
						new ArrayList<>(List.of(HCALCDPositionSequence.DEVICE_ERRORS, HCALCDPositionSequence.LCD_OFF)), new HashMap<>(), null, 3);
			case "writeToMBus":
				// The selected values are copied at call time, so later edits to the menu don't
				// change what the test recorded.
				written.add(new ArrayList<>(((CustomMenu) a[0]).getSelectedValues()));
				return null;
			default:
				return null;
			}
		});
		LCDPositionsScreen screen = new LCDPositionsScreen();
		VirtualDevices.set(screen, "service", service);
		VirtualDevices.set(screen, "translatorFactory", DeviceScreens.programTranslators(Locale.ENGLISH));
		FxToolkit.onFx(() -> {
			Parent pane = (Parent) screen.getContent();
			// ready[0] is filled only once the screen has called addPropertyChangeListener on the
			// stub; if that has not happened by here, this line throws a NullPointerException.
			ready[0].propertyChange(new PropertyChangeEvent(service, "DisplayReady", null, null));
			ListView available = (ListView) pane.lookup("#availableValuesListView");
			// The add button is taken by position, index 1 in the buttons pane, so reordering that
			// pane breaks this test.
			Button add = (Button) ((Pane) pane.lookup("#buttonsTilePane")).getChildren().get(1);
			((RadioButton) pane.lookup("#lcdAUTORadioButton")).setSelected(true);
			available.getSelectionModel().select(0);
			add.fire();
			// The first add brings the selection to the limit of three, so the button must now be
			// disabled.
			assertTrue(add.isDisabled());
			((RadioButton) pane.lookup("#lcdONRadioButton")).setSelected(true);
			available.getSelectionModel().select(0);
			add.fire();
			return null;
		});
		// Exactly one write, holding three positions: the second add, made at the limit after the
		// mode switch, must not produce a write with a fourth.
		assertEquals(1, written.size());
		assertEquals(3, written.get(0).size());
	}
}
