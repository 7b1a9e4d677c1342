/*
 * Declares a warning rule that reports when a Supercom W1L or W2L module is not in normal
 * operating mode. It checks bit 7 of the Status record against the expected value 1 through
 * WarningRuleOneBitComparison. It has no severity override, so the superclass default applies.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Same icon path data as the storage-mode rule.
 */
@TaskAlert.SvgImage(
        svgPath = "m 2.1160157,29.888943 h 5.031129 V 16.446714 H 24.852877 v 13.442229 h 5.03113 V 11.300315 L 16.000011,2.5000002 2.1160157,11.300315 Z M 1e-5,32.000003 V 9.8818237 L 16.000011,0 32.000013,9.8818237 V 32.000003 H 22.736871 V 18.557774 H 9.2631507 v 13.442229 z m 11.622137,0 v -2.563476 h 2.56948 v 2.563476 z m 3.093145,-5.040836 v -2.563475 h 2.569439 v 2.563475 z m 3.093103,5.040836 v -2.563476 h 2.569481 v 2.563476 z M 7.1471447,16.446714 H 24.852877 Z"
)
@Applies(devices = { SUPERCOM_W2L.class, SUPERCOM_W1L.class }, tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLNormalMode extends WarningRuleOneBitComparison {
    // Zero-based, this is mask 0x80, the Status bit that W2LOperatingMode.resolve checks first.
    // When that bit is clear, resolve returns NORMAL or INSTALLATION, so a value of 1 here
    // corresponds to its storage and radio-disabled branches.
    public final static int MY_BIT = 7;
    public final static int MY_VALUE = 1;
    public final static String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
    public final static String DEFAULT_STR = "Not in normal mode";
    @TranslationKey(DEFAULT_STR)
    public final static String NORMALMODEERROR_STR = "wxl_normalmodeerror";
    public final static String DEFAULT_DESCRIPTION = "The Supercom water meter module is not in the normal operating mode.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public final static String NORMALMODE_DESCRIPTION = "wxl_normalmodedescription";
    public final static String DEFAULT_RESOLUTION = "Check the installation, module will switch to normal mode once there is water flow through the water meter";
    @TranslationKey(DEFAULT_RESOLUTION)
    public final static String NORMALMODE_RESOLUTION = "wxl_normalmoderesolution";


  // Hands the bit, the expected value, the Status key and the three translation keys to the
  // superclass, in the order shared by the other rules in this package.
  public WarningRuleSupercomWxLNormalMode() {
      super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, NORMALMODEERROR_STR, NORMALMODE_DESCRIPTION, NORMALMODE_RESOLUTION);
  }
}
