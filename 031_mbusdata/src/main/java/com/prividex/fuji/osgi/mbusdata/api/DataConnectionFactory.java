/*
 * Creates an MBusDataConnection for a given connection and status service, and names the
 * Connection subtype it accepts.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.fuji.osgi.status.api.IStatusService;

import javax.microedition.io.Connection;

public interface DataConnectionFactory {

    public MBusDataConnection createDataConnection(Connection connection, IStatusService statusService);

    public Class<? extends Connection> getSupportedConnection();
}
