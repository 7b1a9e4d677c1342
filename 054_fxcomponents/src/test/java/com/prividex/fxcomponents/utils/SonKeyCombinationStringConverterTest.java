/*
 * Round-trips a list of named key combinations through the converter's string form. The stored
 * string gets a malformed entry appended after a U+001E character, and that entry must not appear
 * in the list read back. The read combinations must still match key events with exactly their
 * modifiers.
 */
package com.prividex.fxcomponents.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fxcomponents.FxToolkit;

import java.util.Arrays;
import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stored key mapping (the "keymap" setting) reads back the shortcuts it was written from.
 */
class SonKeyCombinationStringConverterTest {

	@BeforeAll
	static void toolkit() throws Exception {
		// matching a key combination asks the toolkit for the platform's shortcut key
		FxToolkit.start();
	}

	@Test
	void keyMappingRoundTripsAndDropsMalformedEntries() {
		SonKeyCombinationStringConverter converter = new SonKeyCombinationStringConverter();
		List<SonKeyCombination> mapping = Arrays.asList(
				new SonKeyCombination("Quit", KeyCode.X, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN),
				new SonKeyCombination("Detect device", KeyCode.F3));

		String stored = converter.toString(mapping);
		// The valid entries must come back unchanged even when a malformed entry follows them.
		List<SonKeyCombination> read = converter.fromString(stored + "\u001Egarbage");

		// Both list equality and the bound names are checked, so each name is kept alongside its
		// key.
		assertEquals(mapping, read);
		assertEquals("Quit", read.get(0).getBoundName());
		assertEquals("Detect device", read.get(1).getBoundName());
		// X with Control and Shift matches; dropping Shift must not match, so the modifiers read
		// back are exact rather than a subset.
		assertTrue(read.get(0).match(key(KeyCode.X, true, true)));
		assertFalse(read.get(0).match(key(KeyCode.X, false, true)));
	}

	/**
	 * Builds a KEY_PRESSED event in which only Shift and Control can be set; Alt and Meta are
	 * always up.
	 */
	private static KeyEvent key(KeyCode code, boolean shift, boolean control) {
		return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, control, false, false);
	}
}
