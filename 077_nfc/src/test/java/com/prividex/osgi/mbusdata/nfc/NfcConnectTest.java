/*
 * Checks that NFC configurators build the expected URI and that the connection made from that URI
 * opens a serial NFC reader. Each configurator gets proxy translations, a configuration store and
 * annotation defaults from PseudoTerminal, and its URI is read on the JavaFX thread.
 * opensTheReader holds the shared check: a pseudo-terminal answers 0x55 with 0x55, the URI must
 * name its path and end with the expected options, and the opened connection must report the
 * expected primary address and have written the expected first bytes. The third test shows the
 * configurator, delivers a new configuration from the test thread and then reads the port and the
 * URI on the FX thread.
 */
package com.prividex.osgi.mbusdata.nfc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.sq1.connections.Sq1NfcMbusConfiguration;
import com.prividex.devices.sq1.connections.Sq1NfcMbusConfigurator;
import com.prividex.fuji.osgi.connections.Sc5NfcMbusConfiguration;
import com.prividex.fuji.osgi.connections.Sc5NfcMbusConfigurator;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal;

import javafx.stage.Stage;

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
		NfcMbusConfigurator cfg = new NfcMbusConfigurator();
		cfg.osgiFactory = PseudoTerminal.translators();
		cfg.configAdmin = PseudoTerminal.configurations();
		cfg.modified(PseudoTerminal.defaults(NfcMbusConfiguration.class));
		// The plain configurator expects primary address 254.
		opensTheReader(cfg, ";baudrate=4800;filter=AUTO", 254);
	}

	/** A device's NFC configurator (Supercal 5) whose stored configuration holds no filter yet. */
	@Test
	void deviceConfiguratorWithoutStoredFilterOpensTheNfcReader() throws Exception {
		NfcMbusConfigurator cfg = new Sc5NfcMbusConfigurator();
		cfg.osgiFactory = PseudoTerminal.translators();
		cfg.configAdmin = PseudoTerminal.configurations();
		((Sc5NfcMbusConfigurator) cfg).modified(PseudoTerminal.defaults(Sc5NfcMbusConfiguration.class));
		// The Supercal 5 configurator expects primary address 0 with the same URI options.
		opensTheReader(cfg, ";baudrate=4800;filter=AUTO", 0);
	}

	/**
	 * The SQ-1's port saved in the settings, which arrives off the FX thread while the main screen
	 * shows the configurator, is the one its list shows and its address names.
	 */
	@Test
	void portSavedInTheSettingsIsShownAndUsed() throws Exception {
		FxToolkit.start();
		Sq1NfcMbusConfigurator sq1 = new Sq1NfcMbusConfigurator();
		NfcMbusConfigurator cfg = sq1;
		cfg.osgiFactory = PseudoTerminal.translators();
		cfg.configAdmin = PseudoTerminal.configurations();
		sq1.modified(PseudoTerminal.defaults(Sq1NfcMbusConfiguration.class));
		// The stage is kept so it can be closed inside the FX call below.
		Stage stage = FxToolkit.shown(cfg::getContent);
		// A configuration whose every method returns "/dev/ttyUSB7", delivered from the test
		// thread while the stage is showing.
		sq1.modified(PseudoTerminal.service(Sq1NfcMbusConfiguration.class, (p, m, a) -> "/dev/ttyUSB7"));
		// The port and the URI are read on the FX thread after the update; the assertion inside
		// the lambda fails the test from there.
		String uri = FxToolkit.onFx(() -> {
			stage.close();
			assertEquals("/dev/ttyUSB7", cfg.comPort.getValue());
			return cfg.getConnectionUri();
		});
		assertTrue(uri.startsWith("nfc:///dev/ttyUSB7;"), uri);
	}

	private static void opensTheReader(NfcMbusConfigurator cfg, String uriEnd, int address) throws Exception {
		FxToolkit.start();
		// the reader answers the echo command 0x55 with 0x55 and takes everything else
		try (PseudoTerminal port = new PseudoTerminal((b, reply) -> {
			if (b[0] == 0x55) {
				reply.write(0x55);
			}
			// Each call takes exactly one byte, so every echo byte gets its own reply and every
			// other byte is dropped.
			return 1;
		})) {
			String uri = FxToolkit.onFx(() -> {
				cfg.getContent();
				cfg.comPort.setValue(port.path());
				return cfg.getConnectionUri();
			});
			// Only the start and the end are checked, so the options between the port and uriEnd
			// may vary.
			assertTrue(uri.startsWith("nfc://" + port.path() + ";") && uri.endsWith(uriEnd), uri);

			// The configurator's URI goes straight to the connection factory, with no data service
			// in between.
			NfcMbusConnection conn = (NfcMbusConnection) new NfcMbusConnectionFactory().createConnection(uri,
					ConnectorService.READ_WRITE, false);
			assertNotNull(conn);
			try {
				// The expected address is compared as a byte, so 254 becomes (byte) -2.
				assertEquals((byte) address, conn.getPrimaryAddress());
				assertNotNull(conn.getMBusConnection());
				// echo found the reader, then its identification was asked for
				assertEquals("550100", PseudoTerminal.hex(port.received(), 3));
			} finally {
				// Closed inside the try, so the port is released before the pseudo-terminal
				// closes.
				conn.close();
			}
		}
	}
}
