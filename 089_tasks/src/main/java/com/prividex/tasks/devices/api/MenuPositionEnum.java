/*
 * Declares a display-menu position with a hidden flag and a lookup of the constant of the same
 * enum by its integer value.
 */
package com.prividex.tasks.devices.api;

import com.prividex.tasks.api.IntegerValueEnum;

/**
 * A position of a device's display menu.
 */
public interface MenuPositionEnum extends IntegerValueEnum {

    boolean isHidden();

    /**
     * The position of the same enum with the given value, or null.
     */
    <R extends Enum & MenuPositionEnum> R fromIntValue(Integer val);
}
