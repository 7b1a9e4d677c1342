/*
 * Lists serial stop bit counts, one or two, as ints.
 */
package com.prividex.libserial.api;

public enum Stopbit {
    ONE(1), TWO(2);

    private final int value;

    Stopbit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
