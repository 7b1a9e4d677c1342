/*
 * Names a table column and the item property that fills it.
 */
package com.prividex.osgi.details.api;

public interface IColumnDescriptor {
    public String getName();
    public String getPropertyName();
}
