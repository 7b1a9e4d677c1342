/*
 * Type-level marker annotation; with no Retention, class-file retention applies by default.
 */
package com.prividex.i18n.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
public @interface TranslateableEnum {
}
