/*
 * Declares a warning rule that reports a leakage when bit 9 of the ErrorFlags record on Supercom
 * W1L or W2L modules matches the expected value 1, delegating the comparison to
 * WarningRuleOneBitComparison. Like the fraud rule on the same record, it raises its severity to
 * DEVICE_ERROR.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(
        svgPath = "M 4.0352965,32.000003 V 14.407125 H 0 L 16.000002,0 32.000004,14.407125 H 27.964707 V 32.000003 Z M 6.3479447,29.500002 H 25.652059 V 11.79002 L 16.000002,3.1268036 6.3479447,11.795174 Z m 9.6556923,-7.493971 c 0.833759,0 1.541106,-0.291311 2.122041,-0.873933 0.580904,-0.582653 0.871356,-1.290353 0.871356,-2.123099 0,-0.69773 -0.160266,-1.360853 -0.480799,-1.989371 -0.320563,-0.628517 -1.159308,-1.923303 -2.516233,-3.884356 -1.380548,1.996457 -2.225198,3.297148 -2.533951,3.902074 -0.308721,0.604895 -0.463081,1.262112 -0.463081,1.971653 0,0.832746 0.291679,1.540446 0.875037,2.123099 0.583358,0.582622 1.291902,0.873933 2.12563,0.873933 z"
)
@Applies(devices = { SUPERCOM_W2L.class, SUPERCOM_W1L.class }, tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLLeakage extends WarningRuleOneBitComparison {
    // This bit sits between the fraud bit 8 and the reverse-flow bit 10 of the same ErrorFlags
    // record.
    public final static int MY_BIT = 9;
    public final static int MY_VALUE = 1;
    public final static String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public final static String DEFAULT_STR = "Leakage";
    @TranslationKey(DEFAULT_STR)
    public final static String LEAKAGEERROR_STR = "wxl_leakageerror";
    public final static String DEFAULT_DESCRIPTION = "The Supercom water meter module has detected a leakage.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public final static String LEAKAGE_DESCRIPTION = "wxl_leakagedescription";
    public final static String DEFAULT_RESOLUTION = "Check the water pipes and the installation for leakage sources and remove them";
    @TranslationKey(DEFAULT_RESOLUTION)
    public final static String LEAKAGE_RESOLUTION = "wxl_leakageresolution";


  // The argument order is bit, expected value, record key, then the title, description and
  // resolution keys, which is the order every rule in this package uses.
  public WarningRuleSupercomWxLLeakage() {
      super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, LEAKAGEERROR_STR, LEAKAGE_DESCRIPTION, LEAKAGE_RESOLUTION);
  }

  // Without this override the rule would fall back to whatever severity the superclass supplies.
  protected TaskWarning.Severity getRuleSeverity() {
    return TaskWarning.Severity.DEVICE_ERROR;
  }


}
