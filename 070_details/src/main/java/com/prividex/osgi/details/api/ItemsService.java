/*
 * Supplies a list of items, column descriptors and property change listener registration for views
 * that display them.
 */
package com.prividex.osgi.details.api;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

public interface ItemsService<T> {
    /**
     * @return the items
     */
    List<T> getItems();
    /**
     * DetailsGrid registers itself here and reloads all rows on any event, whatever its property
     * name.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
    Collection<IColumnDescriptor> getColumnDescriptors();

}
