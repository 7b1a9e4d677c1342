package com.prividex.fxcomponents;

import java.util.Set;

import javafx.collections.ObservableList;
import javafx.css.Styleable;
import javafx.scene.effect.ColorAdjust;

public final class UiEffects {
	private UiEffects() {
	}

	/**
	 * Leaves hue, saturation and contrast unchanged and lowers brightness by half.
	 */
	public static final ColorAdjust DARKEN_BACKGROUND = new ColorAdjust(0.0, 0.0, -0.5, 0.0);

	/**
	 * Make sure {@code styleable} maps to one and only one of the {@code mutualSet}
	 * @param styleable styleable node to change
	 * @param mutualSet all possible styles affected by this method
	 * @param active the only style in {@code mutualSet} actually applied to {@code styleable}.
	 * MAY be null, in which case all entries in {@code mutualSet} are removed from {@code styleable}.
	 * MUST NOT be element not in {@code mutualSet} (will be appended to the {@code styleable}'s style class list)
	 */
	public static void ensureExlusiveStyle(final Styleable styleable, final Set<String> mutualSet, final String active) {
		final ObservableList<String> list = styleable.getStyleClass();
		boolean activeFound = false;
		for (int i = list.size() - 1; i >= 0; i--) {
			// Matches by reference, not equals, so an equal but separate string counts as not
			// found and is added again. The reverse loop keeps removal from skipping entries.
			if (list.get(i) == active) {
				activeFound = true;
			} else if (mutualSet.contains(list.get(i))) {
				list.remove(i);
			}
		}
		if (!activeFound && active != null) {
			list.add(active);
		}
	}

}
