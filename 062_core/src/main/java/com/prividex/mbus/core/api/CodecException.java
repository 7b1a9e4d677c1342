/*
 * Unchecked exception for coding failures, carrying a message and optionally the underlying cause.
 */
package com.prividex.mbus.core.api;

public class CodecException extends RuntimeException {

    private static final long serialVersionUID = 7190526940751758097L;

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
