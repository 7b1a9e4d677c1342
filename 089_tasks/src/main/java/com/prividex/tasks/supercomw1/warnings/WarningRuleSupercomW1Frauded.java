/*
 * Declares a warning rule for the SupercomW1 and SupercomW2 device classes that compares the value
 * stored under DurationOfTariff-0-1-0-0 against the threshold 0. It uses
 * WarningRuleNumericComparison instead of a bit test. It covers the same three tasks as the fraud
 * rule and draws a stacked icon of three SVG layers, with the middle layer marked MASK. Unlike the
 * bit rules in this package it passes a comparison text and no bit number. It also has no severity
 * override, so its severity comes from the superclass.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.warnings.WarningRuleNumericComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Rule for creating a Warning for the SupercomW1 device if the fraud duration is greater than 0.
 */
@TaskAlert.SvgStackImage(
        svgPaths = {
                @TaskAlert.SvgImage( svgPath = "M 2.7619448,29.938248 H 23.725514 q 0.237726,0 0.390559,-0.142031 0.152833,-0.142032 0.152833,-0.362956 V 13.355393 q 0,-0.220924 -0.152833,-0.362915 -0.152833,-0.142032 -0.390559,-0.142032 H 2.7619448 q -0.2377254,0 -0.3905588,0.142032 -0.1528329,0.141991 -0.1528329,0.362915 v 16.077868 q 0,0.220924 0.1528329,0.362956 0.1528334,0.142031 0.3905588,0.142031 z M 13.248674,24.20509 q 1.25264,0 2.136132,-0.813461 0.883448,-0.81346 0.883448,-1.96362 0,-1.124519 -0.888436,-1.984502 -0.888393,-0.859943 -2.141033,-0.859943 -1.25264,0 -2.136088,0.859943 -0.883492,0.859983 -0.883492,1.998164 0,1.13818 0.888436,1.95082 0.888392,0.812599 2.141033,0.812599 z M 2.2185531,29.938248 V 12.850446 Z m 0.5433917,2.061755 q -1.1347705,0 -1.94833557,-0.756107 Q 0,30.487831 0,29.433261 V 13.355393 Q 0,12.2927 0.81360923,11.540696 1.6271743,10.788692 2.7619448,10.788692 H 16.537765 V 7.1847352 q 0,-2.9908261 2.257578,-5.0877804 Q 21.052876,0 24.272791,0 q 3.21987,0 5.473563,2.0969548 2.253649,2.0969543 2.253649,5.0877804 H 29.78145 q 0,-2.1291602 -1.606602,-3.6260703 -1.606646,-1.4969106 -3.901836,-1.4969106 -2.29519,0 -3.905942,1.4942027 -1.610752,1.4942026 -1.610752,3.6287782 v 3.6039568 h 4.969196 q 1.134771,0 1.948336,0.752004 0.813609,0.752004 0.813609,1.814697 v 16.077868 q 0,1.05457 -0.813609,1.810635 -0.813565,0.756107 -1.948336,0.756107 z" ),
                @TaskAlert.SvgImage(pathType = TaskAlert.PathType.MASK, svgPath = "M 5,21 C 3.3843878,21 1.9029744,21.617638 0.75976562,22.763672 -0.38278447,23.909067 -1,25.391006 -1,27.003906 -1,28.61679 -0.38333422,30.097113 0.75976562,31.240234 1.903242,32.383688 3.3850994,33 5,33 6.6149005,33 8.0967687,32.3837 9.2402344,31.240234 10.383716,30.096753 11,28.614891 11,27 11,25.388827 10.382945,23.907056 9.2402344,22.761719 8.0966189,21.615475 6.6147583,21 5,21 Z" ),
                @TaskAlert.SvgImage(svgPath = "M 5,22 C 3.621759,22 2.4443525,22.490732 1.4667969,23.470703 0.48926042,24.450674 0,25.628081 0,27.003906 0,28.379712 0.48926042,29.555648 1.4667969,30.533203 2.4443525,31.510739 3.621759,32 5,32 6.3782408,32 7.5556669,31.510739 8.5332031,30.533203 9.5107585,29.555648 10,28.378241 10,27 10,25.626251 9.5107585,24.448552 8.5332031,23.46875 7.5556669,22.488967 6.3782408,22 5,22 Z m -0.5742188,1.583984 h 1.0332032 v 3.294922 l 2.2109375,2.103516 -0.6933594,0.6875 -2.5507813,-2.441406 z")

        }
)
@Applies(
        devices = {SupercomW1.class, SupercomW2.class},
        tasks = {ReadW1RTask.class, ReadW2RTask.class, WMBusDeviceTask.class}
)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomW1Frauded extends WarningRuleNumericComparison {

    // Differs from the ErrorFlags and Status keys that the bit rules read; the superclass receives
    // it as the third argument, after the threshold and the comparison text.
    public static final String MY_MBUS_KEY_NAME = "DurationOfTariff-0-1-0-0";

    // Threshold passed first; together with MY_COMPARE_TEXT the condition reads as "is greater
    // than 0".
    public static final int MY_VALUE = 0;

    public static final String DEFAULT_STR = "Fraud in the past";

    // Title key; its annotation repeats DEFAULT_STR as a literal, so the two are kept in step by
    // hand.
    @TranslationKey("Fraud in the past")
    public static final String KEY_FRAUDED_STR = "w1_frauded";


    // Protected rather than public like the other constants; because the class is final, no
    // subclass can exist, so in practice only this package can see it.
    protected static final String MY_COMPARE_TEXT = "is greater than";


    public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has had a fraud condition in the past.";

    // The annotation text duplicates DEFAULT_DESCRIPTION and must be edited together with it.
    @TranslationKey("The Supercom W1/W2 has had a fraud condition in the past.")
    public static final String FRAUDED_DESCRIPTION = "w1_fraudeddescription";


    // Same English text as the fraud rule's resolution, but the keys differ (w1_fraudresolution
    // versus w1_fraudedresolution), so each is translated on its own.
    public static final String DEFAULT_RESOLUTION = "Check the device for possible causes";

    @TranslationKey("Check the device for possible causes")
    public static final String FRAUDED_RESOLUTION = "w1_fraudedresolution";


    // The superclass order here is threshold, comparison text, key, then the three translation
    // keys. This differs from the bit rules, where the bit and the value come before the key.
    public WarningRuleSupercomW1Frauded() {
        super(
                MY_VALUE,
                MY_COMPARE_TEXT,
                MY_MBUS_KEY_NAME,
                KEY_FRAUDED_STR,
                FRAUDED_DESCRIPTION,
                FRAUDED_RESOLUTION
        );
    }

}
