/*
 * Service contract: upgrade from a firmware file, report success as a boolean, and accept
 * caller-supplied progress and message properties.
 */
package com.prividex.fuji.osgi.fwupgrade.api;

import java.io.File;

public interface FirmwareUpgradeService {

    boolean upgradeFirmware(File firmwareFile);

    String getConnection();
    
    void setProgressUpdater(Object progressProperty, Object messagesProperty);
}
