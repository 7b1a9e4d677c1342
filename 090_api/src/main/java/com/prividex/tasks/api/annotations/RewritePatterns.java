/*
 * Runtime-retained container that groups several RewritePattern pairs on one element.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RewritePatterns {

    RewritePattern[] value();

}
