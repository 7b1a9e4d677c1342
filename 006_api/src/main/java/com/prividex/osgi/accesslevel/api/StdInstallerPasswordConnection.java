package com.prividex.osgi.accesslevel.api;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;

/**
 * Service type of the device connections that are opened with the standard installer password
 * ("AccessCodeOperator").
 */
public interface StdInstallerPasswordConnection extends MBusDataConnection {

}
