package com.prividex.devices.supercomw1.osgi.installationprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The Supercom W1 installation protocol's record processing. */
class PropertiesIntallProtocolEnumSupercomW1Test {

    /** A battery type record, which no W1 handler formats, gives its value as it is. */
    @Test
    void aBatteryTypeRecordGivesItsValue() {
        assertEquals(Map.of("BATTERY_TYPE", "3 "), PropertiesIntallProtocolEnumSupercomW1.processParameterByRecord(
                new MbusRecord(new MbusKey("DeviceSpecificValue2-0-0-0-0"), 3), DeviceScreens.keyTranslators(), new Properties()));
    }
}
