/*
 * Defines a warning rule that reports zero flow on SUPERCOM_W1L and SUPERCOM_W2L devices handled
 * by WMBusDeviceTask. The class holds only constants and a constructor. The constructor hands a
 * bit position, an expected bit value, the M-Bus key name and three translation keys to
 * WarningRuleOneBitComparison, which does the actual test. Its icon is a stack of three SVG paths,
 * and the second of them is applied as a mask.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgStackImage(svgPaths = { @TaskAlert.SvgImage(svgPath = "M 15.720703,0.00195313 C 7.2384476,0.1612948 0.28070937,6.9329376 0.0078125,15.486328 0.0022125,15.659821 0,15.833459 0,16.005859 L 2.9648438,14.857422 C 3.5607437,7.9815153 9.4539252,2.6918625 16.453125,2.9140625 c 2.7823,0.088267 5.334756,1.036525 7.410156,2.578125 l -2.83789,1.8945313 4.482421,2.2089843 4.484376,2.2089849 -0.337891,-4.976563 -0.337891,-4.9785156 -2.912109,1.9453125 c -2.6674,-2.2584 -6.090675,-3.6675094 -9.859375,-3.7871094 -0.276622,-0.00878125 -0.550598,-0.01099943 -0.824219,-0.00585937 z M 31.992188,15.486328 29.064453,16.728516 c -0.3763,6.891293 -6.096809,12.363281 -13.099609,12.363281 -2.7837,0 -5.364782,-0.864937 -7.4882815,-2.339844 L 11.251953,24.767578 6.6992188,22.701172 2.1484375,20.636719 2.6445312,25.599609 3.140625,30.564453 5.9882812,28.529297 C 8.7262813,30.701897 12.194244,32 15.964844,32 24.821144,32 32,24.839659 32,16.005859 c 0,-0.1736 -0.0022,-0.347224 -0.0078,-0.519531 z"),
        @TaskAlert.SvgImage(svgPath = "M 3.9785156,1.4277344 C 3.678368,1.4276932 3.3800941,1.5513137 3.1679688,1.7636719 a 0.57272606,0.57272606 0 0 0 -0.00195,0 L 1.7519531,3.1816406 c -0.422451,0.4238743 -0.422451,1.1933132 0,1.6171875 L 27.207031,30.34375 c 0.424428,0.427106 1.200572,0.427106 1.625,0 l 1.414063,-1.419922 c 0.42245,-0.423874 0.42245,-1.193313 0,-1.617187 L 4.7910156,1.7636719 a 0.57272606,0.57272606 0 0 0 -0.00195,0 C 4.5769371,1.5513137 4.2786632,1.4276932 3.9785156,1.4277344 Z", pathType=TaskAlert.PathType.MASK),
        @TaskAlert.SvgImage(svgPath = "M 1.6839658,0 0,1.683966 30.316034,32 32,30.316033 Z")})
@Applies(
  devices = {SUPERCOM_W1L.class, SUPERCOM_W2L.class},
  tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLZeroFlow extends WarningRuleOneBitComparison{

    // Bit position within the flags value, given to the superclass as the bit to test.
    public static final int MY_BIT = 11;
    // Expected value of that bit, so the rule targets the bit being set (1) rather than cleared.
    public static final int MY_VALUE = 1;
    // Name of the M-Bus record whose value carries the error flags, used as written.
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    // Default text for the key below; @TranslationKey binds this fallback to the key that the
    // superclass receives.
    public static final String DEFAULT_STR = "Zero flow detected";
    @TranslationKey(DEFAULT_STR)
    public static final String ZEROFLOW_ERROR_STR = "wxl_zeroflow";

    // Fallback description text for ZEROFLOW_DESCRIPTION.
    public static final String DEFAULT_DESCRIPTION = "Water meter has no flow.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String ZEROFLOW_DESCRIPTION = "wxl_zeroflowdescription";

    // Fallback resolution text for ZEROFLOW_RESOLUTION.
    public static final String DEFAULT_RESOLUTION = "Check the water pipe for possible reasons.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String ZEROFLOW_RESOLUTION = "wxl_zeroflowresolution";

    // Takes no arguments, so every instance tests the same bit, key and message keys; argument
    // order must match the superclass constructor.
    public WarningRuleSupercomWxLZeroFlow(){
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ZEROFLOW_ERROR_STR, ZEROFLOW_DESCRIPTION, ZEROFLOW_RESOLUTION);
    }

}
