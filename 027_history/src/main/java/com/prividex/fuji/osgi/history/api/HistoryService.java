/*
 * Contract for a history service that listens for property changes, passes its own changes on to
 * registered listeners, converts between displayed strings and numbers, and exposes a busy flag.
 */
package com.prividex.fuji.osgi.history.api;

import com.prividex.tasks.api.DataLogEnum;

import java.beans.PropertyChangeListener;

import javafx.beans.property.BooleanProperty;

public interface HistoryService<T extends Enum<T> & DataLogEnum<T>> extends PropertyChangeListener {

    void addPropertyChangeListener(PropertyChangeListener pcl);

    void removePropertyChangeListener(PropertyChangeListener pcl);

    boolean isSpecialValue(String value);

    String getValueAsString(String nameKey, Number value);

    Number getValueAsNumber(String source, String value);

    BooleanProperty getBusyProperty();

}
