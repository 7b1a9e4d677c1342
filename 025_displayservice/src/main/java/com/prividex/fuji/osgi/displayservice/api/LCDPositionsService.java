/*
 * Narrows DisplayService to position types that are enums and redeclares listener registration
 * without adding any new members.
 */
package com.prividex.fuji.osgi.displayservice.api;

import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.beans.PropertyChangeListener;

public interface LCDPositionsService<R extends Enum & MenuPositionEnum>  extends PropertyChangeListener, DisplayService<R>{
    @Override
    void addPropertyChangeListener(PropertyChangeListener listener);

    @Override
    void removePropertyChangeListener(PropertyChangeListener listener);
}
