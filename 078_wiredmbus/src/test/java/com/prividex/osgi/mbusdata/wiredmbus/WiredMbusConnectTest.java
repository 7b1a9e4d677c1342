package com.prividex.osgi.mbusdata.wiredmbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fxcomponents.FxToolkit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.io.ConnectorService;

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

	/**
	 * A port that is not there, or one that refuses the line's even parity (a pseudo-terminal under
	 * another name than /dev/pts/N), fails to open with the IOException that the connection adapter
	 * reports, and is left closed; nothing is created in its place.
	 */
	@Test
	void portThatCannotBeOpenedOrSetUpFailsWithAnIOException(@TempDir Path dir) throws Exception {
		try (PseudoTerminal pty = new PseudoTerminal((b, reply) -> b.length)) {
			Path link = Files.createSymbolicLink(dir.resolve("ttyV0"), Path.of(pty.path()));
			for (Path port : List.of(dir.resolve("COM0"), link)) {
				WiredMbusConnection conn = (WiredMbusConnection) new WiredMbusConnectionFactory().createConnection(
						"mbus://" + port + ";primaryAddress=5;baudrate=2400;filter=NONE", ConnectorService.READ_WRITE, false);
				assertThrows(IOException.class, conn::open);
				assertFalse(conn.isOpen());
			}
			assertFalse(Files.exists(dir.resolve("COM0")));
		}
	}

	/** Secondary addressing switched on, then off again in the configuration: the view shows primary addressing. */
	@Test
	void secondaryAddressingCanBeSwitchedOffAgain() throws Exception {
		FxToolkit.start();
		WiredMbusConfigurator cfg = new WiredMbusConfigurator();
		cfg.osgiFactory = PseudoTerminal.translators();
		cfg.configAdmin = PseudoTerminal.configurations();
		for (boolean on : new boolean[] { true, false }) {
			cfg.modified(PseudoTerminal.service(WiredMbusConfiguration.class,
					(p, m, a) -> m.getName().equals("useSecondaryAddress") ? on : m.getDefaultValue()));
		}
		assertFalse(FxToolkit.onFx(() -> {
			cfg.getContent();
			return cfg.rbSecondary.isSelected();
		}));
	}
}
