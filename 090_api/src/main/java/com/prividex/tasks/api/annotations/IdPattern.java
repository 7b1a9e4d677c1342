/*
 * Runtime-retained annotation tying a pattern string to an agent, an IdPatternType and the
 * InfoType values listed in infos.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IdPattern {

    String pattern();

    String agent();

    IdPatternType type();

    InfoType[] infos();

}
