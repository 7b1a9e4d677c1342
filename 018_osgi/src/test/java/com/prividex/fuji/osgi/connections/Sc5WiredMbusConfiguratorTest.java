package com.prividex.fuji.osgi.connections;

import static com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal.service;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.osgi.mbusdata.wiredmbus.PseudoTerminal;

import java.util.Hashtable;

import javafx.scene.control.RadioButton;

import org.junit.jupiter.api.Test;
import org.osgi.service.component.ComponentContext;

/**
 * The Supercal 5's wired M-Bus configurator follows its stored configuration. Needs the JavaFX
 * toolkit.
 */
class Sc5WiredMbusConfiguratorTest {

    private static Sc5WiredMbusConfiguration secondary(boolean on) {
        return service(Sc5WiredMbusConfiguration.class,
                (p, m, a) -> m.getName().equals("useSecondaryAddress") ? on : m.getDefaultValue());
    }

    /** Secondary addressing switched on, then off again in the configuration: the view shows primary addressing. */
    @Test
    void secondaryAddressingCanBeSwitchedOffAgain() throws Exception {
        FxToolkit.start();
        Sc5WiredMbusConfigurator cfg = new Sc5WiredMbusConfigurator();
        cfg.translatorFactory = PseudoTerminal.translators();
        cfg.configAdmin = PseudoTerminal.configurations();
        cfg.activate(service(ComponentContext.class, (p, m, a) -> new Hashtable<>()), secondary(true));
        cfg.modified(secondary(false));
        assertFalse(FxToolkit.onFx(() -> ((RadioButton) cfg.getContent().lookup("#rbSecondary")).isSelected()));
    }
}
