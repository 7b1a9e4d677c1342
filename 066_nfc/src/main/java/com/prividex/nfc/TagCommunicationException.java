/*
 * Checked exception in the TagException family; each constructor passes its message and cause
 * straight to the parent.
 */
package com.prividex.nfc;

public class TagCommunicationException extends TagException{
    public TagCommunicationException() {
        super();
    }

    public TagCommunicationException(String message) {
        super(message);
    }

    public TagCommunicationException(Throwable cause) {
        super(cause);
    }

    public TagCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
