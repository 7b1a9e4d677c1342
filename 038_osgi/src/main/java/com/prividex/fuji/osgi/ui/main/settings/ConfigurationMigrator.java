/*
 * Upper-cases the stored filter property of three configurations when it does not match a
 * FilteredPhysical.FilterMode constant name. The check runs on activation, and immediate makes
 * activation happen without waiting for a consumer. A configuration without properties or without
 * a filter value is skipped. A value that already names a constant is left unchanged.
 */
package com.prividex.fuji.osgi.ui.main.settings;

import com.prividex.mbuscomm.datalink.FilteredPhysical;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Optional;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true)
public class ConfigurationMigrator {
    public static final String FILTER = "filter";

    public static final String MBUS_CONFIGURATION = "com.prividex.osgi.mbusdata.wiredmbus.WiredMbusConfiguration";

    public static final String OPTICAL_CONFIGURATION = "com.prividex.fuji.osgi.mbusdata.optical.OpticalProbeConfiguration";

    public static final String NFC_CONFIGURATION = "com.prividex.osgi.mbusdata.nfc.NfcMbusConfiguration";

    private static final String[] CONFIGURATIONS_TO_MIGRATE = {MBUS_CONFIGURATION, OPTICAL_CONFIGURATION, NFC_CONFIGURATION};

    @Reference
    ConfigurationAdmin configurationAdmin;

    @Activate
    public void activate() throws IOException {
        for (String configurationPid : CONFIGURATIONS_TO_MIGRATE) {
            // The "?" location makes this a multi-location configuration, not bound to this
            // bundle. A configuration that does not exist yet has null properties and is skipped.
            Configuration configuration = configurationAdmin.getConfiguration(configurationPid, "?");
            if (configurationShouldBeUpdated(configuration)) {
                Dictionary<String, Object> properties = configuration.getProperties();
                // Example: "xyz" is stored as "XYZ". The upper-cased value is written without
                // being checked against the enum again.
                properties.put(FILTER, ((String) configuration.getProperties().get(FILTER)).toUpperCase());
                configuration.update(properties);
            }
        }
    }

    private boolean configurationShouldBeUpdated(Configuration configuration) {
        Optional<String> currentFilterValue = Optional.ofNullable(configuration)
                .flatMap(config -> Optional.ofNullable(config.getProperties()))
                .flatMap(properties -> Optional.ofNullable((String) properties.get(FILTER)));

        if (!currentFilterValue.isPresent()) {
            return false;
        }

        // valueOf matches case-sensitively and throws IllegalArgumentException for any other name,
        // which marks the value for migration.
        try {
            FilteredPhysical.FilterMode.valueOf(currentFilterValue.get());
            return false;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
