/*
 * Details item for an I/O line; getDirection gives "Input" when isInput is true and "Output"
 * otherwise.
 */
package com.prividex.osgi.ioline.api;

import com.prividex.osgi.details.api.DetailsItem;

public interface IoLineDetailsItem<T> extends DetailsItem<T> {
	boolean isInput();
	boolean isOutput();
	default String getDirection() {
		return isInput() ? "Input" : "Output";
	}
}
