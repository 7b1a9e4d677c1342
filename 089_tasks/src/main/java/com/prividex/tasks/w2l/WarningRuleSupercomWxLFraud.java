/*
 * Declares a warning rule that flags possible fraud on Supercom W1L and W2L modules. It hands a
 * bit position, an expected bit value and the ErrorFlags record key to
 * WarningRuleOneBitComparison, together with three translation keys for the alert title,
 * description and resolution. It overrides the severity to DEVICE_ERROR instead of keeping the
 * superclass default.
 */
package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(
        svgPath = "M 2.7619448,29.938248 H 23.725514 q 0.237726,0 0.390559,-0.142031 0.152833,-0.142032 0.152833,-0.362956 V 13.355393 q 0,-0.220924 -0.152833,-0.362915 -0.152833,-0.142032 -0.390559,-0.142032 H 2.7619448 q -0.2377254,0 -0.3905588,0.142032 -0.1528329,0.141991 -0.1528329,0.362915 v 16.077868 q 0,0.220924 0.1528329,0.362956 0.1528334,0.142031 0.3905588,0.142031 z M 13.248674,24.20509 q 1.25264,0 2.136132,-0.813461 0.883448,-0.81346 0.883448,-1.96362 0,-1.124519 -0.888436,-1.984502 -0.888393,-0.859943 -2.141033,-0.859943 -1.25264,0 -2.136088,0.859943 -0.883492,0.859983 -0.883492,1.998164 0,1.13818 0.888436,1.95082 0.888392,0.812599 2.141033,0.812599 z M 2.2185531,29.938248 V 12.850446 Z m 0.5433917,2.061755 q -1.1347705,0 -1.94833557,-0.756107 Q 0,30.487831 0,29.433261 V 13.355393 Q 0,12.2927 0.81360923,11.540696 1.6271743,10.788692 2.7619448,10.788692 H 16.537765 V 7.1847352 q 0,-2.9908261 2.257578,-5.0877804 Q 21.052876,0 24.272791,0 q 3.21987,0 5.473563,2.0969548 2.253649,2.0969543 2.253649,5.0877804 H 29.78145 q 0,-2.1291602 -1.606602,-3.6260703 -1.606646,-1.4969106 -3.901836,-1.4969106 -2.29519,0 -3.905942,1.4942027 -1.610752,1.4942026 -1.610752,3.6287782 v 3.6039568 h 4.969196 q 1.134771,0 1.948336,0.752004 0.813609,0.752004 0.813609,1.814697 v 16.077868 q 0,1.05457 -0.813609,1.810635 -0.813565,0.756107 -1.948336,0.756107 z"
)
@Applies(devices = { SUPERCOM_W2L.class, SUPERCOM_W1L.class }, tasks = WMBusDeviceTask.class)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomWxLFraud extends WarningRuleOneBitComparison {
    // Bit index 8 of the ErrorFlags record; the leakage and reverse-flow rules read bits 9 and 10
    // of the same record, so each rule watches a different flag.
    public final static int MY_BIT = 8;
    public final static int MY_VALUE = 1;
    // Written in the same key-string form that W2LOperatingMode.resolve matches against
    // rec.getKey().toString().
    public final static String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public final static String DEFAULT_STR = "Fraud";
    // The field value is the key handed to the superclass, and the annotation pairs it with its
    // default English text; the description and resolution constants below follow the same
    // pattern.
    @TranslationKey(DEFAULT_STR)
    public final static String FRAUDERROR_STR = "wxl_frauderror";
    public final static String DEFAULT_DESCRIPTION = "The Supercom water meter module cannot detect metal under it's sensors.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public final static String FRAUD_DESCRIPTION = "wxl_frauddescription";
    public final static String DEFAULT_RESOLUTION = "Check the device for possible causes";
    @TranslationKey(DEFAULT_RESOLUTION)
    public final static String FRAUD_RESOLUTION = "wxl_fraudresolution";


    public WarningRuleSupercomWxLFraud() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, FRAUDERROR_STR, FRAUD_DESCRIPTION, FRAUD_RESOLUTION);
    }

    // Overrides the superclass severity so that a set fraud flag is reported as a device error.
    protected TaskWarning.Severity getRuleSeverity() {
        return TaskWarning.Severity.DEVICE_ERROR;
    }


}
