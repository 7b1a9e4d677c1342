package com.prividex.fuji.osgi.updater.configuration;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Configuration of the update check and of the update server (FTP).
 */
@ObjectClassDefinition(
        id = "com.prividex.fuji.osgi.updater.configuration.UpdateConfiguration",
        name = UpdateConfiguration.NAME_KEY,
        description = "grouping.general")
public @interface UpdateConfiguration {

    String BASENAME = "updateconfiguration.";

    @TranslationKey("Updates")
    String NAME_KEY = BASENAME + "name";

    @TranslationKey("Check for updates")
    String CHECK_FOR_UPDATES_KEY = BASENAME + "checkforupdates";

    @TranslationKey("Last check")
    String LAST_CHECK_KEY = BASENAME + "lastcheck";

    @TranslationKey("Days between checks")
    String DAYS_BETWEEN_CHECKS_KEY = BASENAME + "daysbetweenchecks";

    @TranslationKey("Update server (host[:port])")
    String HOST_NAME_KEY = BASENAME + "hostname";

    @TranslationKey("User name")
    String USER_NAME_KEY = BASENAME + "username";

    @TranslationKey("Password")
    String PASSWORD_KEY = BASENAME + "password";

    @AttributeDefinition(name = CHECK_FOR_UPDATES_KEY, type = AttributeType.BOOLEAN)
    boolean checkForUpdates() default true;

    @AttributeDefinition(name = LAST_CHECK_KEY, type = AttributeType.LONG)
    long lastCheckInMillis() default 0L;

    @AttributeDefinition(name = DAYS_BETWEEN_CHECKS_KEY, type = AttributeType.INTEGER, min = "1")
    int daysBetweenChecks() default 7;

    @AttributeDefinition(name = HOST_NAME_KEY, type = AttributeType.STRING)
    String hostName() default "localhost";

    @AttributeDefinition(name = USER_NAME_KEY, type = AttributeType.STRING)
    String userName() default "anonymous";

    @AttributeDefinition(name = PASSWORD_KEY, type = AttributeType.PASSWORD)
    String password() default "";
}
