/*
 * Runtime-retained annotation holding an array of agent name strings.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ForAgent {

    String[] value();
}
