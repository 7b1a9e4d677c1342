/*
 * Checked exception thrown by physical-layer reads and serial configuration, wrapping either a
 * message or a cause.
 */
package com.prividex.libserial.api;

public final class PhysicalException extends Exception {
    private static final long serialVersionUID = -2213311261928088013L;

    public PhysicalException(String message) {
        super(message);
    }

    public PhysicalException(Throwable cause) {
        super(cause);
    }
}
