/*
 * Hands the operating mode service the buffered M-Bus connection of the device it controls.
 */
package com.prividex.osgi.operatingmode.api;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;

/**
 * Gives the operating mode service the connection of the device whose mode it handles.
 */
public interface OpModeConnectionProvider {

	BufferedMBusDataConnection getDataConnection();
}
