/*
 * Runtime-retained integer bounds; an omitted from or to falls back to the int minimum or maximum,
 * so leaving both unset covers every int.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IntRange {

	int from() default Integer.MIN_VALUE;

	int to() default Integer.MAX_VALUE;
}
