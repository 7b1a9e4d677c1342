/*
 * Builds a SimulatedDataConnection for each named simulated device and checks the type id and the
 * records it exposes. The parameterised case reads the type id string and the volume record's text
 * right after construction. The data-log case calls refresh first, then reads a device-specific
 * record and casts its object value.
 */
package com.prividex.fuji.osgi.mbusdata.simulated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The simulated devices behind the Prividex-tier licence: the connection itself, as the licensed
 * factory hands it out. No licence is made or passed here.
 */
class SimulatedDataConnectionTest {

    /**
     * Each row gives the device name, the expected type id string, and the volume text with the
     * number of decimals the record itself uses.
     */
    @ParameterizedTest
    @CsvSource({ "731, MBUS:SON:73100001:70:4, 3456.78", "739, MBUS:SON:73900002:71:4, 456.78",
            "W2-L, MBUS:SON:16000003:65:7, 6.543", "Supercom-P, MBUS:SON:14000004:12:0, 6.789" })
    void simulatedDeviceIsIdentifiedFromItsFile(String device, String id, String volume) {
        SimulatedDataConnection conn = new SimulatedDataConnection(device);
        assertEquals(id, conn.getTypeIdStr());
        assertEquals(volume, conn.getRecord("Volume-0-0-0-0").getValueAsString());
    }

    @Test
    void supercal5DataLogConfigurationIsDecoded() {
        SimulatedDataConnection conn = new SimulatedDataConnection("731");
        conn.refresh();
        // The object value must be a DataLogConfiguration, or the cast throws ClassCastException
        // and the test fails.
        DataLogConfiguration cfg = (DataLogConfiguration) conn.getRecord("DeviceSpecificValue16-0-0-0-0").getValueAsObject();
        assertEquals(12L, cfg.getStorageCount());
        assertTrue(cfg.getSelectedValues() > 0);
    }
}
