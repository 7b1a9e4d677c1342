/*
 * Details-items service for hardware modules; it adds no members of its own.
 */
package com.prividex.osgi.ioline.api;

import com.prividex.osgi.details.api.DetailedItemsService;

public interface HwModuleService<T> extends DetailedItemsService<T> {
}
