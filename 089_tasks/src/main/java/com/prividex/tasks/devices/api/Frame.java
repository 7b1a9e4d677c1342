/*
 * Declares only the numeric value that identifies a predefined frame.
 */
package com.prividex.tasks.devices.api;

/**
 * A predefined frame of a device, by its position.
 */
public interface Frame {

    Integer getIntegerValue();
}
