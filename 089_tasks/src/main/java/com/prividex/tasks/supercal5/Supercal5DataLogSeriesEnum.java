/*
 * Adds no members; it ties the Supercal5 data-log series enums to DataLogSeriesEnum with a
 * self-typed enum parameter.
 */
package com.prividex.tasks.supercal5;

import com.prividex.tasks.api.DataLogSeriesEnum;

public interface Supercal5DataLogSeriesEnum<T extends Enum<T>> extends DataLogSeriesEnum<T> {

}
