/*
 * Details item for a hardware module; the COL_ strings match the property names of its three
 * getters.
 */
package com.prividex.osgi.ioline.api;

import com.prividex.osgi.details.api.DetailsItem;

import java.util.List;

public interface HwModuleDetailsItem<T> extends DetailsItem<T> {
	static final String COL_FW_VERSION = "fwVersion";
	static final String COL_ERROR = "error";
	static final String COL_IO_LINES = "ioLines";
	String getFwVersion();
	String getError();
	List<IoLine> getIoLines();
}
