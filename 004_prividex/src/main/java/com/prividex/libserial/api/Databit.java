/*
 * Lists serial data bit counts, each constant holding its numeric value.
 */
package com.prividex.libserial.api;

public enum Databit {
    FIVE(5), SIX(6), SEVEN(7), EIGHT(8);

    private final int value;

    Databit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
