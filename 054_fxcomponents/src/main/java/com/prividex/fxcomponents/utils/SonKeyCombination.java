/*
 * Wraps a KeyCodeCombination and attaches a bound name to it. Matching, the key name and the
 * display text all come from the wrapped combination, while toString and fromString write and read
 * a stored text made of the bound name and the key text. Equality and the hash code ignore the
 * bound name, so two instances with the same keys but different names are equal and collide as set
 * or map keys.
 */
package com.prividex.fxcomponents.utils;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * Key combination that carries the name of the operation it is bound to, for the shortcut
 * overview and the stored key mapping.
 */
public class SonKeyCombination extends KeyCombination {

	/** Separates the bound name from the key text in the stored form. */
	private static final String UNIT_DELIMITER = "\u001F";

	private final String boundName;
	/** KeyCodeCombination is final: the key matching and texts are taken from one. */
	private final KeyCodeCombination combination;

	public SonKeyCombination(String boundName, KeyCode code, KeyCombination.Modifier... modifiers) {
		// Passing the modifiers to KeyCombination as well makes getShift, getControl and the
		// others on this object report the same values as the wrapped combination.
		super(modifiers);
		this.boundName = boundName;
		this.combination = new KeyCodeCombination(code, modifiers);
	}

	public KeyCode getCode() {
		return combination.getCode();
	}

	@Override
	public boolean match(KeyEvent event) {
		return combination.match(event);
	}

	@Override
	public String getName() {
		return combination.getName();
	}

	@Override
	public String getDisplayText() {
		return combination.getDisplayText();
	}

	@Override
	public boolean equals(Object obj) {
		// Only the wrapped combinations are compared; boundName plays no part.
		return (obj instanceof SonKeyCombination) && combination.equals(((SonKeyCombination) obj).combination);
	}

	@Override
	public int hashCode() {
		return combination.hashCode();
	}

	public String getBoundName() {
		return boundName;
	}

	/**
	 * Stored form: bound name, unit separator, key text (e.g. "Quit\u001FCtrl+Shift+X").
	 */
	@Override
	public String toString() {
		return boundName + UNIT_DELIMITER + getName();
	}

	/**
	 * Reads the form written by toString; returns null for text that is not such a form.
	 */
	public static SonKeyCombination fromString(String string) {
		if (string == null) {
			return null;
		}
		// The split is at the last separator, so a bound name that itself contains the separator
		// still comes back whole.
		int split = string.lastIndexOf(UNIT_DELIMITER);
		if (split < 0) {
			return null;
		}
		KeyCombination kc;
		try {
			kc = KeyCombination.valueOf(string.substring(split + UNIT_DELIMITER.length()));
		} catch (RuntimeException e) {
			return null;
		}
		// valueOf can also return a character-based combination, which has no KeyCode; such text
		// is refused.
		if (!(kc instanceof KeyCodeCombination)) {
			return null;
		}
		// The constructor takes Modifier values, not ModifierValues, so the parsed state of each
		// modifier is turned back into a DOWN or ANY modifier.
		List<KeyCombination.Modifier> modifiers = new ArrayList<>();
		addModifier(modifiers, kc.getShift(), KeyCombination.SHIFT_DOWN, KeyCombination.SHIFT_ANY);
		addModifier(modifiers, kc.getControl(), KeyCombination.CONTROL_DOWN, KeyCombination.CONTROL_ANY);
		addModifier(modifiers, kc.getAlt(), KeyCombination.ALT_DOWN, KeyCombination.ALT_ANY);
		addModifier(modifiers, kc.getMeta(), KeyCombination.META_DOWN, KeyCombination.META_ANY);
		addModifier(modifiers, kc.getShortcut(), KeyCombination.SHORTCUT_DOWN, KeyCombination.SHORTCUT_ANY);
		return new SonKeyCombination(string.substring(0, split), ((KeyCodeCombination) kc).getCode(),
				modifiers.toArray(new KeyCombination.Modifier[0]));
	}

	private static void addModifier(List<KeyCombination.Modifier> modifiers, KeyCombination.ModifierValue value,
			KeyCombination.Modifier down, KeyCombination.Modifier any) {
		// UP adds nothing, because a modifier left out of a KeyCodeCombination is taken as UP.
		if (value == KeyCombination.ModifierValue.DOWN) {
			modifiers.add(down);
		} else if (value == KeyCombination.ModifierValue.ANY) {
			modifiers.add(any);
		}
	}
}
