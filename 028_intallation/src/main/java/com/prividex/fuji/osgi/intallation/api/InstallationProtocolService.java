/*
 * Contract for device-specific protocol services: reading the whole protocol as an XML stream,
 * converting records into one-page values, PDF export details, and identity strings such as title,
 * manufacturer and ID. It extends PropertyChangeListener so implementations can receive change
 * events and pass them on to their own listeners.
 */
package com.prividex.fuji.osgi.intallation.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public abstract interface InstallationProtocolService extends PropertyChangeListener {

    /**
     * Returns the protocol document; properties supplies the extra header values to include.
     */
    InputStream readProtocol(String swName, String swVersion, Properties properties);

    void addPropertyChangeListener(PropertyChangeListener pcl);

    void removePropertyChangeListener(PropertyChangeListener pcl);

    boolean hasPdfExport();

    int getEstimatedTasksNumber();

    String getPdfTemplate();

    String getDeviceImageName();

    /**
     * Called once per decoded record, with the values gathered so far; a null or empty result adds
     * nothing.
     */
    public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp);

    String getSubTitle();

    String getTitle();

    String getMFG();
    String getID();
    String getModelNumber();
}
