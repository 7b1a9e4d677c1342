/*
 * Lists the standard serial speeds from 300 to 921600 bits per second and maps each constant to
 * its speed and back.
 */
package com.prividex.libserial.api;

/**
 * Serial line speeds in bits per second; getValue returns the speed as an int.
 */
public enum Baudrate {
    BR_300(300), BR_600(600), BR_1200(1200), BR_2400(2400), BR_4800(4800), BR_9600(9600),
    BR_19200(19200), BR_38400(38400), BR_57600(57600), BR_115200(115200), BR_230400(230400),
    BR_460800(460800), BR_921600(921600);

    private final int value;

    Baudrate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the speed with the given value, or null when there is none.
     */
    public static Baudrate fromValue(int value) {
        // A linear search over the thirteen values; a speed that is not listed, such as 14400,
        // gives null rather than the nearest speed.
        for (Baudrate baudrate : values()) {
            if (baudrate.value == value) {
                return baudrate;
            }
        }
        return null;
    }
}
