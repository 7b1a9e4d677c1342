/*
 * Detailed-items service over tariff items that declares no members of its own.
 */
package com.prividex.fuji.osgi.tariffs.api;

import com.prividex.osgi.details.api.DetailedItemsService;

public interface TariffsInfoService<T extends Tariff> extends DetailedItemsService<T> {

}
