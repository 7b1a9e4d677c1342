/*
 * Declares a warning rule for Supercom W1L and W2L modules that watches bit 14 of the
 * DeviceSpecificValue8 record with an expected value of 1 and labels it as radio disabled in
 * storage mode. It hands the comparison to WarningRuleOneBitComparison and keeps the superclass
 * severity.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Same icon path data as the normal-mode rule.
 */
@TaskAlert.SvgImage(
        svgPath = "m 2.1160157,29.888943 h 5.031129 V 16.446714 H 24.852877 v 13.442229 h 5.03113 V 11.300315 L 16.000011,2.5000002 2.1160157,11.300315 Z M 1e-5,32.000003 V 9.8818237 L 16.000011,0 32.000013,9.8818237 V 32.000003 H 22.736871 V 18.557774 H 9.2631507 v 13.442229 z m 11.622137,0 v -2.563476 h 2.56948 v 2.563476 z m 3.093145,-5.040836 v -2.563475 h 2.569439 v 2.563475 z m 3.093103,5.040836 v -2.563476 h 2.569481 v 2.563476 z M 7.1471447,16.446714 H 24.852877 Z"
)
@Applies(devices = { SUPERCOM_W1L.class, SUPERCOM_W2L.class }, tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLStorageMode extends WarningRuleOneBitComparison {
    // Zero-based, 14 is mask 0x4000 (1 << 14), the bit that W2LOperatingMode.resolve checks once
    // the Status bit 0x80 is set. There, a clear bit gives RADIO_DISABLED and a set bit gives
    // STORAGE.
    public final static int MY_BIT = 14;
    public final static int MY_VALUE = 1;
    // This record key is shared with the install-mode rule, which reads bit 7 of the same value.
    public final static String MY_MBUS_KEY_NAME = "DeviceSpecificValue8-0-0-0-0";
    public final static String DEFAULT_STR = "Radio disabled (storage mode)";
    @TranslationKey(DEFAULT_STR)
    public final static String SCP_STORAGE_MODE_STR = "wxl_storagemode";
    public final static String DEFAULT_DESCRIPTION = "The LoRa radio is currently disabled (device is in storage mode).";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public final static String SCP_STORAGE_MODE_DESCRIPTION = "wxl_storagemodedescription";
    public final static String DEFAULT_RESOLUTION = "Enable the radio by starting the LoRa join process.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public final static String SCP_STORAGE_MODE_RESOLUTION = "wxl_storagemoderesolution";

    public WarningRuleSupercomWxLStorageMode() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_STORAGE_MODE_STR, SCP_STORAGE_MODE_DESCRIPTION, SCP_STORAGE_MODE_RESOLUTION);
    }


}
