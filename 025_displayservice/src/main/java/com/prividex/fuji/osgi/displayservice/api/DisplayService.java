/*
 * Service contract that joins property-change listening, listener registration and the gateway's
 * menu fetch and write calls with a limit on display positions.
 */
package com.prividex.fuji.osgi.displayservice.api;

import com.prividex.fuji.osgi.displayservice.entityGateway.CustomDisplayDataGateway;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.beans.PropertyChangeListener;

public interface DisplayService<R extends MenuPositionEnum> extends PropertyChangeListener, CustomDisplayDataGateway<R> {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    int getMaximumNumberOfDisplayPositions();
}
