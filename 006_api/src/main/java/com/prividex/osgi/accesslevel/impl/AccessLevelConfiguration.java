/*
 * Declares the configuration PID, the translation keys and the one optional installer-password
 * attribute that Declarative Services and the Metatype service read for the access level
 * component.
 */
package com.prividex.osgi.accesslevel.impl;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Metatype definition of the access level settings; the installer password is entered in the
 * settings dialog (password editor).
 */
@ObjectClassDefinition(id = AccessLevelConfiguration.PID, name = AccessLevelConfiguration.NAME_KEY, description = "grouping.devices")
public @interface AccessLevelConfiguration {

	/**
	 * Must equal the component's configurationPid and the PID under which the component stores its
	 * defaults, or the settings would not reach it.
	 */
	public static final String PID = "com.prividex.osgi.accesslevel.impl.AccessLevelConfiguration";

	/**
	 * Prefix of the translation keys, giving for example accesslevelconfiguration.name.
	 */
	public static final String BASENAME = "accesslevelconfiguration.";

	@TranslationKey("Access level")
	public static final String NAME_KEY = BASENAME + "name";

	@TranslationKey("Installer password (8 digits)")
	public static final String INSTALLER_PASSWORD_KEY = BASENAME + "installerpassword";

	/**
	 * Empty means no installer password is given: the connections then work at user level.
	 */
	@AttributeDefinition(type = AttributeType.PASSWORD, name = INSTALLER_PASSWORD_KEY, required = false)
	String installerPassword() default "";
}
