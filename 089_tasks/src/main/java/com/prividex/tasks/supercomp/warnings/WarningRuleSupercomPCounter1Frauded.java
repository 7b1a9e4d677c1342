package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleMultiBitComparison;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Warning on a Supercom P meter if counter 1 was frauded in the past
 */
@Applies(tasks = {WMBusDeviceTask.class}, devices = {SUPERCOM_P.class})
@TaskAlert.SvgStackImage(svgPaths = {
    @TaskAlert.SvgImage(svgPath = "M 2.7619448,29.938248 H 23.725514 q 0.237726,0 0.390559,-0.142031 0.152833,-0.142032 0.152833,-0.362956 V 13.355393 q 0,-0.220924 -0.152833,-0.362915 -0.152833,-0.142032 -0.390559,-0.142032 H 2.7619448 q -0.2377254,0 -0.3905588,0.142032 -0.1528329,0.141991 -0.1528329,0.362915 v 16.077868 q 0,0.220924 0.1528329,0.362956 0.1528334,0.142031 0.3905588,0.142031 z M 13.248674,24.20509 q 1.25264,0 2.136132,-0.813461 0.883448,-0.81346 0.883448,-1.96362 0,-1.124519 -0.888436,-1.984502 -0.888393,-0.859943 -2.141033,-0.859943 -1.25264,0 -2.136088,0.859943 -0.883492,0.859983 -0.883492,1.998164 0,1.13818 0.888436,1.95082 0.888392,0.812599 2.141033,0.812599 z M 2.2185531,29.938248 V 12.850446 Z m 0.5433917,2.061755 q -1.1347705,0 -1.94833557,-0.756107 Q 0,30.487831 0,29.433261 V 13.355393 Q 0,12.2927 0.81360923,11.540696 1.6271743,10.788692 2.7619448,10.788692 H 16.537765 V 7.1847352 q 0,-2.9908261 2.257578,-5.0877804 Q 21.052876,0 24.272791,0 q 3.21987,0 5.473563,2.0969548 2.253649,2.0969543 2.253649,5.0877804 H 29.78145 q 0,-2.1291602 -1.606602,-3.6260703 -1.606646,-1.4969106 -3.901836,-1.4969106 -2.29519,0 -3.905942,1.4942027 -1.610752,1.4942026 -1.610752,3.6287782 v 3.6039568 h 4.969196 q 1.134771,0 1.948336,0.752004 0.813609,0.752004 0.813609,1.814697 v 16.077868 q 0,1.05457 -0.813609,1.810635 -0.813565,0.756107 -1.948336,0.756107 z"),
    @TaskAlert.SvgImage(
        svgPath = "M 5,21 C 3.3843878,21 1.9029744,21.617638 0.75976562,22.763672 -0.38278447,23.909067 -1,25.391006 -1,27.003906 -1,28.61679 -0.38333422,30.097113 0.75976562,31.240234 1.903242,32.383688 3.3850994,33 5,33 6.6149005,33 8.0967687,32.3837 9.2402344,31.240234 10.383716,30.096753 11,28.614891 11,27 11,25.388827 10.382945,23.907056 9.2402344,22.761719 8.0966189,21.615475 6.6147583,21 5,21 Z",
        pathType = TaskAlert.PathType.MASK),
    @TaskAlert.SvgImage(
        svgPath = "M 5,22 C 3.621759,22 2.4443525,22.490732 1.4667969,23.470703 0.48926042,24.450674 0,25.628081 0,27.003906 0,28.379712 0.48926042,29.555648 1.4667969,30.533203 2.4443525,31.510739 3.621759,32 5,32 6.3782408,32 7.5556669,31.510739 8.5332031,30.533203 9.5107585,29.555648 10,28.378241 10,27 10,25.626251 9.5107585,24.448552 8.5332031,23.46875 7.5556669,22.488967 6.3782408,22 5,22 Z m -0.5742188,1.583984 h 1.0332032 v 3.294922 l 2.2109375,2.103516 -0.6933594,0.6875 -2.5507813,-2.441406 z"),
    @TaskAlert.SvgImage(
        svgPath = "M 1.8339844 0.009765625 C 0.83273978 0.009765625 0.009765625 0.8328478 0.009765625 1.8339844 L 0.009765625 11.166016 C 0.009765625 12.167152 0.83273997 12.990234 1.8339844 12.990234 L 11.166016 12.990234 C 12.16726 12.990234 12.990234 12.167152 12.990234 11.166016 L 12.990234 1.8339844 C 12.990234 0.83284811 12.16726 0.009765625 11.166016 0.009765625 L 1.8339844 0.009765625 z",
        pathType = TaskAlert.PathType.MASK),
    @TaskAlert.SvgImage(
        svgPath = "M 11.0957,0.5 H 1.7624 C 1.026,0.5 0.429,1.097 0.429,1.8333 v 9.3334 c 0,0.7363 0.597,1.3333 1.3334,1.3333 h 9.3333 c 0.7364,0 1.3333,-0.597 1.3333,-1.3333 V 1.8333 C 12.429,1.097 11.8321,0.5 11.0957,0.5 M 8.429,5.8332999 c 0,0.7399999 -0.5999997,1.3333999 -1.3332998,1.3333999 h -1.3333 V 8.4999995 H 8.429 V 9.8333 H 4.4290002 V 7.1666998 c 0,-0.74 0.5999999,-1.3333999 1.3334,-1.3333999 h 1.3333 v -1.3333 h -2.6667 v -1.3333 h 2.6667 c 0.7364,0 1.3332998,0.5969 1.3332998,1.3333")
})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomPCounter1Frauded extends WarningRuleMultiBitComparison {
    /**
     * Key to search
     */
    public static final String MY_MBUS_KEY_NAME = "DurationOfTariff-1-2-0-0";

    /**
     * Value to search for
     */
    public static final int MY_VALUE = 0x00000000;

    /**
     * Text used to compare for warnings
     */
    protected static final String MY_COMPARE_TEXT = "is greater than";

    /**
     * Default warning text
     */
    public static final String DEFAULT_STR = "Counter 1 frauded";

    /**
     * Warning text key
     */
    @TranslationKey(DEFAULT_STR)
    public static final String SCP_COUNTER1_FRAUDED_STR = "counter1frauded";

    /**
     * Verbose warning description
     */
    public static final String DEFAULT_DESCRIPTION = "Counter has had a fraud condition in the past.";

    /**
     * Verbose warning description key
     */
    public static final String SCP_COUNTER_FRAUDED_DESCRIPTION = "scp-counterfraudeddescription";

    /**
     * Resolution in case of warning
     */
    public static final String DEFAULT_RESOLUTION = "This is information only, if the counter is not in fraud at the moment the condition can be cleared from applidation software";

    /**
     * Resolution key
     *
     * @see #DEFAULT_RESOLUTION
     */
    public static final String SCP_COUNTER_FRAUDED_RESOLUTION = "scp-counterfraudedresolution";

    /**
     * Constructor
     */
    public WarningRuleSupercomPCounter1Frauded() {
        // Fires when the fraud duration of counter 1 is above zero.
        super(MY_VALUE, MY_COMPARE_TEXT, MY_MBUS_KEY_NAME, SCP_COUNTER1_FRAUDED_STR, SCP_COUNTER_FRAUDED_DESCRIPTION, SCP_COUNTER_FRAUDED_RESOLUTION);
    }
}
