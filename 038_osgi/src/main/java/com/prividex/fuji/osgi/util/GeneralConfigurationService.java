/*
 * Owns the general settings at runtime. On activation it writes the current values to
 * ConfigurationAdmin, filling empty date and time formats with locale-derived text, and then
 * applies them. On each later change it applies them again. Applying runs on the JavaFX thread: it
 * clamps the scaling, sizes and centres the main stage within the screen's usable area, and sets
 * the global date and time patterns.
 */
package com.prividex.fuji.osgi.util;

import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.LocalizedFormatters;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

import javafx.application.Platform;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link GeneralConfigurationService} class for setting the data formats and scaling locally,
 * and creating configuration file for general purpose configuration.
 */

@Component(configurationPid = "com.prividex.fuji.osgi.util.GeneralConfiguration", configurationPolicy = ConfigurationPolicy.OPTIONAL,
        service = GeneralConfigurationService.class, immediate = true)
@Designate(ocd = GeneralConfiguration.class)
public class GeneralConfigurationService {

    /**
     * Log lines appear under GeneralConfiguration's name, not this class's.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GeneralConfiguration.class);

    /**
     * A static mandatory reference, so the component does not activate until a ConfigurationAdmin
     * is bound.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ConfigurationAdmin configAdmin;

    /**
     * Volatile because the stage service is read inside the runLater task on the JavaFX thread.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policyOption = ReferencePolicyOption.RELUCTANT)
    private volatile StageService stageService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policyOption = ReferencePolicyOption.RELUCTANT)
    private volatile TranslatorFactoryService translatorFactoryService;

    private static final double MIN_SCALING_FACTOR = 0.5;
    private static final double MAX_SCALING_FACTOR = 2.0;
    /**
     * Both defaults are computed once, when the class loads, from the locale in effect at that
     * time.
     */
    final static String defaultDf = LocalizedFormatters.getDateFormatter().toString();
    final static String defaultTf = LocalizedFormatters.getTimeFormatter(Locale.getDefault(Locale.Category.FORMAT)).toString();

    @Activate
    public void activate(final ComponentContext ctx, final GeneralConfiguration properties) {
        /* Creating the cm file with defaults. */
        this.saveConfig(properties.delayInSeconds(), properties.selectDateAndTime(), properties.scaling(),
                "".equals(properties.dateFormat()) ? defaultDf : properties.dateFormat(),
                "".equals(properties.timeFormat()) ? defaultTf : properties.timeFormat());
        // Applies the properties as received, not the saved text. An empty dateFormat reaches
        // valueOf("") in modified and falls back to NONE.
        this.modified(properties);
    }

    @Modified
    public void modified(final GeneralConfiguration properties) {
        /* Setting the window scaling factor. */
        LOG.info("Modified GeneralConfiguration");
        // Stage calls must run on the JavaFX application thread, so the work is queued and reads
        // the properties captured here.
        Platform.runLater(() -> {

            // The maximum window bounds are the usable desktop area, which excludes areas such as
            // a taskbar.
            final Rectangle gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

            int userScreenWidth = gd.width;
            int userScreenHeight = gd.height;

            // Clamped to 0.5–2.0, so for example 3.0 becomes 2.0 and 0.2 becomes 0.5.
            double scale = properties.scaling();
            if (scale > MAX_SCALING_FACTOR) {
                scale = MAX_SCALING_FACTOR;
            }
            if (scale < MIN_SCALING_FACTOR) {
                scale = MIN_SCALING_FACTOR;
            }

            // Example: a 1920×1040 area at scale 1.5 gives 1280×693.3. The stage is then
            // min(1280,1110)=1110 wide and 693.3 high, placed at x=(1280−1110)/2=85 and y=0.
            final double scaledWidth = userScreenWidth / scale;
            final double scaledHeight = userScreenHeight / scale;

            // A 1024×786 minimum is divided by the scale, for example 682.7×524 at scale 1.5.
            stageService.getStage().setMinHeight(786. / scale);
            stageService.getStage().setMinWidth(1024. / scale);
            stageService.getStage().setMaxWidth(userScreenWidth / scale);
            stageService.getStage().setMaxHeight(scaledHeight);


            final double stageWidth = Math.min(scaledWidth, 1110);
            final double stageHeight = Math.min(scaledHeight, 820);

            stageService.getStage().setWidth(stageWidth);
            stageService.getStage().setHeight(stageHeight);
            stageService.getStage().setX((scaledWidth - stageWidth) / 2);
            stageService.getStage().setY((scaledHeight - stageHeight) / 2);

            /* Setting the data/time formats. */
            LocalizedFormatters.DatePatterns datePatterns;
            // Any string that names no pattern, including the empty string, falls back to NONE.
            try {
                datePatterns = LocalizedFormatters.DatePatterns.valueOf(properties.dateFormat());
            } catch (final IllegalArgumentException ignore) {
                datePatterns = LocalizedFormatters.DatePatterns.NONE;
            }
            LocalizedFormatters.TimePatterns timePatterns;
            try {
                timePatterns = LocalizedFormatters.TimePatterns.valueOf(properties.timeFormat());
            } catch (final IllegalArgumentException ignore) {
                timePatterns = LocalizedFormatters.TimePatterns.NONE;
            }
            LocalizedFormatters.setDefaultDatePattern(datePatterns);
            LocalizedFormatters.setDefaultTimePattern(timePatterns);
        });
    }

    private void saveConfig(final int delayInSeconds, final boolean selectedDateAndTime, final double scaling,
            final String dateFormat, final String timeFormat) {

        /* Creating the default properties for the CM file. */
        final Dictionary<String, Object> props = new Hashtable<>();

        // The keys match the annotation's method names, so the values map back onto
        // GeneralConfiguration's methods.
        props.put("delayInSeconds", delayInSeconds);
        props.put("selectDateAndTime", selectedDateAndTime);
        props.put("scaling", scaling);
        props.put("dateFormat", dateFormat);
        props.put("timeFormat", timeFormat);

        try {
            // A location starting with "?" is a multi-location, which lets more than one bundle
            // use this configuration.
            final Configuration config = this.configAdmin.getConfiguration("com.prividex.fuji.osgi.util.GeneralConfiguration", "?");
            final boolean isUnconfigured = (config.getProperties() == null);
            // A configuration without properties has not been stored yet, so its location is
            // cleared before the first update.
            if (isUnconfigured) {
                config.setBundleLocation(null);
            }
            // update replaces every stored property with this dictionary.
            config.update(props);

        } catch (final IOException e) {
            // A storage failure is only printed, and activation still goes on to apply the values.
            e.printStackTrace();
        }
    }
}
