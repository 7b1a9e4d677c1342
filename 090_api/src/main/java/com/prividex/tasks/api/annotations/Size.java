/*
 * Runtime-retained size constraint whose defaults are value -1, min 0 and max 64.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Size {

    int value() default -1;

    int min() default 0;

    int max() default 64;

}
