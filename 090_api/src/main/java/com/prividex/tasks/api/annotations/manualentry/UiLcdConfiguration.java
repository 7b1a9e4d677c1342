/*
 * Runtime-retained options for LCD value entry: NumberSpinner or DropDown mode, plus maxEntries
 * and valueList.
 */
package com.prividex.tasks.api.annotations.manualentry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UiLcdConfiguration {

    public enum ValueMode {
        NumberSpinner, DropDown
    };

    ValueMode valueType() default ValueMode.NumberSpinner;

    String maxEntries() default "";

    /**
     * Java accepts a single string as an array default, so this default is a one-element array
     * holding the text {}.
     */
    String[] valueList() default "{}";
}
