/*
 * Marks datalog details items without adding members to DetailsItem.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.osgi.details.api.DetailsItem;

public interface DatalogDetails<T> extends DetailsItem<T> {
}
