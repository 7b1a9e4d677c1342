package com.prividex.fuji.osgi.mbusdata.optical;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.programTranslators;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.Translator;
import com.prividex.libserial.api.Baudrate;
import com.prividex.mbuscomm.datalink.FilteredPhysical.FilterMode;
import com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal;

import java.util.List;
import java.util.stream.Stream;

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
		try (PseudoTerminal port = new PseudoTerminal(PseudoTerminal.mbusSlave(1))) {
			OpticalConfigurator cfg = new OpticalConfigurator();
			cfg.osgiFactory = PseudoTerminal.translators();
			cfg.configAdmin = PseudoTerminal.configurations();
			cfg.modified(PseudoTerminal.defaults(OpticalProbeConfiguration.class));
			String uri = FxToolkit.onFx(() -> {
				cfg.getContent();
				cfg.comPort.setValue(port.path());
				cfg.comSpeed.setValue(Baudrate.BR_9600);
				return cfg.getConnectionUri();
			});
			assertEquals("optical://" + port.path() + ";baudrate=9600;filter=NONE", uri);

			OpticalProbeDataConnectionFactory data = new OpticalProbeDataConnectionFactory();
			data.progressService = PseudoTerminal.progress();
			DataSrvImpl srv = PseudoTerminal.dataService(new OpticalConnectionFactory(), data);
			srv.connect(uri);
			assertTrue(srv.isConnected());
			assertEquals("MBUS:SON:12345678:10:7", srv.detect());
			srv.disconnect();
		}
	}

	/** The settings offer the filter modes under their texts (the enum's translator, as the options editor asks it). */
	@Test
	void filterModesAreOfferedAsTexts() {
		Translator texts = programTranslators().getTranslator(FilterMode.class);
		assertEquals(List.of("None", "Automatic", "All"), Stream.of(FilterMode.values()).map(texts::getString).toList());
	}
}
