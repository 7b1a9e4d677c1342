/*
 * Defines a warning rule for SUPERCOM_P devices run by WMBusDeviceTask whose title text reports a
 * failed decode for slave 2. The rule reads bit 3 of the M-Bus value named ErrorFlags-0-1-0-0.
 * None of its logic is written here. The no-argument constructor forwards the bit index, the
 * expected bit value, the key name and three translation keys for title, description and
 * resolution to WarningRuleOneBitComparison. The class annotations supply the icon and declare the
 * device and task the rule applies to.
 */
package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * The icon stacks three SVG paths, with the second marked PathType.MASK. The last two paths are
 * identical to those in WarningRuleSupercomPSlave2NoResponse, so only the first path sets the two
 * icons apart.
 */
@TaskAlert.SvgStackImage(
  svgPaths = { @TaskAlert.SvgImage(
                 svgPath = "m 15.698786,0.21536741 -0.898498,0.89278299 1.398531,1.3885585 v 0.098767 9.9155081 c 0,0.79324 0.60043,1.388559 1.400482,1.388559 h 10.000662 0.09962 L 28.900831,15.088628 29.80128,14.195846 28.801214,13.204295 27.599963,12.015208 23.099665,7.5532302 22.599632,7.0574548 18.400136,2.8937161 Z m 2.800966,0.89278299 1.400484,1.3885585 h 2.699396 v 2.6764125 l 2.300934,2.2813415 h 2.699397 v 2.6764121 l 1.400483,1.388558 V 5.3725935 L 24.80095,1.1081504 Z m 5.500364,1.0903186 4.000264,3.8674354 h -4.000264 z m -6.400815,1.6867983 8.701748,8.6257167 h -8.701748 z m -2.59978,11.7979047 v 6.050009 h -2.40055 l 4.301066,8.428182 4.299113,-8.428182 h -2.398597 v -6.050009 z m 12.500826,0 -4.301065,8.428182 h 2.400549 v 6.050009 h 3.801033 v -6.050009 h 2.400549 z m -11.199959,1.289791 h 0.699265 0.599648 v 2.777116 3.073421 h 1.099683 l -1.199298,2.577645 -0.800834,1.684862 -0.699265,-1.78363 -1.000066,-2.478877 h 1.300867 v -3.174124 z m 11.299575,1.785566 0.800835,1.783629 1.000066,2.478877 h -1.300868 v 3.174125 2.676412 h -0.699264 -0.701219 v -2.777116 -3.073421 h -1.099682 l 1.201251,-2.577644 z M 12.499355,29.169812 v 2.676413 h 19.50129 V 29.26858 h -1.000066 v 1.78363 H 13.399806 v -1.882398 z" ),
             @TaskAlert.SvgImage(
                 svgPath = "M 1.8339844 0.009765625 C 0.83273978 0.009765625 0.009765625 0.8328478 0.009765625 1.8339844 L 0.009765625 11.166016 C 0.009765625 12.167152 0.83273997 12.990234 1.8339844 12.990234 L 11.166016 12.990234 C 12.16726 12.990234 12.990234 12.167152 12.990234 11.166016 L 12.990234 1.8339844 C 12.990234 0.83284811 12.16726 0.009765625 11.166016 0.009765625 L 1.8339844 0.009765625 z",
                 pathType = TaskAlert.PathType.MASK
             ),
             @TaskAlert.SvgImage(
                 svgPath = "M 11.0957,0.5 H 1.7624 C 1.026,0.5 0.429,1.097 0.429,1.8333 v 9.3334 c 0,0.7363 0.597,1.3333 1.3334,1.3333 h 9.3333 c 0.7364,0 1.3333,-0.597 1.3333,-1.3333 V 1.8333 C 12.429,1.097 11.8321,0.5 11.0957,0.5 M 8.429,5.8332999 c 0,0.7399999 -0.5999997,1.3333999 -1.3332998,1.3333999 h -1.3333 V 8.4999995 H 8.429 V 9.8333 H 4.4290002 V 7.1666998 c 0,-0.74 0.5999999,-1.3333999 1.3334,-1.3333999 h 1.3333 v -1.3333 h -2.6667 v -1.3333 h 2.6667 c 0.7364,0 1.3332998,0.5969 1.3332998,1.3333" )
}
)
@TaskAlert.PngImage( path = "", width = 32, height = 32 )
@Applies( devices = SUPERCOM_P.class, tasks = WMBusDeviceTask.class )
public final class WarningRuleSupercomPSlave2DecodeError extends WarningRuleOneBitComparison
{
    // Bit index within the ErrorFlags-0-1-0-0 value. WarningRuleSupercomPSlave2NoResponse reads
    // bit 2 of the same key, so the two slave 2 rules look at neighbouring bits of one value.
    public static final int MY_BIT = 3;

    // Bit value passed with MY_BIT to the one-bit comparison; every rule in this package uses 1.
    public static final int MY_VALUE = 1;

    // Shared with the slave 2 no-response rule as a separate constant, so renaming the key means
    // editing both classes.
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-1-0-0";

    public static final String DEFAULT_STR = "Decode failed for slave 2";

    // @TranslationKey pairs this key with DEFAULT_STR, so editing DEFAULT_STR changes the key's
    // default text.
    @TranslationKey( DEFAULT_STR )
    public static final String SCP_SLAVE2_DECODE_FAIL_STR = "slave2decodefailed";

    public static final String DEFAULT_DESCRIPTION = "Wired M-Bus slave is responding to read requests but the decoding of the frame failed.";

    // Description key handed to the superclass as the fifth argument.
    public static final String SCP_SLAVE_DECODE_FAIL_DESCRIPTION = "scp-slavedecodefaildescription";

    public static final String DEFAULT_RESOLUTION = "Check that the M-Bus slave device is working correctly and that it is properly configured";

    public static final String SCP_SLAVE_DECODE_FAIL_RESOLUTION = "scp-slavedecodefailresolution";

    public WarningRuleSupercomPSlave2DecodeError( )
    {
        // Argument order is bit, expected value, key name, then title, description and resolution
        // keys. Swapping the two ints or any two strings would still compile but would configure a
        // different rule.
        super( MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_SLAVE2_DECODE_FAIL_STR, SCP_SLAVE_DECODE_FAIL_DESCRIPTION,
            SCP_SLAVE_DECODE_FAIL_RESOLUTION );
    }
}
