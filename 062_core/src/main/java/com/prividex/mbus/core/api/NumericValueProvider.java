/*
 * Lets a value hand itself out as a Number, as EN13757_DeviceType does.
 */
package com.prividex.mbus.core.api;

public interface NumericValueProvider {
    public Number getNumericValue();
}
