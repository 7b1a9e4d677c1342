/*
 * Service contract with two handlers taking a JavaFX ActionEvent.
 */
package com.prividex.fuji.osgi.ui.main.api;

import javafx.event.ActionEvent;

public interface DeviceDetectionService {

    void detectDevice(ActionEvent e);

    void disregardDevice(ActionEvent e);
}
