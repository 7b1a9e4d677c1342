/*
 * Keeps one M-Bus data connection for the application. connect opens a URI through the
 * ConnectorService and either uses the result directly or wraps it with a factory chosen by its
 * runtime class, while disconnect closes it and resets all state. detect reads the device type id
 * from the live connection and posts DISCONNECTED and CONNECTED events through EventAdmin when
 * that id changes. The connected flag, current id, URI, raw connection and observable connection
 * property form shared state that connect, detect and disconnect keep in step, and detect relies
 * on connect having filled the property.
 */
package com.prividex.fuji.osgi.mbusdata.impl;

import com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

import javax.microedition.io.Connection;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With immediate = true the component is activated as soon as its mandatory references are
 * satisfied, not on first service lookup.
 */
@Component(immediate = true)
public class DataSrvImpl implements MBusDataService {

    private static final Logger logs = LoggerFactory.getLogger(DataSrvImpl.class);

    @Reference
    EventAdmin eventAdmin;
    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    ConnectorService connector;
    /**
     * STATIC policy means a change of the bound service deactivates and reactivates the component
     * instead of swapping the field in place.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IStatusService statusBar;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ProgressService progressSrv;

    private boolean connected = false;
    /**
     * An id of length 1 or less counts as "no device", so disconnect and detect post no
     * DISCONNECTED event for it.
     */
    private String currentId = "";
    private String currentUri = null;
    private Connection connection;
    /**
     * Observable holder of the active data connection: connect sets it and disconnect sets it to
     * null, so listeners see both changes.
     */
    private Property<MBusDataConnection> connProperty;

    public DataSrvImpl() {
        connProperty = new SimpleObjectProperty<>();
    }

    @Override
    public void connect(String connectionUri) throws IOException {
        // A second connect while connected fails without touching the open connection, so callers
        // must disconnect first.
        if (connectionUri == null) {
            throw new IOException("Connection not well defined");
        }
        if (connected) {
            throw new IOException("Already connected");
        }

        logs.info("Connect to " + connectionUri);

        // If open returns null nothing changes and connect returns normally with isConnected still
        // false.
        connection = connector.open(connectionUri);
        if (connection != null) {
            // Use the connection directly if possible, otherwise wrap it via a registered factory
            if (connection instanceof MBusDataConnection) {
                connProperty.setValue((MBusDataConnection) connection);
            } else if (dfMap.containsKey(connection.getClass())) {
                connProperty.setValue(dfMap.get(connection.getClass()).createDataConnection(connection, statusBar));
            }
            // With no factory for the connection's class the raw connection is closed and state
            // reset, so connect returns without error but stays disconnected.
            if (connProperty.getValue() != null) {
                connected = true;
                currentUri = connectionUri;
            } else {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connected = false;
                currentId = "";
                currentUri = null;
                connection = null;
            }

        }
    }

    /**
     * Keyed by the exact class a factory supports, and looked up with connection.getClass(), so a
     * subclass of a supported class finds no factory. A second factory for the same class replaces
     * the first, and unsetting either removes the entry.
     */
    Map<Class<? extends Connection>, DataConnectionFactory> dfMap = new HashMap<>();

    /**
     * DYNAMIC and MULTIPLE: called once per registered factory at any point in the component's
     * life, with unsetDataConnectionFactory as the matching unbind method.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void setDataConnectionFactory(DataConnectionFactory factory, Map<String, ?> props) {
        dfMap.put(factory.getSupportedConnection(), factory);
    }

    public void unsetDataConnectionFactory(DataConnectionFactory factory) {
        dfMap.remove(factory.getSupportedConnection());
    }

    @Override
    public void disconnect() {
        // The event names the device id that detect last found, so listeners know which device
        // went away.
        if (currentId != null && currentId.length() > 1) {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("target", currentId);

            Event event = new Event("com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED", properties);
            if (event != null) {
                eventAdmin.postEvent(event);
            }

        }
        if (connection != null) {

            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // State is reset even when close threw, so a failed close still leaves the service ready
        // for a new connect.
        connected = false;
        currentId = "";
        currentUri = null;
        connProperty.setValue(null);
        connection = null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getConnectionUri() {
        return currentUri;
    }

    @Override
    public void setConnectionUri(String uri) {
        logs.debug("New URI: " + uri);
        currentUri = uri;
    }

    @Override
    public String detect() {
        // The default progress task is swapped for a detect task, which is unregistered again
        // before returning.
        progressSrv.unregisterTask(progressSrv.getDefaultTask());
        DetectDeviceTask mainTask = new DetectDeviceTask("Detect device");
        progressSrv.registerMainTask(mainTask);

        String newId = "";
        Event event = null;
        // When not connected newId stays "", so a device found earlier leads to DISCONNECTED and
        // currentId becomes "".
        if (connected) {
            mainTask.setEstimatedTasksNumber(1);
            MBusDataConnection tmpConn = getMBusDataConnection();
            newId = tmpConn.getTypeIdStr();
        }

        Map<String, Object> properties = new HashMap<String, Object>();
        // Example: currentId "A:1" and newId "B:2" post DISCONNECTED for "A:1" at once, then
        // CONNECTED for "B:2"; equal ids post nothing.
        if (currentId != null && currentId.length() > 1 && !currentId.equals(newId)) {
            properties.put("target", currentId);

            event = new Event("com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED", properties);
            if (event != null) {
                eventAdmin.postEvent(event);
                event = null;
            }
        }
        if (newId != null && !newId.equals(currentId)) {
            properties.clear();
            properties.put("target", newId);

            event = new Event("com/prividex/fuji/osgi/mbusdata/api/CONNECTED", properties);
        }
        // currentId is updated before CONNECTED is posted, so handlers calling getTypeIdStr see
        // the new id.
        currentId = newId;
        if (event != null) {
            eventAdmin.postEvent(event);
        }
        progressSrv.unregisterTask(mainTask);
        return currentId;
    }

    /**
     * Joins the prefix with manufacturer, identification number, version and device type using
     * ":". With fewer than four records it returns "", and four or more records without one of
     * these keys throw NullPointerException.
     */
    public static String extractTypeId(String directmbusDeviceIdString, Map<String, IMbusRecord> records) {
        String newId = "";
        if (records.size() >= 4) {
            newId = directmbusDeviceIdString + ":" + records.get("Manufacturer-0-0-0-0").getValueAsString() + ":"
                    + records.get("IdentificationNumber-0-0-0-0").getValueAsLong() + ":"
                    + records.get("Version-0-0-0-0").getValueAsString() + ":"
                    + records.get("DeviceType-0-0-0-0").getValueAsString();
        }
        return newId;
    }

    /**
     * Uses "MBUS" as the prefix.
     */
    public static String extractTypeId(Map<String, IMbusRecord> records) {
        return extractTypeId("MBUS", records);
    }

    @Override
    public MBusDataConnection getMBusDataConnection() {
        return connProperty.getValue();
    }

    @Override
    public String getTypeIdStr() {
        return currentId;
    }

    @Override
    public Property<MBusDataConnection> getMBusDataConnectionProperty() {
        return connProperty;
    }

}
