/*
 * OSGi component that builds NfcMbusDataConnection instances for NfcMbusConnection links and
 * passes its injected progress service to each one. It returns null for any other kind of
 * connection.
 */
package com.prividex.osgi.mbusdata.nfc;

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
public class NfcMbusDataConnectionFactory implements DataConnectionFactory {

	/**
	 * Static and mandatory: the component activates only once a ProgressService is bound, and it
	 * is reactivated rather than rebound when that service changes.
	 */
	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	ProgressService progressService;

	@Override
	public MBusDataConnection createDataConnection(Connection connection, IStatusService statusBar) {
		try {
			// The constructor throws IOException only when the connection is not an
			// NfcMbusConnection, so the caller gets null in that case.
			return new NfcMbusDataConnection<>(connection, statusBar, progressService);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Class<? extends Connection> getSupportedConnection() {
		return NfcMbusConnection.class;
	}
}
