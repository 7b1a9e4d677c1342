/*
 * Converts values of type T from byte arrays, and back to bytes of a given length.
 */
package com.prividex.mbus.core.api;

public interface Codec<T> {
    public T decode(byte[] input);

    public byte[] code(T input, int lenght);
}
