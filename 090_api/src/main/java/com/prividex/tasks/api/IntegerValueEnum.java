/*
 * Enum values that each map to an Integer value.
 */
package com.prividex.tasks.api;

public interface IntegerValueEnum {

    public Integer getIntegerValue();
}
