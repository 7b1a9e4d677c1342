package com.prividex.osgi.mbusdata.wiredmbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fxcomponents.FxToolkit;

import org.junit.jupiter.api.Test;

/**
 * The wired M-Bus configurator builds its URI from its fields, and connecting with it opens the
 * serial port: the meter on the other end of a pseudo-terminal is read at the primary address the
 * configurator gave. Needs the JavaFX toolkit.
 */
class WiredMbusConnectTest {

	@Test
	void configuratorUriReachesTheMeterOnTheSerialPort() throws Exception {
		FxToolkit.start();
		try (PseudoTerminal port = new PseudoTerminal(PseudoTerminal.mbusSlave(5))) {
			WiredMbusConfigurator cfg = new WiredMbusConfigurator();
			cfg.osgiFactory = PseudoTerminal.translators();
			cfg.configAdmin = PseudoTerminal.configurations();
			cfg.modified(PseudoTerminal.defaults(WiredMbusConfiguration.class));
			String uri = FxToolkit.onFx(() -> {
				cfg.getContent();
				cfg.comPort.setValue(port.path());
				cfg.spPrimaryAddress.getValueFactory().setValue(5);
				return cfg.getConnectionUri();
			});
			assertEquals("mbus://" + port.path() + ";primaryAddress=5;baudrate=4800;filter=AUTO", uri);

			WiredMbusDataConnectionFactory data = new WiredMbusDataConnectionFactory();
			data.progressService = PseudoTerminal.progress();
			DataSrvImpl srv = PseudoTerminal.dataService(new WiredMbusConnectionFactory(), data);
			srv.connect(uri);
			assertTrue(srv.isConnected());
			assertEquals("MBUS:SON:12345678:10:7", srv.detect());
			srv.disconnect();
			// link reset to address 5 first
			assertEquals("10400545", PseudoTerminal.hex(port.received(), 4));
		}
	}
}
