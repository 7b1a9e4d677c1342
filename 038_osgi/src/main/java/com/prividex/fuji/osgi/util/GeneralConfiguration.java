/*
 * Declares the metatype description of the general settings. Each annotation method is one stored
 * property, with its type, its default, and a name and description given as translation keys. All
 * keys share one prefix, and TranslationKey supplies their default texts. Option label and value
 * pairs here carry extra data, such as bounds and an input type, instead of a list of choices.
 */
package com.prividex.fuji.osgi.util;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

/**
 * The id is the same pid that GeneralConfigurationService uses as its configuration pid and writes
 * to in saveConfig.
 */
@ObjectClassDefinition(id = "com.prividex.fuji.osgi.util.GeneralConfiguration", name = GeneralConfiguration.NAME_KEY,
        description = "grouping.general")
public @interface GeneralConfiguration {

    /**
     * Ends with a dot, so for example INFO_POPUP_KEY becomes "generalconfiguration.popup".
     */
    public final static String BASENAME = "generalconfiguration.";

    @TranslationKey("Miscellaneous")
    public final static String NAME_KEY                   = BASENAME + "generalconfiguration";

    @TranslationKey("Info pop-up auto hide delay")
    public final static String INFO_POPUP_KEY             = BASENAME + "popup";

    @TranslationKey("The delay in seconds after the information pop-up is dismissd. 0 - not shown, max 10")
    public final static String INFO_POPUP_HINT_KEY        = BASENAME + "popuphint";

    @TranslationKey("Set Date and Time by default")
    public final static String DATE_AND_TIME_KEY          = BASENAME + "dateandtime.";

    @TranslationKey("Window scaling")
    public final static String WINDOW_SCALING_KEY         = BASENAME + "windowscaling";

    @TranslationKey("Value used for scaling the superoprog to the Windows operating system scale factor")
    public final static String WINDOW_SCALING_HINT_KEY    = BASENAME + "windowsscalinghint";

    @TranslationKey("Date Format")
    public final static String DATE_FORMAT_KEY            = BASENAME + "dateformat";

    @TranslationKey("Format of the date used accross Superprog")
    public final static String DATE_FORMAT_HINT_KEY       = BASENAME + "dateformathint";

    @TranslationKey("Time Format")
    public final static String TIME_FORMAT_KEY            = BASENAME + "timeformat";

    @TranslationKey("Format of the time used accross Superprog")
    public final static String TIME_FORMAT_HINT_KEY       = BASENAME + "timeformathint";

    /**
     * The options carry the bounds 0 to 10, and the default is 3. The hint text says that 0 means
     * the pop-up is not shown.
     */
    @AttributeDefinition(type = AttributeType.INTEGER, name = INFO_POPUP_KEY, description = INFO_POPUP_HINT_KEY,
            options = { @Option(label = "min", value = "0"), @Option(label = "max", value = "10") })
    int delayInSeconds() default 3;

    @AttributeDefinition(type = AttributeType.BOOLEAN, name = DATE_AND_TIME_KEY)
    boolean selectDateAndTime() default false;

    /**
     * The range 0.5 to 2 is given both as options and as min and max. The service clamps to the
     * same range when it applies the value.
     */
    @AttributeDefinition(type = AttributeType.DOUBLE, name = WINDOW_SCALING_KEY, description = WINDOW_SCALING_HINT_KEY,
            options = {@Option(label = "min", value = "0.5"),@Option(label = "max", value = "2")}, max = "2", min = "0.5")
    double scaling() default 1.0;

    /**
     * The empty default is replaced with the locale's date formatter text when the service saves
     * at activation. timeFormat is handled the same way.
     */
    @AttributeDefinition(type = AttributeType.STRING, name = DATE_FORMAT_KEY, description = DATE_FORMAT_HINT_KEY,
            options = @Option(label = "inputType", value = "editor.dateFormat"))
    String dateFormat() default "";

    @AttributeDefinition(type = AttributeType.STRING, name = TIME_FORMAT_KEY, description = TIME_FORMAT_HINT_KEY,
            options = @Option(label = "inputType", value = "editor.timeFormat"))
    String timeFormat() default "";

}
