/*
 * Declares the system error warning rule, which checks bit 6 of the Status field against the value
 * 1 and carries three translation keys. The no-argument constructor passes all of these to
 * WarningRuleOneBitComparison. It uses a single SvgImage rather than a stack, and it applies to
 * the same devices and tasks as the reverse flow rule.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(svgPath = "m 16.000001,24.859245 q 0.666666,0 1.148132,-0.481467 0.481511,-0.481467 0.481511,-1.148133 0,-0.666668 -0.481511,-1.148178 Q 16.666667,21.6 16.000001,21.6 q -0.666668,0 -1.148134,0.481467 -0.481511,0.48151 -0.481511,1.148178 0,0.666666 0.481511,1.148133 0.481466,0.481467 1.148134,0.481467 z m -1.481468,-6.637022 h 2.962934 V 6.8740889 H 14.518533 Z M 9.3333334,32 0,22.666667 V 9.3333334 L 9.3333334,0 H 22.666667 L 32,9.3333334 V 22.666667 L 22.666667,32 Z m 1.2444446,-2.962933 h 10.844444 l 7.614845,-7.614845 V 10.577778 L 21.422222,2.9629334 H 10.577778 L 2.9629334,10.577778 v 10.844444 z m 5.422223,-13.037066 z")
@Applies(devices = {SQ1.class,  SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class}, tasks = {ReadSq1Task.class, WMBusDeviceTask.class})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSuperaqua1SystemError extends WarningRuleOneBitComparison {

    // The radio rule reads the same Status key, at bit 3.
    public static final int MY_BIT = 6;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public static final String DEFAULT_STR = "System error";
    // These keys use the prefix sensorsystem, unlike the class name. Change them only together
    // with any translations stored under them.
    @TranslationKey(DEFAULT_STR)
    public static final String SENSORSYSTEM_ERROR_STR = "sensorsystemerror";
    public static final String DEFAULT_DESCRIPTION = "Sensor or system error.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String SENSORSYSTEM_DESCRIPTION = "sensorsystemerrordescription";
    public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more information.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String SENSORSYSTEM_RESOLUTION = "sensorsystemerrorresolution";

    public WarningRuleSuperaqua1SystemError() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SENSORSYSTEM_ERROR_STR, SENSORSYSTEM_DESCRIPTION, SENSORSYSTEM_RESOLUTION);
    }
}
