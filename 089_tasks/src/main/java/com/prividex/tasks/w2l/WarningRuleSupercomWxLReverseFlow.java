/*
 * Declares a warning rule that reports reverse flow when bit 10 of the ErrorFlags record on
 * Supercom W1L or W2L modules equals 1, passing these values and its three translation keys to
 * WarningRuleOneBitComparison. Unlike the fraud and leakage rules on the same record, it does not
 * override getRuleSeverity, so it keeps the superclass severity.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Unlike the other rules here, the icon is given as a stack of two SvgImage paths instead of a
 * single SvgImage.
 */
@TaskAlert.SvgStackImage(svgPaths = { @TaskAlert.SvgImage(
        svgPath = "M 15.720703,0.00195313 C 7.2384476,0.1612948 0.28070937,6.9329376 0.0078125,15.486328 0.0022125,15.659821 0,15.833459 0,16.005859 L 2.9648438,14.857422 C 3.5607437,7.9815153 9.4539252,2.6918625 16.453125,2.9140625 c 2.7823,0.088267 5.334756,1.036525 7.410156,2.578125 l -2.83789,1.8945313 4.482421,2.2089843 4.484376,2.2089849 -0.337891,-4.976563 -0.337891,-4.9785156 -2.912109,1.9453125 c -2.6674,-2.2584 -6.090675,-3.6675094 -9.859375,-3.7871094 -0.276622,-0.00878125 -0.550598,-0.01099943 -0.824219,-0.00585937 z M 31.992188,15.486328 29.064453,16.728516 c -0.3763,6.891293 -6.096809,12.363281 -13.099609,12.363281 -2.7837,0 -5.364782,-0.864937 -7.4882815,-2.339844 L 11.251953,24.767578 6.6992188,22.701172 2.1484375,20.636719 2.6445312,25.599609 3.140625,30.564453 5.9882812,28.529297 C 8.7262813,30.701897 12.194244,32 15.964844,32 24.821144,32 32,24.839659 32,16.005859 c 0,-0.1736 -0.0022,-0.347224 -0.0078,-0.519531 z"
), @TaskAlert.SvgImage(
        svgPath = "M 16.7941,11.708307 H 14.8088 V 8.61 L 9.25,13.257507 14.8088,17.905 v -3.098387 h 1.9853 c 1.5326,0 2.7794,1.216094 2.7794,2.711094 0,1.494906 -1.2468,2.710999 -2.7794,2.710999 h -5.9559 v 3.0984 h 5.9559 c 3.287599,0 5.955899,-2.6026 5.955899,-5.809399 0,-3.2068 -2.6683,-5.8094 -5.955899,-5.8094"
)})
@Applies(devices = { SUPERCOM_W2L.class, SUPERCOM_W1L.class }, tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLReverseFlow extends WarningRuleOneBitComparison {

    // This is the highest of the three ErrorFlags bits used in this package (8 for fraud, 9 for
    // leakage, 10 for reverse flow).
    public final static int MY_BIT = 10;
    public final static int MY_VALUE = 1;
    public final static String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public final static String DEFAULT_STR = "Reverse flow detected";
    @TranslationKey(DEFAULT_STR)
    public final static String REVERSEFLOW_ERROR_STR = "wxl_reverseflowwarning";
    public final static String DEFAULT_DESCRIPTION = "Water meter has reverse flow.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public final static String REVERSEFLOW_DESCRIPTION = "wxl_reverseflowdescription";
    public final static String DEFAULT_RESOLUTION = "Check the water pipe for possible reasons.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public final static String REVERSEFLOW_RESOLUTION = "wxl_reverseflowresolution";


  // Passes the same six arguments, in the same order, as the sibling rules; nothing else runs in
  // the constructor.
  public WarningRuleSupercomWxLReverseFlow() {
      super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, REVERSEFLOW_ERROR_STR, REVERSEFLOW_DESCRIPTION, REVERSEFLOW_RESOLUTION);

  }


}
