package com.prividex.tasks.api.constants;

/**
 * Shared constants of the device's encoder, taken in by the encoder, its frames, its clone task and
 * the device services that implement it.
 */
public interface StdSonDeviceConstants {
}
