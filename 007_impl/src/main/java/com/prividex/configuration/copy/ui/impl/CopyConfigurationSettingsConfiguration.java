/*
 * Defines the metatype for the copy settings under the same PID that the menu component reads and
 * writes. It has one string attribute, directory, which defaults to "C:" and is shown with a
 * directory editor. Its display names are translation keys formed by joining BASENAME with a
 * suffix, for example "copyconfigurationsettingsconfiguration.directory".
 */
package com.prividex.configuration.copy.ui.impl;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

@ObjectClassDefinition(
        id = ConfigurationCopyMenuBarItem.COPY_CONFIGURATION_SETTINGS,
        name = "copyconfigurationsettingsconfiguration.name",
        description = "grouping.devices")
public @interface CopyConfigurationSettingsConfiguration {

    public final static String BASENAME = "copyconfigurationsettingsconfiguration.";

    @TranslationKey(value = "Copy configuration settings")
    public static final String NAME_KEY = BASENAME + "name";

    @TranslationKey(value = "Directory")
    public static final String DIRECTORY_KEY = BASENAME + "directory";

    /**
     * The option tells a configuration editor to offer a directory chooser for this attribute.
     */
    @AttributeDefinition(
            type = AttributeType.STRING, options = { @Option(label = "inputType", value = "editor.directory") },
            name = DIRECTORY_KEY)
    String directory() default "C:";
}
