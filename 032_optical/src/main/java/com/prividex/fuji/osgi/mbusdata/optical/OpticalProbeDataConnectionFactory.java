/*
 * Wraps a Connection into an OpticalDataConnection, passing the caller's status service and the
 * injected progress service.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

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

@Component
public class OpticalProbeDataConnectionFactory implements DataConnectionFactory {

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ProgressService progressService;

	@Override
	public MBusDataConnection createDataConnection(Connection connection, IStatusService statusBar) {

		try {
			return new OpticalDataConnection<>(connection, statusBar, progressService);
		} catch (IOException e) {
			return null;
		}

	}

	@Override
	public Class<? extends Connection> getSupportedConnection() {
		// Names WiredProbeConnection, the type that OpticalConnectionFactory creates for optical
		// URIs.
		return WiredProbeConnection.class;
	}

}
