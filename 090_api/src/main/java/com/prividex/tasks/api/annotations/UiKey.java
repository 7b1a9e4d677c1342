package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this annotation for fields used as ui keys.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UiKey {

}
