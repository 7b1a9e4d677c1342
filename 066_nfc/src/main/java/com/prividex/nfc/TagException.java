/*
 * Abstract checked base for tag failures; protected constructors mean only subclasses are created,
 * and catching it handles every subclass.
 */
package com.prividex.nfc;

public  abstract class TagException extends Exception {
    protected TagException() {
        super();
    }

    protected TagException(String message) {
        super(message);
    }

    protected TagException(Throwable cause) {
        super(cause);
    }

    protected TagException(String message, Throwable cause) {
        super(message, cause);
    }
}
