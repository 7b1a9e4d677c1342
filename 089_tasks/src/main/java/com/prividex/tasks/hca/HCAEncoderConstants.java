package com.prividex.tasks.hca;

/**
 * Shared constants of the device's encoder, taken in by the encoder, its frames, its clone task and
 * the device services that implement it.
 */
public interface HCAEncoderConstants {
}
