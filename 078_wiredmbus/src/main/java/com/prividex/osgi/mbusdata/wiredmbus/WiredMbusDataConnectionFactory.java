/*
 * Builds wired M-Bus data connections as an OSGi component, handing each new connection the
 * caller's status service and the injected progress service. Only a WiredMbusConnection is
 * accepted: for any other Connection the constructor throws IOException, which
 * createDataConnection turns into a null result.
 */
package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Creates M-Bus data connections.
 * 
 */
@Component
public class WiredMbusDataConnectionFactory implements DataConnectionFactory {

	/** The progress service. */
	@Reference(cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	ProgressService progressService;

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory#createDataConnection(javax.microedition.io.Connection, com.prividex.fuji.osgi.status.api.IStatusService)
	 */
	@Override
	public MBusDataConnection createDataConnection(final Connection connection,
			final IStatusService statusBar) {
		// The progress service is a mandatory static reference, so it is bound before this
		// component can serve calls.
		try {
			return new WiredMbusDataConnection<>(
					connection, statusBar, progressService);
		} catch (final IOException e) {
			// unsupported connection type
		}
		// Reached only when the constructor rejected the connection type, so callers must handle
		// null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory#getSupportedConnection()
	 */
	@Override
	public Class<? extends Connection> getSupportedConnection() {
		// Matches the constructor's instanceof check.
		return WiredMbusConnection.class;
	}

}
