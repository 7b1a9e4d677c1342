/*
 * Runtime-retained annotation naming an agent and a key, with a defaultMfgId that is empty when
 * omitted.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AgentInfo {

	String agent();

	String key();

	String defaultMfgId() default "";

}
