/*
 * Builds the SUPERCOM_P warning for wired M-Bus slave 1 not answering read requests. It is a
 * one-bit rule on the "ErrorFlags-0-1-0-0" record using bit 0 and value 1. It shares that record
 * with the slave-1 decode-error rule, which uses bit 1, so the two rules inspect neighbouring bits
 * of one value. The constructor hands these numbers and three translation keys to
 * WarningRuleOneBitComparison. The annotations supply the device and task scope and the layered
 * icon.
 */
package com.prividex.tasks.supercomp.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Limits the rule to the SUPERCOM_P device class and the WMBusDeviceTask task class. The PNG entry
 * only fixes a 32 by 32 size, and the SVG stack lists three layers with the second marked as a
 * mask.
 */
@Applies(devices = {SUPERCOM_P.class}, tasks = {WMBusDeviceTask.class})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@TaskAlert.SvgStackImage(svgPaths = {
	@TaskAlert.SvgImage(svgPath = "M 19.228516 0 L 15 4.2285156 L 15 10.271484 L 19.228516 14.5 L 25.271484 14.5 L 29.5 10.271484 L 29.5 4.2285156 L 25.271484 0 L 19.228516 0 z M 19.792969 1.3417969 L 24.707031 1.3417969 L 28.158203 4.7929688 L 28.158203 9.7070312 L 24.707031 13.158203 L 19.792969 13.158203 L 16.341797 9.7070312 L 16.341797 4.7929688 L 19.792969 1.3417969 z M 21.578125 3.1152344 L 21.578125 8.2578125 L 22.921875 8.2578125 L 22.921875 3.1152344 L 21.578125 3.1152344 z M 22.25 9.7871094 C 22.048611 9.7871094 21.875911 9.860416 21.730469 10.005859 C 21.585011 10.151315 21.511719 10.324001 21.511719 10.525391 C 21.511719 10.726779 21.585011 10.901432 21.730469 11.046875 C 21.875911 11.192318 22.048611 11.263672 22.25 11.263672 C 22.451389 11.263672 22.624089 11.192318 22.769531 11.046875 C 22.914989 10.901432 22.988281 10.726779 22.988281 10.525391 C 22.988281 10.324001 22.914989 10.151315 22.769531 10.005859 C 22.624089 9.860416 22.451389 9.7871094 22.25 9.7871094 z M 15 15.699219 L 15 21.800781 L 12.599609 21.800781 L 16.900391 30.300781 L 21.199219 21.800781 L 18.800781 21.800781 L 18.800781 15.699219 L 15 15.699219 z M 27.5 15.699219 L 23.199219 24.199219 L 25.599609 24.199219 L 25.599609 30.300781 L 29.400391 30.300781 L 29.400391 24.199219 L 31.800781 24.199219 L 27.5 15.699219 z M 16.300781 17 L 17 17 L 17.599609 17 L 17.599609 19.800781 L 17.599609 22.900391 L 18.699219 22.900391 L 17.5 25.5 L 16.699219 27.199219 L 16 25.400391 L 15 22.900391 L 16.300781 22.900391 L 16.300781 19.699219 L 16.300781 17 z M 27.599609 18.800781 L 28.400391 20.599609 L 29.400391 23.099609 L 28.099609 23.099609 L 28.099609 26.300781 L 28.099609 29 L 27.400391 29 L 26.699219 29 L 26.699219 26.199219 L 26.699219 23.099609 L 25.599609 23.099609 L 26.800781 20.5 L 27.599609 18.800781 z M 12.5 29.300781 L 12.5 32 L 32 32 L 32 29.400391 L 31 29.400391 L 31 31.199219 L 13.400391 31.199219 L 13.400391 29.300781 L 12.5 29.300781 z "),
    @TaskAlert.SvgImage(svgPath = "M 1.8339844 0.009765625 C 0.83273978 0.009765625 0.009765625 0.8328478 0.009765625 1.8339844 L 0.009765625 11.166016 C 0.009765625 12.167152 0.83273997 12.990234 1.8339844 12.990234 L 11.166016 12.990234 C 12.16726 12.990234 12.990234 12.167152 12.990234 11.166016 L 12.990234 1.8339844 C 12.990234 0.83284811 12.16726 0.009765625 11.166016 0.009765625 L 1.8339844 0.009765625 z", pathType = TaskAlert.PathType.MASK),
    @TaskAlert.SvgImage(svgPath = "M 11.1667,0.5 H 1.8333997 C 1.097,0.5 0.5,1.097 0.5,1.8333 v 9.333401 c 0,0.7363 0.597,1.3333 1.3333997,1.3333 H 11.1667 c 0.7364,0 1.3333,-0.597 1.3333,-1.3333 V 1.8333 C 12.5,1.097 11.9031,0.5 11.1667,0.5 M 7.8334,9.833301 H 6.4999997 V 4.5000001 H 5.1666999 v -1.3333 H 7.8334")
})
public final class WarningRuleSupercomPSlave1NoResponse extends WarningRuleOneBitComparison {
    // Bit 0 of the flags record. It is kept apart from bit 1, which the decode-error rule for the
    // same slave uses on the same key.
    public static final int MY_BIT = 0;
    public static final int MY_VALUE = 1;
    // Must equal the key used by the decode-error rule if both are meant to read the same flags
    // value. It is passed to the superclass unchanged.
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-1-0-0";
    public static final String DEFAULT_STR = "Slave 1 no response";
    // Ties the default English title to the key below. Annotation arguments must be constants, so
    // DEFAULT_STR stays a static final literal.
    @TranslationKey(DEFAULT_STR)
    public static final String SCP_SLAVE1_NORESPONSE_STR = "slave1noresponce";
    public static final String DEFAULT_DESCRIPTION = "Wired M-Bus slave is not responding to read requests.";
    // The description key holds no slave number. The default text speaks of a wired M-Bus slave in
    // general rather than slave 1.
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String SCP_SLAVE_NORESPONSE_DESCRIPTION = "scp-slavenoresponcedescription";
    public static final String DEFAULT_RESOLUTION = "Check the M-Bus cable and fix it if necessary. If the warning remains check if the M-Bus slave device is working correctly";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String SCP_SLAVE_NORESPONSE_RESOLUTION = "scp-slavenoresponceresolution";
    
    // Passes bit, value, record key, title key, description key and resolution key in that order.
    // Swapping any two would give the superclass a wrong argument with no compile error for the
    // strings.
    public WarningRuleSupercomPSlave1NoResponse() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SCP_SLAVE1_NORESPONSE_STR, SCP_SLAVE_NORESPONSE_DESCRIPTION, SCP_SLAVE_NORESPONSE_RESOLUTION);
    }
}
