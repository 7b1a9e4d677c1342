/*
 * Declares a WarningRuleOneBitComparison for SUPERCOM_P devices under WMBusDeviceTask that reports
 * storage mode from bit 14 of the value DeviceSpecificValue8-0-0-0-0. The rule is configured
 * entirely by constants passed in its constructor.
 */
package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * A single SVG path, not a stacked icon like the slave 2 rules.
 */
@TaskAlert.SvgImage( svgPath = "m 2.1160157,29.888943 h 5.031129 V 16.446714 H 24.852877 v 13.442229 h 5.03113 V 11.300315 L 16.000011,2.5000002 2.1160157,11.300315 Z M 1e-5,32.000003 V 9.8818237 L 16.000011,0 32.000013,9.8818237 V 32.000003 H 22.736871 V 18.557774 H 9.2631507 v 13.442229 z m 11.622137,0 v -2.563476 h 2.56948 v 2.563476 z m 3.093145,-5.040836 v -2.563475 h 2.569439 v 2.563475 z m 3.093103,5.040836 v -2.563476 h 2.569481 v 2.563476 z M 7.1471447,16.446714 H 24.852877 Z" )
@TaskAlert.PngImage( path = "", width = 32, height = 32 )
@Applies( devices = SUPERCOM_P.class, tasks = WMBusDeviceTask.class )
public final class WarningRuleSupercomPStorageMode extends WarningRuleOneBitComparison
{
    /**
     * WarningRuleSupercomPWiredMbusPower also uses bit 14, but of ErrorFlags-0-0-0-0, so the
     * shared index points at a different value.
     */
    public static final int MY_BIT = 14;

    public static final int MY_VALUE = 1;

    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue8-0-0-0-0";

    public static final String DEFAULT_STR = "Device is in storage mode";

    @TranslationKey( DEFAULT_STR )
    public static final String SCP_STORAGE_MODE_STR = "scp-storagemode";

    public static final String DEFAULT_DESCRIPTION = "The device is currently in storage mode and the radio is not active.";

    /**
     * The annotation repeats DEFAULT_DESCRIPTION's text as a literal, so editing that constant
     * leaves this default text unchanged.
     */
    @TranslationKey( "The device is currently in storage mode and the radio is not active." )
    public static final String SCP_STORAGE_MODE_DESCRIPTION = "scp-storagemodedescription";

    public static final String DEFAULT_RESOLUTION = "Put the device in normal mode by starting the LoRaWAN join process";

    /**
     * Also a literal copy, here of DEFAULT_RESOLUTION; the two are kept in step by hand.
     */
    @TranslationKey( "Put the device in normal mode by starting the LoRaWAN join process" )
    public static final String SCP_STORAGE_MODE_RESOLUTION = "scp-storagemoderesolution";

    public WarningRuleSupercomPStorageMode( )
    {
        // Same argument order as the other rules: bit, value, key, then title, description and
        // resolution keys.
        super( MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_STORAGE_MODE_STR, SCP_STORAGE_MODE_DESCRIPTION,
            SCP_STORAGE_MODE_RESOLUTION );
    }
}
