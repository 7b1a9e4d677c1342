/*
 * Checked exception for serial errors, carrying only a message text.
 */
package com.prividex.libserial.api;

public final class SerialException extends Exception {
    private static final long serialVersionUID = -1667046561216829169L;

    public SerialException(String publicMessage) {
        super(publicMessage);
    }
}
