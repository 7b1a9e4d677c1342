/*
 * Defines a temperature-error rule for the 531 device. It gives the multi-bit comparison base bits
 * 0 and 1 of ErrorFlags-0-0-0-0, a threshold of 0 and a comparison text. It also supplies separate
 * keys for the message, the description and the resolution.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read531Task;

@Applies(
    devices = KnownPrividexDevice.SUPERCAL_531.class, tasks = Read531Task.class
)
public final class WarningRule531Temperature extends WarningRuleMultiBitComparison {

    public static final int MY_MSBIT = 1;
    public static final int MY_LSBIT = 0;
    /**
     * This threshold goes with the text "is greater than". A two-bit field holds 0 to 3, so values
     * 1, 2 and 3 exceed 0 and only 0 does not.
     */
    public static final int MY_VALUE = 0;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public static final String MY_COMPARE_TEXT = "is greater than";

    public static final String DEFAULT_STR = "Temperature Error";
    /**
     * The 539 and 556 temperature rules pass this key as well, so all three share one message.
     */
    @TranslationKey(DEFAULT_STR)
    public static final String TEMP531_STR_KEY = "temperature531error";

    public static final String DEFAULT_DESCRIPTION = "At lease one temperature sensor of the device has error.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String TEMP531_DESCRIPTION = "temperature531description";

    public static final String DEFAULT_RESOLUTION = "Check that the temperature sensors are installed correctly and cables are intact and replace any damaged/broken parts.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String TEMP531_RESOLUTION = "temperature531resolution";


    public WarningRule531Temperature() {
        // The base takes the low bit before the high bit, which is the reverse of the order the
        // two constants are declared in above.
        super(MY_LSBIT, MY_MSBIT, MY_VALUE, MY_COMPARE_TEXT, MY_MBUS_KEY_NAME, TEMP531_STR_KEY, TEMP531_DESCRIPTION, TEMP531_RESOLUTION);
    }
}
