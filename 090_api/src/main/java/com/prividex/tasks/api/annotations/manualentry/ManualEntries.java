package com.prividex.tasks.api.annotations.manualentry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation provides an array of ManualEntry.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ManualEntries {

    /**
     * The array of supported manual entries.
     *
     * @return ManualEntry array
     */
    ManualEntry[] value();
}
