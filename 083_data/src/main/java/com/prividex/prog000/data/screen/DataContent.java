/*
 * Marks the content panes that the data screen gathers, and holds four shared integer codes for
 * them.
 */
package com.prividex.prog000.data.screen;

import com.prividex.fxcomponents.NamedContent;

public interface DataContent extends NamedContent {

	public static final int SUPERPROG_DATA_VALUES = 900;
	public static final int SUPERPROG_DATA_HISTORY = 1000;
	public static final int SUPERPROG_DATA_READOUT = 2000;
	public static final int SUPERPROG_DATA_DATALOG = 3000;

}
