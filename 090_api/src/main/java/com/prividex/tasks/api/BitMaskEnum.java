/*
 * Enum values that each carry a bit mask to test, set or clear.
 */
package com.prividex.tasks.api;

public interface BitMaskEnum {

    public Number getMask();

    public boolean isSet(Number v);

    public Number set(Number v);

    public Number clear(Number v);
}
