package com.prividex.osgi.mbusdata.nfc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal;

import org.junit.jupiter.api.Test;
import org.osgi.service.io.ConnectorService;

/**
 * The NFC configurator builds its URI from its fields (direct link by default), and the connection
 * the factory makes from it opens the serial NFC reader: the reader (the other end of a
 * pseudo-terminal) is found by its echo and asked for its identification. Needs the JavaFX toolkit.
 */
class NfcConnectTest {

	@Test
	void configuratorUriOpensTheNfcReaderOnTheSerialPort() throws Exception {
		FxToolkit.start();
		// the reader answers the echo command 0x55 with 0x55 and takes everything else
		try (PseudoTerminal port = new PseudoTerminal((b, reply) -> {
			if (b[0] == 0x55) {
				reply.write(0x55);
			}
			return 1;
		})) {
			NfcMbusConfigurator cfg = new NfcMbusConfigurator();
			cfg.osgiFactory = PseudoTerminal.translators();
			cfg.configAdmin = PseudoTerminal.configurations();
			cfg.modified(PseudoTerminal.defaults(NfcMbusConfiguration.class));
			String uri = FxToolkit.onFx(() -> {
				cfg.getContent();
				cfg.comPort.setValue(port.path());
				return cfg.getConnectionUri();
			});
			assertEquals("nfc://" + port.path() + ";baudrate=4800;filter=AUTO", uri);

			NfcMbusConnection conn = (NfcMbusConnection) new NfcMbusConnectionFactory().createConnection(uri,
					ConnectorService.READ_WRITE, false);
			assertNotNull(conn);
			try {
				assertEquals((byte) 254, conn.getPrimaryAddress());
				assertNotNull(conn.getMBusConnection());
				// echo found the reader, then its identification was asked for
				assertEquals("550100", PseudoTerminal.hex(port.received(), 3));
			} finally {
				conn.close();
			}
		}
	}
}
