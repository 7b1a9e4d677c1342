package com.prividex.devices.supercomw1.osgi.lora;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.osgi.lora.api.LoRaService;
import com.prividex.osgi.lora.api.LoRaService.LoRaCommandFeature;
import com.prividex.osgi.lora.platform.LoRaPlatformServiceImpl;

import org.junit.jupiter.api.Test;

/**
 * The W2 LoRa service and the platform LoRa service each offer the commands of their own device.
 */
class W2LoRaServiceImplTest {

    @Test
    void eachServiceReportsOnlyItsOwnCommands() {
        LoRaService platform = new LoRaPlatformServiceImpl();
        LoRaService w2 = new W2LoRaServiceImpl();
        assertTrue(platform.isSupported(LoRaCommandFeature.DISABLE_RADIO_COMMAND));
        assertFalse(w2.isSupported(LoRaCommandFeature.DISABLE_RADIO_COMMAND));
        assertTrue(w2.isSupported(LoRaCommandFeature.FORCE_UPLINK_COMMAND));
    }
}
