/*
 * Declares a rule for SUPERCOM_P devices under WMBusDeviceTask tied to bit 14 of
 * ErrorFlags-0-0-0-0, whose texts say the permanent wired M-Bus power supply is enabled. The
 * constructor forwards the bit, value, key and three translation keys to
 * WarningRuleOneBitComparison. Its one override sets the severity to INFO, and no other rule in
 * this package overrides the severity.
 */
package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Single-path icon, like the storage-mode rule.
 */
@TaskAlert.SvgImage( svgPath = "m 26.350821,21.946217 v -2.973108 h 4.184374 q 0.572598,0 0.94699,0.42119 0.374391,0.421191 0.374391,1.065364 0,0.594621 -0.374391,1.040587 -0.374392,0.445967 -0.94699,0.445967 z m 0,7.928287 v -2.973108 h 4.184374 q 0.572598,0 0.94699,0.42119 0.374391,0.42119 0.374391,1.065364 0,0.594622 -0.374391,1.040588 -0.374392,0.445966 -0.94699,0.445966 z m -6.827137,1.982072 q -1.277336,0 -2.18028,-1.164467 Q 16.44046,29.527642 16.44046,27.892432 H 12.256086 V 20.95518 h 4.184374 q 0,-1.63521 0.902944,-2.799677 0.902944,-1.164467 2.18028,-1.164467 h 5.505756 v 14.86554 z M 6.970561,25.910361 q -2.951085,0 -4.8891112,-2.155505 -1.93802589,-2.155503 -1.93802589,-5.525025 0,-3.369522 1.93802589,-5.525026 1.9380262,-2.155503 4.8891112,-2.155503 h 2.8629929 q 1.4535201,0 2.3784861,-1.0405878 0.924968,-1.0405878 0.924968,-2.6757972 0,-1.6352093 -0.924968,-2.6757973 Q 11.287074,3.1165319 9.8335539,3.1165319 H 3.2266471 q -0.5285525,0 -0.924967,-0.4459661 -0.3964144,-0.4459662 -0.3964144,-1.0405879 0,-0.64417337 0.3964144,-1.06536367 0.3964145,-0.42119032 0.924967,-0.42119032 h 6.6069068 q 2.5546711,0 4.2504431,1.90774429 1.695773,1.9077444 1.695773,4.7817488 0,2.8740045 -1.695773,4.781749 -1.695772,1.907745 -4.2504431,1.907745 H 6.970561 q -1.849934,0 -3.0171542,1.288346 -1.1672202,1.288347 -1.1672202,3.419074 0,2.130728 1.1672202,3.419074 1.1672202,1.288348 3.0171542,1.288348 h 3.964144 v 2.973108 z" )
@TaskAlert.PngImage( path = "", width = 32, height = 32 )
@Applies( devices = SUPERCOM_P.class, tasks = WMBusDeviceTask.class )
public final class WarningRuleSupercomPWiredMbusPower extends WarningRuleOneBitComparison
{
    public static final int MY_BIT = 14;

    public static final int MY_VALUE = 1;

    // A different key from the ErrorFlags-0-1-0-0 value read by the slave 2 rules.
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Permanent wire Mbus power supply enabled";

    @TranslationKey( DEFAULT_STR )
    public static final String SCP_MBUS_WIRED_POWERED_STR = "mbuswiredpowered";

    // Same text as DEFAULT_STR plus a full stop; each text has its own translation key.
    public static final String DEFAULT_DESCRIPTION = "Permanent wire Mbus power supply enabled.";

    // @TranslationKey references DEFAULT_DESCRIPTION directly, so the default text follows the
    // constant. The storage-mode rule copies its literals instead.
    @TranslationKey( DEFAULT_DESCRIPTION )
    public static final String SCP_MBUS_WIRED_POWERED_DESCRIPTION = "scp-mbuswiredpowereddescription";

    public static final String DEFAULT_RESOLUTION = "This is just an indication that the permanent wire Mbus power supply is enabled.";

    @TranslationKey( DEFAULT_RESOLUTION )
    public static final String SCP_MBUS_WIRED_POWERED_RESOLUTION = "scp-mbuswiredpoweredresolution";

    public WarningRuleSupercomPWiredMbusPower( )
    {
        // Arguments follow the same order as the sibling rules.
        super( MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_MBUS_WIRED_POWERED_STR, SCP_MBUS_WIRED_POWERED_DESCRIPTION,
            SCP_MBUS_WIRED_POWERED_RESOLUTION );
    }

    // Without this override, the severity comes from WarningRuleOneBitComparison, as it does for
    // the other three rules in this package.
    @Override
    protected TaskWarning.Severity getRuleSeverity( )
    {
        return TaskWarning.Severity.INFO;
    }
}
