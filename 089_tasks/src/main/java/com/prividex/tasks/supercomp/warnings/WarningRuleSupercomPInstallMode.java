/*
 * Configures the SUPERCOM_P install-mode warning as a one-bit check on the
 * "DeviceSpecificValue8-0-0-0-0" record with bit 7 and value 1. Each text the warning shows is
 * referenced by a translation key whose default English wording is attached through
 * @TranslationKey. The constructor passes the bit, value, record key and the three keys to
 * WarningRuleOneBitComparison.
 */
package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

/**
 * The icon comes from a single SVG path rather than a stacked set of layers.
 */
@TaskAlert.SvgImage(svgPath = "m 59.527344,0 a 6.6141731,5.6692912 0 0 0 -6.400391,4.2773438 56.692908,56.692908 0 0 0 -0.212891,0.013672 v 1.3789063 0.9433593 0.9453126 10.1152342 41.853516 0.945312 h 0.06836 a 6.614173,6.614173 0 0 0 6.544922,5.669922 6.614173,6.614173 0 0 0 6.544922,-5.669922 h 0.07031 V 59.527344 17.394531 7.5585938 6.6132812 5.6699219 4.0664062 A 56.692908,56.692908 0 0 0 65.865234,4.0527344 6.6141731,5.6692912 0 0 0 59.527344,0 Z M 69.921875,4.5898438 V 18.052734 a 43.464562,43.464562 0 0 1 7.976563,2.69336 L 85.019531,9.3867188 A 56.692908,56.692908 0 0 0 69.921875,4.5898438 Z M 49.134766,4.9316406 A 56.692908,56.692908 0 0 0 3.7792969,60.472656 56.692908,56.692908 0 0 0 60.472656,117.16602 56.692908,56.692908 0 0 0 117.16602,60.472656 56.692908,56.692908 0 0 0 112.41797,38.244141 l -11.43945,6.722656 A 43.464562,43.464562 0 0 1 103.9375,60.472656 43.464562,43.464562 0 0 1 60.472656,103.9375 43.464562,43.464562 0 0 1 17.007812,60.472656 43.464562,43.464562 0 0 1 49.134766,18.519531 Z m 46.99414,11.6406254 -7.037109,11.224609 a 43.464562,43.464562 0 0 1 5.359375,5.662109 L 105.7832,26.798828 A 56.692908,56.692908 0 0 0 96.128906,16.572266 Z")
public final class WarningRuleSupercomPInstallMode extends WarningRuleOneBitComparison {

    /**
     * Bit position handed first to the superclass; MY_VALUE below is the value it is paired with.
     */
    public static final int MY_BIT = 7; 
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue8-0-0-0-0";
    public static final String DEFAULT_STR = "Device is in install mode";
    /**
     * Each key sits beside its default text through this annotation. Editing a DEFAULT_ constant
     * changes only the fallback wording, never the key the superclass receives.
     */
    @TranslationKey(DEFAULT_STR)
    public static final String SCP_INSTALL_MODE_STR = "scp-installmode";
    public static final String DEFAULT_DESCRIPTION = "The device is currently in install mode and sends the radio telegrams.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String SCP_INSTALL_MODE_DESCRIPTION = "scp-installmodedescription";
    public static final String DEFAULT_RESOLUTION = "Device will switch automatically to normal mode. If the device should be in storage mode please turn off teh LoRaWAN radio using application software";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String SCP_INSTALL_MODE_RESOLUTION = "scp-installmoderesolution";

    /**
     * Argument order matters: bit, value, record key, then the title, description and resolution
     * keys.
     */
    public WarningRuleSupercomPInstallMode() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_INSTALL_MODE_STR, SCP_INSTALL_MODE_DESCRIPTION, SCP_INSTALL_MODE_RESOLUTION);
    }
}
