/*
 * Checked TagException subtype and sibling of TagCommunicationException, so catching it alone
 * handles just this case.
 */
package com.prividex.nfc;

public class TagUnreachableException extends TagException{
    public TagUnreachableException() {
        super();
    }

    public TagUnreachableException(String message) {
        super(message);
    }

    public TagUnreachableException(Throwable cause) {
        super(cause);
    }

    public TagUnreachableException(String message, Throwable cause) {
        super(message, cause);
    }

}
