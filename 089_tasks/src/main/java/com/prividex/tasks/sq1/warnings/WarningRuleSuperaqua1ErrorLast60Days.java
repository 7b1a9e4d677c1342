/*
 * Configures WarningRuleOneBitComparison to compare bit 14 of the ErrorFlags-0-0-0-0 entry against
 * the value 1. It also names the translation keys for the warning's title, description and
 * resolution. All values are compile-time constants passed once through the no-argument
 * constructor, and the class holds no other logic.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Scope matches the other SQ1 rules: the three SQ1 device classes under ReadSq1Task and
 * WMBusDeviceTask.
 */
@Applies(devices = {SQ1.class, SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class}, tasks = {ReadSq1Task.class, WMBusDeviceTask.class})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@TaskAlert.SvgStackImage(svgPaths = {
        @TaskAlert.SvgImage(svgPath = "m 16.000001,24.859245 q 0.666666,0 1.148132,-0.481467 0.481511,-0.481467 0.481511,-1.148133 0,-0.666668 -0.481511,-1.148178 Q 16.666667,21.6 16.000001,21.6 q -0.666668,0 -1.148134,0.481467 -0.481511,0.48151 -0.481511,1.148178 0,0.666666 0.481511,1.148133 0.481466,0.481467 1.148134,0.481467 z m -1.481468,-6.637022 h 2.962934 V 6.8740889 H 14.518533 Z M 9.3333334,32 0,22.666667 V 9.3333334 L 9.3333334,0 H 22.666667 L 32,9.3333334 V 22.666667 L 22.666667,32 Z m 1.2444446,-2.962933 h 10.844444 l 7.614845,-7.614845 V 10.577778 L 21.422222,2.9629334 H 10.577778 L 2.9629334,10.577778 v 10.844444 z m 5.422223,-13.037066 z"),
        @TaskAlert.SvgImage(svgPath = "M 5,21 C 3.3843878,21 1.9029744,21.617638 0.75976562,22.763672 -0.38278447,23.909067 -1,25.391006 -1,27.003906 -1,28.61679 -0.38333422,30.097113 0.75976562,31.240234 1.903242,32.383688 3.3850994,33 5,33 6.6149005,33 8.0967687,32.3837 9.2402344,31.240234 10.383716,30.096753 11,28.614891 11,27 11,25.388827 10.382945,23.907056 9.2402344,22.761719 8.0966189,21.615475 6.6147583,21 5,21 Z", pathType = TaskAlert.PathType.MASK),
        @TaskAlert.SvgImage(svgPath = "M 5,22 C 3.621759,22 2.4443525,22.490732 1.4667969,23.470703 0.48926042,24.450674 0,25.628081 0,27.003906 0,28.379712 0.48926042,29.555648 1.4667969,30.533203 2.4443525,31.510739 3.621759,32 5,32 6.3782408,32 7.5556669,31.510739 8.5332031,30.533203 9.5107585,29.555648 10,28.378241 10,27 10,25.626251 9.5107585,24.448552 8.5332031,23.46875 7.5556669,22.488967 6.3782408,22 5,22 Z m -0.5742188,1.583984 h 1.0332032 v 3.294922 l 2.2109375,2.103516 -0.6933594,0.6875 -2.5507813,-2.441406 z")
})
public final class WarningRuleSuperaqua1ErrorLast60Days extends WarningRuleOneBitComparison {

    // One position above the end-of-life rule's bit 13, and apart from the fraud rule's bit 7 on
    // the same key.
    public static final int MY_BIT = 14; // 1 bit on this position
    public static final int MY_VALUE = 1; // Value of the bit (0 or 1)
    // Key shared with the end-of-life and fraud rules; a typo here would point only this rule at a
    // different entry.
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    // Same English text as the @TranslationKey annotation below. They are kept as separate
    // literals, so any wording change must be made in both places.
    public static final String DEFAULT_STR = "Error flag for last 60 days";
    @TranslationKey("Error flag for last 60 days")
    public static final String LAST60DAYS_ERROR_STR = "errorlast60days";
    // Carries the same sentence as the annotation on LAST60DAYS_DESCRIPTION.
    public static final String DEFAULT_DESCRIPTION = "There have been at least one error in the last 60 days.";
    @TranslationKey("There have been at least one error in the last 60 days.")
    public static final String LAST60DAYS_DESCRIPTION = "errorlast60daysdescription";
    // Repeated word for word in the @TranslationKey annotation that follows.
    public static final String DEFAULT_RESOLUTION = "Check the error log for more details.";
    @TranslationKey("Check the error log for more details.")
    public static final String LAST60DAYS_RESOLUTION = "errorlast60daysresolution";

    // Arguments follow the same order as in the end-of-life rule: bit, value, key, title,
    // description, resolution. Swapping the three String keys would still compile but show the
    // wrong text.
    public WarningRuleSuperaqua1ErrorLast60Days() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, LAST60DAYS_ERROR_STR, LAST60DAYS_DESCRIPTION, LAST60DAYS_RESOLUTION);
    }
}
