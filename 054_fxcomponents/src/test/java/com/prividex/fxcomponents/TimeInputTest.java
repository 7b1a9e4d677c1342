/*
 * Checks the custom time and date inputs by typing into their editor text fields and committing,
 * then reading back the parsed value or range. Each test builds the control, gives it a Scene, and
 * types with the type helper, which replaces the whole text in one step. The text is committed
 * either through commitValue or through an ActionEvent fired on the editor. Malformed text is
 * always typed after a good value, so the assertions can tell whether that earlier value survived
 * (spinners, time picker) or was cleared (date picker).
 */
package com.prividex.fxcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fxcomponents.utils.DateRange;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The time spinner and the time and date range pickers take typed text and refuse malformed text.
 */
class TimeInputTest {

	@BeforeAll
	static void toolkit() throws Exception {
		// Every test below builds JavaFX controls, so the toolkit is started once before the first
		// of them.
		FxToolkit.start();
	}

	@Test
	void timeSpinnerTakesTypedTimeAndRefusesMalformedText() throws Exception {
		FxToolkit.onFx(() -> {
			SonTimeSpinner spinner = new SonTimeSpinner(LocalTime.of(10, 0));
			// The scene only gives the spinner a parent scene; it is never shown.
			new Scene(new StackPane(spinner));
			TextField editor = spinner.getEditor();

			// The spinner starts at 10:00, so a value of 07:45 afterwards can only come from the
			// typed text.
			type(editor, "07:45");
			// The typed text becomes the spinner value only once the editor commits it.
			editor.commitValue();
			assertEquals(LocalTime.of(7, 45), spinner.getValue());

			// letters never reach the field
			type(editor, "7x");
			// The text stays exactly at the last accepted 07:45, so the whole replacement was
			// refused, not only its letter.
			assertEquals("07:45", editor.getText());

			// text that is no time of day is refused on commit: value and text stay
			type(editor, "25:61");
			editor.commitValue();
			// Both the editor and the spinner commit, so neither commit path may accept hour 25 or
			// minute 61.
			spinner.commitValue();
			assertEquals(LocalTime.of(7, 45), spinner.getValue());
			assertEquals("07:45", editor.getText());

			// Twenty steps from 07:45 give 08:05, so one step is one minute and the minutes carry
			// into the next hour.
			spinner.increment(20);
			assertEquals(LocalTime.of(8, 5), spinner.getValue());
			return null;
		});
	}

	@Test
	void zoneOffsetSpinnerTakesATypedQuarterHourOffset() throws Exception {
		FxToolkit.onFx(() -> {
			SonZoneOffsetSpinner spinner = new SonZoneOffsetSpinner();
			new Scene(new StackPane(spinner));
			type(spinner.getEditor(), "05:30");
			spinner.getEditor().commitValue();
			// The typed 05:30 becomes an offset of five and a half hours east.
			assertEquals(ZoneOffset.ofHoursMinutes(5, 30), spinner.getValue());
			return null;
		});
	}

	@Test
	void timePickerTakesTypedRangeAndKeepsItOnMalformedText() throws Exception {
		FxToolkit.onFx(() -> {
			// The picker is built from range text in the same start - end form that the editor
			// shows, as the next assertion confirms.
			SonTimePicker picker = new SonTimePicker("08:00 - 09:30");
			StackPane pane = new StackPane(picker);
			// Unlike the spinner tests, the stage is shown here, because the arrow click below
			// must open a popup whose showing state is checked.
			Stage stage = new Stage();
			stage.setScene(new Scene(pane, 300, 100));
			stage.show();
			TextField editor = picker.getEditor();
			assertEquals("08:00 - 09:30", editor.getText());

			type(editor, "10:15 - 11:45");
			// An ActionEvent on the editor, as Enter would send, is what commits the typed range
			// here.
			editor.fireEvent(new javafx.event.ActionEvent());
			assertEquals(LocalTime.of(10, 15), picker.getRange().getStartTime());
			assertEquals(LocalTime.of(11, 45), picker.getRange().getEndTime());

			// A single time is no range, so the range from the last commit must stay, and the
			// editor text is set back to it.
			type(editor, "99:99");
			editor.fireEvent(new javafx.event.ActionEvent());
			assertEquals(LocalTime.of(10, 15), picker.getRange().getStartTime());
			assertEquals(LocalTime.of(11, 45), picker.getRange().getEndTime());
			assertEquals("10:15 - 11:45", editor.getText());

			// a click on the arrow opens the popup with the two time spinners
			Node arrow = picker.lookup(".arrow-button");
			// Press and then release are fired directly at the arrow node, which is found by its
			// style class once the shown stage has given the picker its skin.
			mouse(arrow, MouseEvent.MOUSE_PRESSED);
			mouse(arrow, MouseEvent.MOUSE_RELEASED);
			assertTrue(picker.isShowing());
			// The popup and the stage are hidden so that no window stays open for the following
			// tests.
			picker.hide();
			stage.hide();
			return null;
		});
	}

	@Test
	void datePickerTakesTypedRangeAndDropsItOnMalformedText() throws Exception {
		FxToolkit.onFx(() -> {
			SonDatePicker picker = new SonDatePicker();
			StackPane pane = new StackPane(picker);
			new Scene(pane);
			// The scene is never shown, so CSS and layout are applied by hand before the editor is
			// used.
			pane.applyCss();
			pane.layout();
			DateRange typed = new DateRange();
			typed.setIniDate(LocalDate.of(DateRange.ReferenceYear, 3, 4));
			typed.setEndDate(LocalDate.of(DateRange.ReferenceYear, 5, 6));
			TextField editor = picker.getEditor();

			// The text to type comes from DateRange.toString, so the test relies only on parsing
			// reading that form back, not on the format itself.
			type(editor, typed.toString());
			picker.commitValue();
			assertEquals(typed.getIniDate(), picker.getRange().getIniDate());
			assertEquals(typed.getEndDate(), picker.getRange().getEndDate());
			// The picker's own value is the start date of the committed range.
			assertEquals(typed.getIniDate(), picker.getValue());

			// text that is no date range leaves no range rather than a wrong one
			type(editor, "no date");
			// Unlike the time picker, which keeps its last range, malformed text here clears both
			// dates.
			picker.commitValue();
			assertNull(picker.getRange().getIniDate());
			assertNull(picker.getRange().getEndDate());
			return null;
		});
	}

	/**
	 * Fires a primary-button mouse event of the given type at the node itself, with local and
	 * screen position 1,1 and a click count of 1.
	 */
	private static void mouse(Node target, EventType<MouseEvent> type) {
		Event.fireEvent(target, new MouseEvent(type, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null));
	}

	/**
	 * Selecting everything first makes this one change replace the whole old text, so a refused
	 * change leaves the old text as it was, which the 7x case relies on.
	 */
	private static void type(TextField field, String text) {
		field.selectAll();
		field.replaceSelection(text);
	}
}
