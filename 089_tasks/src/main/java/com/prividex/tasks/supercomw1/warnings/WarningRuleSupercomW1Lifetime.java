/*
 * Declares a warning rule for the SupercomW1 and SupercomW2 device classes in ReadW1RTask,
 * ReadW2RTask and WMBusDeviceTask. Through WarningRuleOneBitComparison it checks bit 6 of the
 * Status key rather than ErrorFlags, with expected value 1. It defines no getRuleSeverity
 * override, so its severity is whatever the superclass returns. The fraud, leakage and magnetic
 * fraud rules, by contrast, report DEVICE_ERROR.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Rule for creating a warning for the SupercomW1 device if the reduced lifetime bit is set in the status.
 */
@TaskAlert.SvgImage(
        svgPath = "M 0,0 V 32.000003 H 0.01 V 0 Z M 13.000001,0 V 2.4628906 H 9.5957037 c -0.4520413,0 -0.8309442,0.1516088 -1.1367184,0.4550784 C 8.1531832,3.2214653 8.0000006,3.5922195 8.0000006,4.0292974 V 30.433597 c 0,0.443721 0.1525292,0.815086 0.4570313,1.115233 0.3044751,0.300175 0.6842513,0.451173 1.1406251,0.451173 h 12.806642 c 0.452042,0 0.830944,-0.150998 1.136719,-0.451173 0.305801,-0.300147 0.458984,-0.671512 0.458984,-1.115233 V 4.0292974 c 0,-0.4370779 -0.152529,-0.8078321 -0.457031,-1.1113284 C 23.238496,2.6144994 22.86068,2.4628906 22.408205,2.4628906 H 19.000002 V 0 Z M 10.744142,5.1425783 H 21.255861 V 29.30469 H 10.744142 Z m 3.896484,4.6074225 v 9.4609382 h 2.746095 V 9.7500008 Z m 1.34375,11.8847672 c -0.4176,0 -0.776493,0.149802 -1.078125,0.451172 -0.301659,0.301369 -0.453125,0.662163 -0.453125,1.080078 0,0.404626 0.151764,0.760132 0.453125,1.068359 0.301388,0.308227 0.665783,0.462891 1.095703,0.462891 0.423124,0 0.791405,-0.15493 1.103517,-0.462891 0.312082,-0.307961 0.46875,-0.669219 0.46875,-1.085937 0,-0.410075 -0.156725,-0.764944 -0.470704,-1.064454 -0.313979,-0.299509 -0.688002,-0.449218 -1.119141,-0.449218 z M 31.990003,0 v 32.000003 h 0.01 V 0 Z"
)
@Applies(
        devices = {SupercomW1.class, SupercomW2.class},
        tasks = {ReadW1RTask.class, ReadW2RTask.class, WMBusDeviceTask.class}
)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomW1Lifetime extends WarningRuleOneBitComparison {

    // Bit 6 of the Status key; it cannot collide with the ErrorFlags bits of the sibling rules
    // because those read a different key.
    public static final int MY_BIT = 6;

    // Expected bit value 1, the same as every bit rule in this package.
    public static final int MY_VALUE = 1;

    // The only key in this package named Status; moving this rule to ErrorFlags would put bit 6
    // beside the bits 3, 7, 8 and 9 already used there.
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public static final String DEFAULT_STR = "Reduced lifetime";

    // The annotation literal repeats DEFAULT_STR, so a wording change must be made in both places.
    @TranslationKey("Reduced lifetime")
    public static final String LIFETIMEERROR_STR = "w1_lifetimeerror";


    public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has too much radio traffic, reduced lifetime expected.";

    // The annotation literal matches DEFAULT_DESCRIPTION character for character; changing one
    // without the other makes them diverge.
    @TranslationKey("The Supercom W1/W2 has too much radio traffic, reduced lifetime expected.")
    public static final String LIFETIME_DESCRIPTION = "w1_lifetimedescription";


    public static final String DEFAULT_RESOLUTION = "Check the radio calendar settings and modify active time";

    // Same pairing for the resolution text and DEFAULT_RESOLUTION.
    @TranslationKey("Check the radio calendar settings and modify active time")
    public static final String LIFETIME_RESOLUTION = "w1_lifetimeresolution";


    // Passes the key constants, not the DEFAULT_ texts, in the shared bit-rule order. With no
    // severity override, this constructor is the rule's only configuration.
    public WarningRuleSupercomW1Lifetime() {
        super(
                MY_BIT,
                MY_VALUE,
                MY_MBUS_KEY_NAME,
                LIFETIMEERROR_STR,
                LIFETIME_DESCRIPTION,
                LIFETIME_RESOLUTION
        );
    }

}
