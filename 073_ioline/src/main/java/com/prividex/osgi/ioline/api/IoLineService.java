/*
 * Details-items service restricted to IoLine items, with a shared property-event name constant.
 */
package com.prividex.osgi.ioline.api;

import com.prividex.osgi.details.api.DetailedItemsService;

public interface IoLineService<T extends IoLine> extends DetailedItemsService<T> {
	public final static String PropertyEventIoLines = "IoLines";
}
