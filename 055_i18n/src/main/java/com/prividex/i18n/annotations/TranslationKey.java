/*
 * Attaches a translation key string to a type or field; class retention keeps it out of runtime
 * reflection.
 */
package com.prividex.i18n.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TranslationKey {

	String value();

}
