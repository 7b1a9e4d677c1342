/*
 * Connects through the optical probe settings to a pseudo-terminal answering as an M-Bus meter and
 * checks the URI they build and the meter that is detected. The configurators are given
 * translators and configuration from PseudoTerminal helpers and are read on the FX thread through
 * FxToolkit.onFx. detect() reproduces the data service's connect, detect and disconnect on that
 * URI. A further test checks the texts the filter modes are offered under.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.programTranslators;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.hca.osgi.connections.K2HcaOpticalConfigurator;
import com.prividex.devices.hca.osgi.connections.K2HcaOpticalProbeConfiguration;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.Translator;
import com.prividex.libserial.api.Baudrate;
import com.prividex.mbuscomm.datalink.FilteredPhysical.FilterMode;
import com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * The optical probe configurator builds its URI from its fields, and connecting with it opens the
 * probe's serial port: the meter behind the probe (the other end of a pseudo-terminal) is
 * identified. Needs the JavaFX toolkit.
 */
class OpticalConnectTest {

	@Test
	void configuratorUriReachesTheMeterBehindTheProbe() throws Exception {
		FxToolkit.start();
		// The pseudo-terminal is closed by the try block after the detect call has disconnected.
		try (PseudoTerminal port = new PseudoTerminal(PseudoTerminal.mbusSlave(1))) {
			OpticalConfigurator cfg = new OpticalConfigurator();
			cfg.osgiFactory = PseudoTerminal.translators();
			cfg.configAdmin = PseudoTerminal.configurations();
			// Loads the configuration defaults before the view is built, which this path needs.
			cfg.modified(PseudoTerminal.defaults(OpticalProbeConfiguration.class));
			String uri = FxToolkit.onFx(() -> {
				// getContent runs first, on the FX thread, before comPort and comSpeed are set.
				cfg.getContent();
				cfg.comPort.setValue(port.path());
				cfg.comSpeed.setValue(Baudrate.BR_9600);
				return cfg.getConnectionUri();
			});
			// The URI carries the path, the chosen baudrate and the default filter: NONE here,
			// where the test below expects AUTO.
			assertEquals("optical://" + port.path() + ";baudrate=9600;filter=NONE", uri);
			assertEquals("MBUS:SON:12345678:10:7", detect(uri));
		}
	}

	/**
	 * The Prividex 878's probe on a fresh user folder (no filter stored): the port set in the
	 * settings, which arrives off the FX thread while the main screen shows the probe, is the one
	 * shown and opened, and detecting starts with a link reset to all meters.
	 */
	@Test
	void deviceProbeOnAFreshUserFolderOpensThePortSetInTheSettings() throws Exception {
		FxToolkit.start();
		try (PseudoTerminal port = new PseudoTerminal(PseudoTerminal.mbusSlave(1))) {
			K2HcaOpticalConfigurator probe = new K2HcaOpticalConfigurator();
			// The device probe is used through its OpticalConfigurator type to reach the comPort
			// field and the URI.
			OpticalConfigurator cfg = probe;
			cfg.osgiFactory = PseudoTerminal.translators();
			cfg.configAdmin = PseudoTerminal.configurations();
			probe.modified(PseudoTerminal.defaults(K2HcaOpticalProbeConfiguration.class));
			// The configurator's view is shown, as on the main screen, before the settings change
			// arrives.
			Stage stage = FxToolkit.shown(cfg::getContent);
			// on the configuration admin's thread, as the settings' Apply hands it over
			List<Throwable> failed = new CopyOnWriteArrayList<>();
			// Every method of the new configuration proxy returns the terminal's path, which makes
			// it the port setting. modified runs on a plain thread, off the FX thread.
			Thread settings = new Thread(() -> probe.modified(PseudoTerminal.service(K2HcaOpticalProbeConfiguration.class, (p, m, a) -> port.path())));
			// Errors thrown on that thread are collected, so the assertion below fails on them
			// instead of losing them.
			settings.setUncaughtExceptionHandler((t, e) -> failed.add(e));
			settings.start();
			settings.join();
			assertEquals(List.of(), failed);
			String uri = FxToolkit.onFx(() -> {
				stage.close();
				// The field must show the port set from the other thread once the FX thread has
				// run.
				assertEquals(port.path(), cfg.comPort.getValue());
				return cfg.getConnectionUri();
			});
			assertEquals("optical://" + port.path() + ";baudrate=2400;filter=AUTO", uri);
			assertEquals("MBUS:SON:12345678:10:7", detect(uri));
			// The first 5 bytes received form an M-Bus short frame: start 10, control 40, address
			// FE, checksum 3E (the low byte of 40+FE = 13E) and stop 16.
			assertEquals("1040FE3E16", PseudoTerminal.hex(port.received(), 5));
		}
	}

	/** Connects as the data service does and returns the meter it detects. */
	private static String detect(String uri) throws Exception {
		// The progress service comes from PseudoTerminal.progress() and is set directly on the
		// factory.
		OpticalProbeDataConnectionFactory data = new OpticalProbeDataConnectionFactory();
		data.progressService = PseudoTerminal.progress();
		DataSrvImpl srv = PseudoTerminal.dataService(new OpticalConnectionFactory(), data);
		// The connection must be open before detect is called.
		srv.connect(uri);
		assertTrue(srv.isConnected());
		String found = srv.detect();
		// Disconnects before returning, so no connection stays open on the terminal between calls.
		srv.disconnect();
		return found;
	}

	/** The settings offer the filter modes under their texts (the enum's translator, as the options editor asks it). */
	@Test
	void filterModesAreOfferedAsTexts() {
		Translator texts = programTranslators().getTranslator(FilterMode.class);
		// The names follow the enum's declaration order from values(), so reordering the enum
		// changes the expected list.
		assertEquals(List.of("None", "Automatic", "All"), Stream.of(FilterMode.values()).map(texts::getString).toList());
	}
}
