/*
 * Creates VirtualDataConnection instances for connections of type VirtualMbusConnection and hands
 * them the injected ProgressService.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.tasks.api.MBusConnection;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class VirtualDataConnectionFactory implements com.prividex.fuji.osgi.mbusdata.api.DataConnectionFactory {

    /**
     * With a static, mandatory reference, the component only activates once a ProgressService is
     * available, so the field is set before createDataConnection runs.
     */
    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    ProgressService progressService;

    public VirtualDataConnectionFactory() {
    }

    @Override
    public MBusDataConnection createDataConnection(Connection connection, IStatusService statusBar) {
	// The constructor throws when the connection is not a Datalink. In that case this method
	// returns null.
	try {
	    return new VirtualDataConnection<MBusConnection>(connection, statusBar, progressService);
	} catch (IOException e) {
	}
	return null;
    }

    @Override
    public Class<? extends Connection> getSupportedConnection() {
	// Tells callers which connection class this factory handles.
	return VirtualMbusConnection.class;
    }
}
