package com.prividex.configuration.copy.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the keys can be read by reflection.
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConfigurationFilters
{
	/**
	 * Keys to hide in the documentation
	 */
	String[] hideInDoc() default {};
}
