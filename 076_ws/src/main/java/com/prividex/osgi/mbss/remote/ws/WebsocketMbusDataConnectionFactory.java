/*
 * Declarative-services component, activated immediately, that creates websocket M-Bus data
 * connections for callers matching on the supported connection class. It needs a progress service
 * bound statically before activation, and passes it, with the caller's status service, to each new
 * connection.
 */
package com.prividex.osgi.mbss.remote.ws;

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

@Component(immediate = true)
public class  WebsocketMbusDataConnectionFactory
		implements DataConnectionFactory {

	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	ProgressService progressService;

	public MBusDataConnection createDataConnection(Connection connection, IStatusService statusBar) {
		try {
			return new WebsocketMbusDataConnection<>(connection, statusBar, progressService);
		} catch (IOException e) {
			// A connection of an unsupported type yields null rather than an exception, so callers
			// must check the result.
			return null;
		}
	}

	public Class<? extends Connection> getSupportedConnection() {
		return MbusOverWebsocketConnection.class;
	}
}
