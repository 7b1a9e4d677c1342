/*
 * Defines the OSGi metatype description of the SQ-1 NFC connection configuration: its PID,
 * translation keys for its labels, and one editable attribute, the serial port name. Every
 * attribute key starts with BASENAME, so each one resolves to a string such as
 * "sq1nfcmbusconfiguration.port". The configurator component reads this through the same PID.
 */
package com.prividex.devices.sq1.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The definition id equals NFC_CONFIG_ID, so a ConfigurationAdmin configuration stored under that
 * PID is described by this interface.
 */
@ObjectClassDefinition(id = Sq1NfcMbusConfiguration.NFC_CONFIG_ID,
        name = Sq1NfcMbusConfiguration.NAME_KEY,
        description = "grouping.connections")
public @interface Sq1NfcMbusConfiguration {

    /**
     * The configuration PID of the SQ-1 NFC connection.
     */
    String NFC_CONFIG_ID = "com.prividex.devices.sq1.connections.Sq1NfcMbusConfiguration";
    /**
     * The prefix of the translation keys used for the attribute names.
     */
    String BASENAME = "sq1nfcmbusconfiguration.";

    @TranslationKey("SQ-1 NFC")
    String NAME_KEY = BASENAME + "name";

    @TranslationKey("Port")
    String PORT_KEY = BASENAME + "port";
    @TranslationKey("Baud rate")
    String BAUDRATE_KEY = BASENAME + "baudrate";
    @TranslationKey("Secondary address")
    String SECONDARY_ADDRES_KEY = BASENAME + "secondaryaddress";
    @TranslationKey("Primary address")
    String PRIMARY_ADDRES_KEY = BASENAME + "primaryaddress";
    @TranslationKey("Use secondary address")
    String USE_SECONDARY_ADDRESS_KEY = BASENAME + "usesecondaryaddress";
    @TranslationKey("Direct link")
    String DIRECT_LINK_KEY = BASENAME + "directlink";
    @TranslationKey("Filter")
    String FILTER_KEY = BASENAME + "filter";

    /**
     * This is the only attribute in the definition; when no configuration is stored, Declarative
     * Services supplies the default "COM0".
     */
    @AttributeDefinition(type = AttributeType.STRING,
            name = Sq1NfcMbusConfiguration.PORT_KEY)
    String port() default "COM0";

}
