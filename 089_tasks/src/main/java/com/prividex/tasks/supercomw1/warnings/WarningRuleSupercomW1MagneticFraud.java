/*
 * Declares a warning rule for the SupercomW1 and SupercomW2 device classes in ReadW1RTask,
 * ReadW2RTask and WMBusDeviceTask. It tests bit 8 of the ErrorFlags key, with expected value 1,
 * through WarningRuleOneBitComparison and reports DEVICE_ERROR. Its icon is a single SVG path,
 * alongside 32 by 32 PNG dimensions. Each translation key is annotated with the English text held
 * in the matching DEFAULT_ constant, and the constructor passes only the keys.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Rule for creating a warning for the SupercomW1 device if the magnetic fraud bit is set in the error flags.
 */
@TaskAlert.SvgImage(
        svgPath = "M 24.273438 0 C 22.126828 0 20.299944 0.69968667 18.794922 2.0976562 C 17.28987 3.4956258 16.537109 5.1916631 16.537109 7.1855469 L 16.537109 10.789062 L 2.7617188 10.789062 C 2.0052051 10.789062 1.3568298 11.03968 0.81445312 11.541016 C 0.27204701 12.042352 0 12.647007 0 13.355469 L 0 29.433594 C 0 30.13664 0.27204701 30.740097 0.81445312 31.244141 C 1.3568298 31.748211 2.0052051 32 2.7617188 32 L 23.724609 32 C 24.481123 32 25.131451 31.748211 25.673828 31.244141 C 26.216234 30.740097 26.488281 30.13664 26.488281 29.433594 L 26.488281 13.355469 C 26.488281 12.647007 26.216234 12.042352 25.673828 11.541016 C 25.131451 11.03968 24.481123 10.789062 23.724609 10.789062 L 18.755859 10.789062 L 18.755859 7.1855469 C 18.755859 5.7624965 19.293353 4.5527756 20.367188 3.5566406 C 21.441022 2.5605056 22.743311 2.0625 24.273438 2.0625 C 25.803564 2.0625 27.104684 2.5606533 28.175781 3.5585938 C 29.246849 4.5565337 29.78125 5.7661069 29.78125 7.1855469 L 32 7.1855469 C 32 5.1916631 31.248526 3.4956258 29.746094 2.0976562 C 28.243632 0.69968667 26.420018 0 24.273438 0 z M 2.7617188 12.849609 L 23.724609 12.849609 C 23.883093 12.849609 24.013346 12.8975 24.115234 12.992188 C 24.217123 13.086848 24.269531 13.208186 24.269531 13.355469 L 24.269531 29.433594 C 24.269531 29.580877 24.217123 29.702188 24.115234 29.796875 C 24.013346 29.891563 23.883093 29.9375 23.724609 29.9375 L 2.7617188 29.9375 C 2.6032351 29.9375 2.4729826 29.891563 2.3710938 29.796875 C 2.2692051 29.702188 2.21875 29.580877 2.21875 29.433594 L 2.21875 13.355469 C 2.21875 13.208186 2.2692051 13.086848 2.3710938 12.992188 C 2.4729826 12.8975 2.6032351 12.849609 2.7617188 12.849609 z M 13.5 16 C 11.014719 16 9 18.014719 9 20.5 L 9 25 L 11 25 L 11 20.5 C 11 19.119288 12.119288 18 13.5 18 C 14.880712 18 16 19.119288 16 20.5 L 16 25 L 18 25 L 18 20.5 C 18 18.014719 15.985281 16 13.5 16 z M 9 26 L 9 28 L 11 28 L 11 26 L 9 26 z M 16 26 L 16 28 L 18 28 L 18 26 L 16 26 z "
)
@Applies(
        devices = {SupercomW1.class, SupercomW2.class},
        tasks = {ReadW1RTask.class, ReadW2RTask.class, WMBusDeviceTask.class}
)
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSupercomW1MagneticFraud extends WarningRuleOneBitComparison {

    // Sits between the fraud bit 7 and the leakage bit 9 on the same key. Each of these rules
    // checks its own bit independently, so the numbers must stay distinct.
    public static final int MY_BIT = 8;

    // Expected value 1, matching every other bit rule in this package.
    public static final int MY_VALUE = 1;

    // Same literal as the other ErrorFlags rules, held as a separate constant in each class.
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Magnetic fraud";

    // The annotation literal duplicates DEFAULT_STR; both are edited by hand together.
    @TranslationKey("Magnetic fraud")
    public static final String MAGNETICFRAUDERROR_STR = "w1_magneticfrauderror";


    public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has detected magnetic field.";

    // Same duplication for the description text and DEFAULT_DESCRIPTION.
    @TranslationKey("The Supercom W1/W2 has detected magnetic field.")
    public static final String MAGNETICFRAUD_DESCRIPTION = "w1_magneticfrauddescription";


    public static final String DEFAULT_RESOLUTION = "Check the device surroundings for possible magnetic field sources and remove them";

    // The resolution annotation repeats DEFAULT_RESOLUTION as a literal rather than referencing
    // the constant.
    @TranslationKey("Check the device surroundings for possible magnetic field sources and remove them")
    public static final String MAGNETICFRAUD_RESOLUTION = "w1_magneticfraudresolution";

    // Argument order: bit, value, key, title, description, resolution. All four are Strings from
    // the key onward, so a wrong order compiles silently.
    public WarningRuleSupercomW1MagneticFraud() {
        super(
                MY_BIT,
                MY_VALUE,
                MY_MBUS_KEY_NAME,
                MAGNETICFRAUDERROR_STR,
                MAGNETICFRAUD_DESCRIPTION,
                MAGNETICFRAUD_RESOLUTION
        );
    }

    // Overrides the superclass severity with DEVICE_ERROR, as the fraud and leakage rules do; the
    // lifetime rule keeps the inherited value.
    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        return TaskWarning.Severity.DEVICE_ERROR;
    }

}
