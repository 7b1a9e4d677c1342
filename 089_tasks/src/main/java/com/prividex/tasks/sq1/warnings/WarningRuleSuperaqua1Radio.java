/*
 * Defines a warning rule for the SQ1 device under ReadSq1Task. It fixes a bit position, an
 * expected value, the name of the field to read and three translation keys for title, description
 * and resolution. The constructor hands all six to WarningRuleOneBitComparison. Class annotations
 * supply the stacked icon layers and limit where the rule applies.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1;

/**
 * The icon layers are stacked in the order listed, and only the middle layer is marked as a mask.
 */
@TaskAlert.SvgStackImage(svgPaths = {
    @TaskAlert.SvgImage(svgPath = "m 16,32 q -1.4,0 -2.366666,-1.364707 -0.966667,-1.364705 -0.966667,-3.341176 0,-1.97647 0.966667,-3.341176 Q 14.6,22.588235 16,22.588235 q 1.4,0 2.366667,1.364706 0.966667,1.364706 0.966667,3.341176 0,1.976471 -0.966667,3.341176 Q 17.4,32 16,32 Z M 8.4666668,21.364705 5.6666667,17.317647 q 1.9666667,-2.776471 4.6166663,-4.4 2.65,-1.62353 5.716667,-1.62353 3.066667,0 5.716668,1.647059 2.649999,1.647059 4.616665,4.470588 l -2.8,3.952941 q -1.466666,-2.070588 -3.4,-3.247058 Q 18.2,16.941176 16,16.941176 q -2.2,0 -4.133333,1.176471 -1.9333334,1.17647 -3.4000002,3.247058 z M 2.8,13.364705 0,9.411764 Q 3.0666667,4.9882352 7.1666668,2.4941176 11.266667,0 16,0 20.733334,0 24.833333,2.4941176 28.933333,4.9882352 32,9.411764 l -2.799999,3.952941 Q 26.633333,9.741176 23.250001,7.694118 19.866667,5.6470588 16,5.6470588 q -3.866667,0 -7.2499999,2.0470592 Q 5.3666668,9.741176 2.8,13.364705 Z"),
    @TaskAlert.SvgImage(svgPath = "M 3.9785156,1.4277344 C 3.678368,1.4276932 3.3800941,1.5513137 3.1679688,1.7636719 a 0.57272606,0.57272606 0 0 0 -0.00195,0 L 1.7519531,3.1816406 c -0.422451,0.4238743 -0.422451,1.1933132 0,1.6171875 L 27.207031,30.34375 c 0.424428,0.427106 1.200572,0.427106 1.625,0 l 1.414063,-1.419922 c 0.42245,-0.423874 0.42245,-1.193313 0,-1.617187 L 4.7910156,1.7636719 a 0.57272606,0.57272606 0 0 0 -0.00195,0 C 4.5769371,1.5513137 4.2786632,1.4276932 3.9785156,1.4277344 Z", pathType = TaskAlert.PathType.MASK),
    @TaskAlert.SvgImage(svgPath = "M 1.6839658,0 0,1.683966 30.316034,32 32,30.316033 Z")
})
@Applies(devices = {SQ1.class}, tasks = {ReadSq1Task.class})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSuperaqua1Radio extends WarningRuleOneBitComparison {

    // The system error rule reads the same Status key at bit 6, so the two rules differ only in
    // the bit they pick.
    public static final int MY_BIT = 3;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public static final String DEFAULT_STR = "Radio error";
    // The annotation ties the English default to the key on the next line. Only the key, not the
    // default text, is passed to the superclass.
    @TranslationKey(DEFAULT_STR)
    public static final String RADIO_ERROR_STR = "radioerror";
    public static final String DEFAULT_DESCRIPTION = "the water meter radio is not working correctly.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String RADIO_ERROR_DESCRIPTION = "radioerrordescription";
    public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more details.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String RADIO_ERROR_RESOLUTION = "radioerrorresolution";

    // Arguments go in a fixed order: bit, expected value, field name, then the title, description
    // and resolution keys. Swapping two of the String keys would still compile.
    public WarningRuleSuperaqua1Radio() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, RADIO_ERROR_STR, RADIO_ERROR_DESCRIPTION, RADIO_ERROR_RESOLUTION);
    }
}
