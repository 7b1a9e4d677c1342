/*
 * Narrows ItemsService so that its items are always DetailsItem values.
 */
package com.prividex.osgi.details.api;

public interface DetailedItemsService<T> extends ItemsService<DetailsItem<T>> {

}
