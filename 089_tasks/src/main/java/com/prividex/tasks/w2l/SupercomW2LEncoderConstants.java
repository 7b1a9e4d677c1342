package com.prividex.tasks.w2l;

/**
 * Shared constants of the device's encoder, taken in by the encoder, its frames, its clone task and
 * the device services that implement it.
 */
public interface SupercomW2LEncoderConstants {
}
