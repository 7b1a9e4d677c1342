package com.prividex.mbuscodec;

/**
 * Eception triggered by the codec when a coded byte stream doesn't match any expected format.
 *    
 */
public class CodecException extends RuntimeException {

    /** Generated serial ID. */
    private static final long serialVersionUID = 7190526940751758097L;
    
    /**
     * Constructor for the {@link CodecException}.
     * 
     * @param message exception's message
     */
    public CodecException(String message) {
        // Unchecked, so codec failures propagate through decode and code without being declared on
        // the Codec interface.
        super(message);
    }

    /**
     * Constructor for the {@link CodecException}.
     * 
     * @param message exception's message
     * @param cause   the original cause
     */
    public CodecException(String message, Throwable cause) {
        // Keeps the underlying exception as the cause so the stack trace still shows where parsing
        // failed.
        super(message, cause);
    }
}
