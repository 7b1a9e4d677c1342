/*
 * Type annotation kept at run time, so reflection on an option class can read rule() to find the
 * Rule class that option is aimed at.
 */
package com.prividex.tasks.api.options;

import com.prividex.tasks.api.rules.Rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface OptionTargetRule {
	public Class<? extends Rule<?,?>> rule();
}
