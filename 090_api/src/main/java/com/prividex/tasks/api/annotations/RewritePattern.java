/*
 * Runtime-retained pairing of a pattern string with its replacement string.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RewritePattern {

	String pattern();

	String replacement();

}
