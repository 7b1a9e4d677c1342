/*
 * Declares a warning rule for Supercom W1L and W2L modules that watches bit 7 of the
 * DeviceSpecificValue8 record with an expected value of 1 and reports the module as being in
 * install mode. It passes those values and three translation keys to WarningRuleOneBitComparison.
 * It keeps the superclass severity because it does not override getRuleSeverity.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(
        svgPath = "m 59.527344,0 a 6.6141731,5.6692912 0 0 0 -6.400391,4.2773438 56.692908,56.692908 0 0 0 -0.212891,0.013672 v 1.3789063 0.9433593 0.9453126 10.1152342 41.853516 0.945312 h 0.06836 a 6.614173,6.614173 0 0 0 6.544922,5.669922 6.614173,6.614173 0 0 0 6.544922,-5.669922 h 0.07031 V 59.527344 17.394531 7.5585938 6.6132812 5.6699219 4.0664062 A 56.692908,56.692908 0 0 0 65.865234,4.0527344 6.6141731,5.6692912 0 0 0 59.527344,0 Z M 69.921875,4.5898438 V 18.052734 a 43.464562,43.464562 0 0 1 7.976563,2.69336 L 85.019531,9.3867188 A 56.692908,56.692908 0 0 0 69.921875,4.5898438 Z M 49.134766,4.9316406 A 56.692908,56.692908 0 0 0 3.7792969,60.472656 56.692908,56.692908 0 0 0 60.472656,117.16602 56.692908,56.692908 0 0 0 117.16602,60.472656 56.692908,56.692908 0 0 0 112.41797,38.244141 l -11.43945,6.722656 A 43.464562,43.464562 0 0 1 103.9375,60.472656 43.464562,43.464562 0 0 1 60.472656,103.9375 43.464562,43.464562 0 0 1 17.007812,60.472656 43.464562,43.464562 0 0 1 49.134766,18.519531 Z m 46.99414,11.6406254 -7.037109,11.224609 a 43.464562,43.464562 0 0 1 5.359375,5.662109 L 105.7832,26.798828 A 56.692908,56.692908 0 0 0 96.128906,16.572266 Z"
)
@Applies(devices = { SUPERCOM_W1L.class, SUPERCOM_W2L.class }, tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLInstallMode extends WarningRuleOneBitComparison {
  // As a zero-based index, 7 is mask 0x80 (1 << 7). W2LOperatingMode.resolve tests that mask on
  // DeviceSpecificValue8, and when the Status bit 0x80 is clear, a set bit there yields
  // INSTALLATION rather than NORMAL.
  public final static int MY_BIT = 7;
  public final static int MY_VALUE = 1;
  // This is the same record key as the storage-mode rule, which reads bit 14, so the two rules
  // inspect one value but different bits.
  public final static String MY_MBUS_KEY_NAME = "DeviceSpecificValue8-0-0-0-0";
  public final static String DEFAULT_STR = "Device is in install mode";
  @TranslationKey(DEFAULT_STR)
    public final static String SCP_INSTALL_MODE_STR = "wxl_installmode";
  public final static String DEFAULT_DESCRIPTION = "The Supercom module is currently in install mode and sends the radio telegrams.";
  @TranslationKey(DEFAULT_DESCRIPTION)
    public final static String SCP_INSTALL_MODE_DESCRIPTION = "wxl_installmodedescription";
  public final static String DEFAULT_RESOLUTION = "Device will switch automatically to normal mode. If the device should be in storage mode please turn off the LoRaWAN radio using application software";
  @TranslationKey(DEFAULT_RESOLUTION)
    public final static String SCP_INSTALL_MODE_RESOLUTION = "wxl_installmoderesolution";


    public WarningRuleSupercomWxLInstallMode() {
        // The qualified names refer to this class's own constants; the unqualified names used in
        // the sibling rules would resolve to the same fields.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME,
                WarningRuleSupercomWxLInstallMode.SCP_INSTALL_MODE_STR,
                WarningRuleSupercomWxLInstallMode.SCP_INSTALL_MODE_DESCRIPTION,
                WarningRuleSupercomWxLInstallMode.SCP_INSTALL_MODE_RESOLUTION);
    }


}
