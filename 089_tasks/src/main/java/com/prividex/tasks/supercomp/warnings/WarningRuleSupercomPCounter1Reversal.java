/*
 * Defines a warning rule for Supercom P meters that reports reverse flow on counter 1 when bit 9
 * of the "ErrorFlags-0-0-0-0" reading equals 1. Unlike the fraud rules in this package, it reads
 * ErrorFlags rather than Status. It also does not override getRuleSeverity, so it reports with the
 * default severity of WarningRuleOneBitComparison. The class is only constants plus a constructor
 * that hands them to the base class, which does the lookup and the bit comparison. The resolution
 * text treats the warning as an indication rather than a fault, which fits leaving the base
 * severity in place.
 */
package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Supercom P counter 1 reversal flow
 */
@Applies(tasks = {WMBusDeviceTask.class}, devices = {SUPERCOM_P.class})
@TaskAlert.SvgStackImage(svgPaths = {
    @TaskAlert.SvgImage(
        svgPath = "M 15.720703,0.00195313 C 7.2384476,0.1612948 0.28070937,6.9329376 0.0078125,15.486328 0.0022125,15.659821 0,15.833459 0,16.005859 L 2.9648438,14.857422 C 3.5607437,7.9815153 9.4539252,2.6918625 16.453125,2.9140625 c 2.7823,0.088267 5.334756,1.036525 7.410156,2.578125 l -2.83789,1.8945313 4.482421,2.2089843 4.484376,2.2089849 -0.337891,-4.976563 -0.337891,-4.9785156 -2.912109,1.9453125 c -2.6674,-2.2584 -6.090675,-3.6675094 -9.859375,-3.7871094 -0.276622,-0.00878125 -0.550598,-0.01099943 -0.824219,-0.00585937 z M 31.992188,15.486328 29.064453,16.728516 c -0.3763,6.891293 -6.096809,12.363281 -13.099609,12.363281 -2.7837,0 -5.364782,-0.864937 -7.4882815,-2.339844 L 11.251953,24.767578 6.6992188,22.701172 2.1484375,20.636719 2.6445312,25.599609 3.140625,30.564453 5.9882812,28.529297 C 8.7262813,30.701897 12.194244,32 15.964844,32 24.821144,32 32,24.839659 32,16.005859 c 0,-0.1736 -0.0022,-0.347224 -0.0078,-0.519531 z"),
    @TaskAlert.SvgImage(
        svgPath = "M 16.7941,11.708307 H 14.8088 V 8.61 L 9.25,13.257507 14.8088,17.905 v -3.098387 h 1.9853 c 1.5326,0 2.7794,1.216094 2.7794,2.711094 0,1.494906 -1.2468,2.710999 -2.7794,2.710999 h -5.9559 v 3.0984 h 5.9559 c 3.287599,0 5.955899,-2.6026 5.955899,-5.809399 0,-3.2068 -2.6683,-5.8094 -5.955899,-5.8094"),
    @TaskAlert.SvgImage(
        svgPath = "M 1.8339844 0.009765625 C 0.83273978 0.009765625 0.009765625 0.8328478 0.009765625 1.8339844 L 0.009765625 11.166016 C 0.009765625 12.167152 0.83273997 12.990234 1.8339844 12.990234 L 11.166016 12.990234 C 12.16726 12.990234 12.990234 12.167152 12.990234 11.166016 L 12.990234 1.8339844 C 12.990234 0.83284811 12.16726 0.009765625 11.166016 0.009765625 L 1.8339844 0.009765625 z",
        pathType = TaskAlert.PathType.MASK),
    @TaskAlert.SvgImage(
        svgPath = "M 11.1667,0.5 H 1.8333997 C 1.097,0.5 0.5,1.097 0.5,1.8333 v 9.333401 c 0,0.7363 0.597,1.3333 1.3333997,1.3333 H 11.1667 c 0.7364,0 1.3333,-0.597 1.3333,-1.3333 V 1.8333 C 12.5,1.097 11.9031,0.5 11.1667,0.5 M 7.8334,9.833301 H 6.4999997 V 4.5000001 H 5.1666999 v -1.3333 H 7.8334")
})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomPCounter1Reversal extends WarningRuleOneBitComparison {
    /**
     * Bit to search for
     */
    public static final int MY_BIT = 0x00000009;

    /**
     * Bit value to search for
     */
    public static final int MY_VALUE = 0x00000001;

    /**
     * Key to search
     *
     * @see #MY_BIT
     */
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    /**
     * Default warning text
     */
    public static final String DEFAULT_STR = "Reversal flow active on counter 1 ";

    /**
     * Warning text key
     */
    @TranslationKey(DEFAULT_STR)
    public static final String SCP_COUNTER1_REVERSAL_STR = "counter1reversal";

    /**
     * Verbose warning description
     */
    public static final String DEFAULT_DESCRIPTION = "Counter has reversal flow input active.";

    /**
     * Verbose warning description key
     */
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String SCP_COUNTER_REVERSAL_DESCRIPTION = "scp-counterreversaldescription";

    /**
     * Resolution in case of warning
     */
    public static final String DEFAULT_RESOLUTION = "This is just an indication that reversal flow is active on counter. If the reverse flow is unexpected on this counter please check the cable and pulse source";

    /**
     * Resolution key
     *
     * @see #DEFAULT_RESOLUTION
     */
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String SCP_COUNTER_REVERSAL_RESOLUTION = "scp-counterreversalresolution";

    /**
     * Constructor
     */
    public WarningRuleSupercomPCounter1Reversal() {
        // This passes bit 9, expected value 1, the key "ErrorFlags-0-0-0-0" and the three
        // translation keys, in the base constructor's order: bit, value, data key, title,
        // description, resolution. The title key "counter1reversal" has no "scp-" prefix, while
        // the description and resolution keys do. Translation lookups must use each key exactly as
        // written here, so renaming any of them means renaming the matching translation entries
        // too. Because all arguments are constants, every instance tests the same bit of the same
        // key. That bit is separate from the Status bits used by the fraud rules.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_COUNTER1_REVERSAL_STR, SCP_COUNTER_REVERSAL_DESCRIPTION, SCP_COUNTER_REVERSAL_RESOLUTION);
    }
}
