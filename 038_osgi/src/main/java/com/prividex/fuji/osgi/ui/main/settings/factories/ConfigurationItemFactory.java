/*
 * Common contract for builders of a single settings row, with shared base widths for
 * implementations to scale.
 */
package com.prividex.fuji.osgi.ui.main.settings.factories;

import javafx.scene.Node;

public interface ConfigurationItemFactory {

	public static final int PREF_WIDTH = 200;
	public static final int MAX_WIDTH = 250;
	public static final int UNIT_WIDTH = 65;

	public Node createItem();

}
